/*
 * Builds a two-button alert dialog lazily. The constructor and setters only store the title,
 * button texts and outside-touch flag. The first show() calls prepareDialog(), which inflates the
 * layout and copies those values into its views once. Button taps come back through onClick, which
 * routes them by view id to the cancel or confirm listener, and dismissal is passed on to an
 * optional listener.
 */
package com.fenmetec.corelibrary.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fenmetec.corelibrary.R;

/**
 * ios 风格的alert弹出框口
 */
public class IosAlertDialog implements View.OnClickListener{
    protected Context mContext;
    protected String mTitle =  "提示";

    protected Dialog mDialog;


    protected DialogInterface.OnDismissListener mOnDismissListener;

    /**
     * Read only inside prepareDialog(), so changing it after the dialog is built does not affect
     * the existing dialog.
     */
    private boolean isCanceledOnTouchOutside = true;

    TextView tv_content;

    private TextView btLeft;
    private TextView btRight;
    private String strBtLeft;
    private String strBtRight;

    public IosAlertDialog(Context context,String title,String leftBtnStr,String rightBtnstr){
        this.mContext = context;
        this.mTitle = title;
        this.strBtLeft = leftBtnStr;
        this.strBtRight = rightBtnstr;
    }

    /**
     * Like the two text setters below, this takes effect only before the dialog is built, because
     * prepareDialog() copies the texts into the views once.
     */
    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setCancelText(String text){
        this.strBtLeft = text;
    }
    public void setConfirmText(String text){
        this.strBtRight = text;
    }

    public Dialog getDialog() {
        return mDialog;
    }

    /**
     * Builds the dialog on the first call only. Later calls reuse the same Dialog and views.
     */
    public void show() {
        if (mDialog == null) {
            prepareDialog();
        }

        mDialog.show();
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * Each call creates a new Dialog and replaces mDialog, so values set since the last build
     * appear only after another call.
     */
    public void prepareDialog(){
        mDialog = new Dialog(mContext);
        Window window = mDialog.getWindow();
        // The title feature must be removed before setContentView, because Android rejects feature
        // requests once content has been added.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        mDialog.setContentView(R.layout.view_ios_alert);
        mDialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);

        tv_content = (TextView)mDialog.findViewById(R.id.tv_content);
        btLeft = (TextView)mDialog.findViewById(R.id.left_btn);
        btRight = (TextView)mDialog.findViewById(R.id.right_btn);

        // A null or empty title leaves whatever text the layout already defines.
        if(!TextUtils.isEmpty(mTitle)){
            tv_content.setText(mTitle);
        }

        // A null or empty button text hides that button with GONE, so it takes no space, and
        // registers no click handler. If both texts are empty, the dialog has no buttons.
        if(!TextUtils.isEmpty(strBtLeft)){
            btLeft.setText(strBtLeft);
            btLeft.setOnClickListener(this);
        }else{
            btLeft.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(strBtRight)){
            btRight.setText(strBtRight);
            btRight.setOnClickListener(this);
        }else{
            btRight.setVisibility(View.GONE);
        }

        // The wrapper reads mOnDismissListener when the dialog is dismissed, so a listener set
        // after the build is still called. It receives mDialog rather than the callback's
        // argument.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mOnDismissListener != null) {
                    mOnDismissListener.onDismiss(mDialog);
                }
            }
        });

    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.mOnDismissListener = listener;
    }


    private View.OnClickListener mOnClickCancelListener;
    /**
     * 设置点击取消监听
     *
     * @param listener
     */
    public void setOnClickCancelListener(View.OnClickListener listener) {
        this.mOnClickCancelListener = listener;
    }

    private View.OnClickListener mOnClickConfirmListener;
    /**
     * 设置点击确认监听
     *
     * @param listener
     */
    public void setOnClickConfirmListener(View.OnClickListener listener) {
        this.mOnClickConfirmListener = listener;
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside){
        this.isCanceledOnTouchOutside = canceledOnTouchOutside;
    }

    /**
     * Taps do not dismiss the dialog; they are only forwarded, so a listener must call dismiss()
     * itself if the dialog should close. Views with any other id are ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.left_btn) {
            if(mOnClickCancelListener != null){
                mOnClickCancelListener.onClick(v);
            }
        } else if (id == R.id.right_btn) {
            if(mOnClickConfirmListener != null){
                mOnClickConfirmListener.onClick(v);
            }
        }
    }


}
