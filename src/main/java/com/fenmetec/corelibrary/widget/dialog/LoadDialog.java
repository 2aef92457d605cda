/*
 * Wraps one loading dialog, built in the constructor with a fixed loading message. Its show and
 * dismiss calls ignore requests that would not change its state.
 */
package com.fenmetec.corelibrary.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.fenmetec.corelibrary.R;
import com.fenmetec.corelibrary.utils.NetworkUtil;

/**
 * 网络请求加载对话框
 */
public class LoadDialog {
    private Activity mActivity;

    Dialog progressDialog;

    public LoadDialog(Activity activity){
        this.mActivity = activity;
        progressDialog = new Dialog(activity, R.style.progress_dialog);
        progressDialog.setContentView(R.layout.view_load_dialog);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
        msg.setText("加载中...");
    }

    public void showDialog(){
        // Shows the dialog only if it is not already showing and NetworkUtil.isNetworkAvailable()
        // returns true. Otherwise the call does nothing.
        if(progressDialog!=null && !progressDialog.isShowing() && NetworkUtil.isNetworkAvailable()){
            progressDialog.show();
        }
    }

    public void dismissDialog(){
        if(progressDialog!=null && progressDialog.isShowing() ){
            progressDialog.dismiss();
        }
    }
}
