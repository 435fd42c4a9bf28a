package com.quabevik.libmarsview.callback;

/**
 * Told when a Mars page closes; set as MarsConfig's callback.
 */
public interface IFinishCallback {

    void onMasClose();
}
