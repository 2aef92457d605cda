package com.fenmetec.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.soloader.SoLoader;

import org.xutils.http.RequestParams;
import org.xutils.http.app.RequestTracker;
import org.xutils.http.request.UriRequest;
import org.xutils.http.request.UriRequestFactory;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app under Robolectric: Fresco's SoLoader needs its test mode there, as the host gives no
 * native library folder; the rest is FenmetecApplication's own start.
 * <p>
 * Robolectric ends each test by terminating the application and then dropping what is left in the
 * main looper. xUtils' HTTP workers outlive the test, and a worker that has found its post in the
 * HTTP cache waits, with no time limit, until the main thread has run the cache callback it posted
 * there. Were that message dropped, the worker would wait for good, and once all five workers for
 * posts are held, every later post waits too. RequestManager's requests, the album scans and other
 * background work run on threads of their own, and one still running when the test ends would post
 * its callback into the next test's main looper. So, when terminated, the app runs the main looper
 * until every request it started, and every thread running its code, has finished.
 */
public class TestFenmetecApplication extends FenmetecApplication {
    private static final Set<RequestTracker> OPEN_REQUESTS = ConcurrentHashMap.newKeySet();

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        UriRequestFactory.registerDefaultTrackerClass(OpenRequest.class);
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        settle();
        super.onTerminate();
    }

    /** Runs the main looper until every xUtils request and every thread of the app's code has finished. */
    static void settle() {
        // xUtils tells its tracker of a new request on the main thread too: run those messages first
        shadowOf(Looper.getMainLooper()).idle();
        AppTestSupport.waitUntil(() -> OPEN_REQUESTS.isEmpty() && !appThreadRunning());
    }

    /** Whether another thread runs the app's code: such a thread's last step posts to the main looper. */
    private static boolean appThreadRunning() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) continue;
            StackTraceElement[] frames = thread.getValue();
            // a thread just started has not reached its Runnable yet: the app's are unnamed
            if (frames.length <= 1 && thread.getKey().getName().matches("Thread-\\d+")) return true;
            for (StackTraceElement frame : frames) {
                String name = frame.getClassName();
                if (name.startsWith("com.fenmetec.app.") || name.startsWith("com.fenmetec.corelibrary.")) return true;
            }
        }
        return false;
    }

    /** Tracks one xUtils request from the moment it is queued until its last callback has run. */
    public static class OpenRequest implements RequestTracker {
        @Override
        public void onWaiting(RequestParams params) {
            OPEN_REQUESTS.add(this);
        }

        @Override
        public void onFinished(UriRequest request) {
            OPEN_REQUESTS.remove(this);
        }

        @Override
        public void onStart(RequestParams params) {
        }

        @Override
        public void onRequestCreated(UriRequest request) {
        }

        @Override
        public void onCache(UriRequest request, Object result) {
        }

        @Override
        public void onSuccess(UriRequest request, Object result) {
        }

        @Override
        public void onCancelled(UriRequest request) {
        }

        @Override
        public void onError(UriRequest request, Throwable ex, boolean isCallbackError) {
        }
    }
}
