/*
 * Shows a list dialog whose rows come from a caller-supplied adapter, and passes row taps to a
 * caller-supplied listener. The Dialog is built lazily by prepareDialog() on the first show(),
 * then reused. prepareDialog() reads mTitle and mAdapter and registers this object as the
 * ListView's click listener. setTitle only takes effect if called before the dialog is built.
 * setAdapter works at any time, because it also rebinds an existing ListView. A tap is forwarded
 * and then closes the dialog, but only when an item listener has been registered.
 */
package com.fenmetec.app.component.mine;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmetec.app.R;

public class SelectListDialog implements AdapterView.OnItemClickListener {

    protected Dialog mDialog;

    protected String mTitle = "请选择";

    protected BaseAdapter mAdapter;

    protected ListView mListView;

    protected Context mContext;

    protected DialogInterface.OnDismissListener mOnDismissListener;

    /**
     * Passed to the dialog in prepareDialog(); nothing in this class changes it, so taps outside
     * always close the dialog.
     */
    private boolean isCanceledOnTouchOutside = true;

    public void setTitle(String text) {
        mTitle = text;
    }

    public String getTitle() {
        return mTitle;
    }

    public BaseAdapter getAdapter() {
        return mAdapter;
    }

    public SelectListDialog(Context context) {
        mContext = context;
    }

    public Dialog getDialog() {
        return mDialog;
    }

    /**
     * Before the dialog exists, the adapter is only stored and gets bound in prepareDialog().
     * Afterwards, it is swapped into the live list at once.
     */
    public void setAdapter(BaseAdapter mAdapter) {
        this.mAdapter = mAdapter;
        if (mListView != null)
            mListView.setAdapter(mAdapter);
    }

    public void show() {
        if (isShowing())
            return;
        // The first show builds the dialog; later shows reuse it, so the ListView, its adapter and
        // its listeners persist between showings.
        if (mDialog == null)
            prepareDialog();
        mDialog.show();
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public ListView getListView() {
        return mListView;
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing())
            mDialog.dismiss();
    }

    /**
     * Public, and each call replaces mDialog and mListView with new instances.
     */
    public void prepareDialog() {

        mDialog = new Dialog(mContext);
        Window window = mDialog.getWindow();
        // Android requires requestFeature before setContentView, so this order must stay.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        mDialog.setContentView(R.layout.dialog_select_list);
        mDialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        TextView tv_title = (TextView) mDialog.findViewById(R.id.center_text);
        tv_title.setText(mTitle);

        mListView = (ListView) mDialog.findViewById(R.id.listView);
        mListView.setVisibility(View.VISIBLE);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        // Relays the dismissal to the caller's listener, if one is set, passing mDialog as the
        // DialogInterface.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if(null != mOnDismissListener)
                    mOnDismissListener.onDismiss(mDialog);
                dismiss();
            }
        });

    }

    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.mOnDismissListener = dismissListener;
    }

    private AdapterView.OnItemClickListener mOnItemClickListener;

    /**
     * Without this registration a tap does nothing and the dialog stays open.
     */
    public void OnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The listener runs before the dismiss, so it sees the tap while the dialog is still
        // showing.
        if(mOnItemClickListener != null){
            mOnItemClickListener.onItemClick(parent, view, position, id);
            dismiss();
        }
    }
}
