/*
 * Base fragment giving subclasses a tag named after their runtime class and a loading dialog
 * created in onCreate from the host activity.
 */
package com.fenmetec.corelibrary.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.fenmetec.corelibrary.widget.dialog.LoadDialog;

/**
 * Fragment基类：TAG和加载对话框
 */
public class HzFragment extends Fragment {
    protected String TAG = getClass().getSimpleName();
    protected LoadDialog loadDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadDialog = new LoadDialog(getActivity());
    }
}
