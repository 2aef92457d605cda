package com.fenmetec.app.base;

import com.fenmetec.corelibrary.base.HzFragment;
import com.fenmetec.corelibrary.utils.MToast;

/**
 * Base of the v2 fragments: HzFragment plus a short toast.
 */
public class BaseFragment extends HzFragment {

    public void showToast(String msg) {
        MToast.shortToast(msg);
    }
}
