/*
 * Shows a confirmation dialog built from mine_success, which closes itself one second after each
 * show(). The dialog is built lazily on the first show and reused afterwards. show() posts a
 * delayed MSG_CLOSE to a main-looper Handler, whose handleMessage dismisses the dialog.
 */
package com.fenmetec.app.component.mine;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.fenmetec.app.R;

public class SubmitSuccess {

    protected Dialog mDialog;

    private static final int MSG_CLOSE = 1;

    protected Context mContext;

    private boolean isCanceledOnTouchOutside = true;

    public SubmitSuccess(Context context) {
        mContext = context;
    }

    public Dialog getDialog() {
        return mDialog;
    }

    /**
     * Bound to the main looper, so the timed dismissal runs on the UI thread whichever thread
     * queued it.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_CLOSE) {
                // mDialog is set here, because MSG_CLOSE is only queued by show() after
                // prepareDialog().
                mDialog.dismiss();
            }
        }
    };

    public void show() {
        // A show while already visible returns before touching the timer, so the first deadline
        // stands.
        if (isShowing())
            return;
        if (mDialog == null)
            prepareDialog();
        mDialog.show();
        // A close still pending from an earlier showing, dismissed early, is dropped so that this
        // showing gets its full second.
        mHandler.removeMessages(MSG_CLOSE);
        mHandler.sendEmptyMessageDelayed(MSG_CLOSE, 1000);
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing())
            mDialog.dismiss();
    }

    public void prepareDialog() {

        mDialog = new Dialog(mContext);
        Window window = mDialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        mDialog.setContentView(R.layout.mine_success);
        // isCanceledOnTouchOutside is always true here, so a tap outside can close the dialog
        // before the timer fires.
        mDialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.FILL_PARENT;

        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dismiss();
            }
        });

    }
}
