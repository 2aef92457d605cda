package com.fenmetec.app;

import com.facebook.soloader.SoLoader;

/**
 * The app under Robolectric: Fresco's SoLoader needs its test mode there, as the host gives no
 * native library folder; the rest is FenmetecApplication's own start.
 */
public class TestFenmetecApplication extends FenmetecApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
