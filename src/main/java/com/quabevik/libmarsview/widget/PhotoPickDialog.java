/*
 * Shows a full-width dialog docked at the bottom that offers take photo, choose photo and cancel.
 * The layout is inflated and wired in the constructor. Each option, and the back key, is forwarded
 * to an IPhotoPickListener together with the dialog itself, so the listener decides whether to
 * dismiss. With no listener set, any option simply dismisses the dialog. Touching outside does not
 * close it, so the user closes it through the options or the back key.
 */
package com.quabevik.libmarsview.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.quabevik.libmarsview.R;

/**
 * 选照片对话框
 */
public class PhotoPickDialog extends Dialog implements View.OnClickListener{

    private TextView tvTake;

    private TextView tvChoose;

    private TextView tvCancel;

    private IPhotoPickListener listener;

    public PhotoPickDialog(@NonNull Context context) {
        this(context, R.style.creditPromoteDialog);
    }

    public PhotoPickDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context,themeResId);
        initView();
    }

    private void initView(){

        // With a null parent, the root's own layout params are dropped, so the window size is set
        // separately in setDialogLayout.
        View rootView = getLayoutInflater().inflate(R.layout.dialog_photo_pick, null);
        this.tvTake = rootView.findViewById(R.id.tv_take_photo);
        this.tvChoose = rootView.findViewById(R.id.tv_choose_photo);
        this.tvCancel = rootView.findViewById(R.id.tv_cancel);
        // 设置该属性点击对话框之外的地方不会让对话框消失
        setCanceledOnTouchOutside(false);

        this.tvTake.setOnClickListener(this);
        this.tvChoose.setOnClickListener(this);
        this.tvCancel.setOnClickListener(this);

        // 设置内容视图
        setContentView(rootView);
        // 设置dialog宽高
        setDialogLayout();
    }

    private void setDialogLayout() {
        // 获取对话框所在的窗体
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            //取消dialog内容边距
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            // 获取窗体属性，宽度铺满、高度包裹内容、停靠底部
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
            // 将属性设置给窗体
            dialogWindow.setAttributes(lp);
        }
    }

    public void setListener(IPhotoPickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if(view!=null){
            // Dispatch is by view id; any other id, which here can only be the cancel view, goes
            // to onCancel.
            if(view.getId()==R.id.tv_take_photo){
                if(listener!=null){
                    listener.onTakeClick(this,view);
                }else{
                    dismiss();
                }
            }else if(view.getId()==R.id.tv_choose_photo){
                if(listener!=null){
                    listener.onChooseClick(this,view);
                }else{
                    dismiss();
                }
            }else{
                if(listener!=null){
                    listener.onCancel(this,view);
                }else{
                    dismiss();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Back is always consumed. onCancel gets a null view because no button was pressed, and
        // returning true keeps the default back handling from also cancelling the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(listener!=null){
                listener.onCancel(this,null);
            }else{
                dismiss();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Callbacks receive the dialog so the implementer can close it, because none of these paths
     * dismiss it when a listener is set.
     */
    public interface IPhotoPickListener{
        void onTakeClick(Dialog dialog, View view);

        void onChooseClick(Dialog dialog, View view);

        void onCancel(Dialog dialog, View view);
    }
}
