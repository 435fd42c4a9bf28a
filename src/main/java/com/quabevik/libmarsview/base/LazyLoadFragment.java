package com.quabevik.libmarsview.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quabevik.libmarsview.utils.PermissionCheck;
import com.quabevik.libmarsview.utils.PermissionsResult;

/**
 * A fragment that inflates getLayoutInflate(), sets up its views in initViews and loads its data
 * in initData once it is shown.
 */
public abstract class LazyLoadFragment extends Fragment implements PermissionsResult {

    private View rootView;
    private boolean dataLoaded;

    public abstract int getLayoutInflate();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutInflate(), container, false);
        dataLoaded = false;
        initViews(rootView);
        return rootView;
    }

    protected void initViews(View rootView) {
    }

    protected void initData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        loadDataWhenShown();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isResumed()) {
            loadDataWhenShown();
        }
    }

    private void loadDataWhenShown() {
        if (!dataLoaded && getUserVisibleHint()) {
            dataLoaded = true;
            initData();
        }
    }

    public View getView(int id) {
        return rootView.findViewById(id);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionCheck.getInstance().onRequestPermissionsResult(getActivity(), requestCode, permissions, grantResults, this);
    }
}
