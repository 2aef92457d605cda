package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK's initializer, which no registry serves: the map SDK is not
 * rebuilt; location goes through Android's own LocationManager (app.tools.map.LocalManager). This
 * only keeps the application context the app hands in, so the app's start-up runs.
 */
public class SDKInitializer {
    private static Context appContext;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }
}
