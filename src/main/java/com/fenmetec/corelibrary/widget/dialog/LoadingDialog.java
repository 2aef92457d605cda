/*
 * Builds a full-screen loading dialog with a frame animation in the constructor. showDialog and
 * dismissDialog then keep the dialog's visibility and the animation's running state in step.
 */
package com.fenmetec.corelibrary.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.WindowManager;
import android.widget.ImageView;

import com.fenmetec.corelibrary.R;
import com.fenmetec.corelibrary.utils.NetworkUtil;
import com.fenmetec.corelibrary.utils.ScreenUtil;

/**
 * 主要实现加载页面的时候显示加载动画
 */
public class LoadingDialog {
    Dialog loadingDialog;

    AnimationDrawable anim;

    public LoadingDialog(Context context){
        loadingDialog = new Dialog(context, R.style.progress_dialog);
        loadingDialog.setContentView(R.layout.view_loading_dialog);
        loadingDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);

        //设置全屏
        WindowManager.LayoutParams params = loadingDialog.getWindow().getAttributes();
        // The window takes the screen size reported by ScreenUtil, which is read once at
        // construction.
        params.height = ScreenUtil.getScreenHeight();
        params.width = ScreenUtil.getScreenWidth();
        params.alpha = 1.0f;
        loadingDialog.getWindow().setAttributes(params);

        //显示加载动画
        ImageView loadingImg = (ImageView) loadingDialog.findViewById(R.id.mLoading);
        loadingImg.setBackgroundResource(R.drawable.loading_animation);
        // The cast works only if the background resource is an AnimationDrawable. This same
        // instance is started and stopped on every show and dismiss.
        anim = (AnimationDrawable) loadingImg.getBackground();
    }

    public void showDialog(){
        // Skipped when the dialog is already showing or no network is reported. The animation
        // starts only when the dialog actually appears.
        if(loadingDialog!=null && !loadingDialog.isShowing() && NetworkUtil.isNetworkAvailable()){
            loadingDialog.show();
            anim.start();
        }
    }

    public void dismissDialog(){
        if(loadingDialog!=null && loadingDialog.isShowing() ){
            // Stops the animation before dismissing, so it does not keep running while the dialog
            // is hidden.
            anim.stop();
            loadingDialog.dismiss();
        }
    }
}
