package com.tencent.android.tpush;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the XG push SDK, which no registry serves: push is a service of its own, so this
 * only keeps the debug switch the app sets and lets the app's code run.
 */
public class XGPushConfig {
    private static boolean debug;

    public static void enableDebug(Context context, boolean enable) {
        debug = enable;
        Log.d("XGPushConfig", "push debug " + debug);
    }
}
