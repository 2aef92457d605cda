package com.fenmetec.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenmetec.corelibrary.utils.Envi;
import com.fenmetec.stubserver.StubServer;

import java.util.concurrent.Callable;

/** Starts the stand-in server for a test class and waits on the app's asynchronous work. */
public final class AppTestSupport {
    private static StubServer server;

    private AppTestSupport() {
    }

    /** Starts the server once and points the app at it before Robolectric starts the app. */
    public static StubServer server() {
        if (server == null) {
            try {
                server = StubServer.start(0);
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
            System.setProperty("fenmetec.server", server.baseUrl());
        }
        return server;
    }

    /** Runs the steps with the app pointed at an address where nothing listens, then back at the server. */
    public static <T> T serverDown(Callable<T> steps) {
        String server = Envi.server;
        Envi.server = "http://127.0.0.1:1/";
        try {
            return steps.call();
        } catch (Exception e) {
            throw new AssertionError(e);
        } finally {
            Envi.server = server;
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("condition not reached in time");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
