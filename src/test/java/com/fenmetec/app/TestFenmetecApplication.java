package com.fenmetec.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.soloader.SoLoader;
import com.fenmetec.corelibrary.tools.network.RequestManager;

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
 * posts are held, every later post waits too. RequestManager's requests run on threads of their own,
 * and one still running when the test ends would post its callback into the next test's main looper.
 * So, when terminated, the app runs the main looper until every request it started has finished.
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

    /** Runs the main looper until every xUtils and RequestManager request the app started has finished. */
    static void settle() {
        // xUtils tells its tracker of a new request on the main thread too: run those messages first
        shadowOf(Looper.getMainLooper()).idle();
        AppTestSupport.waitUntil(() -> OPEN_REQUESTS.isEmpty() && !requestThreadRunning());
    }

    /** Whether a RequestManager thread is still running: its last step posts the callback to the main looper. */
    private static boolean requestThreadRunning() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] frames = thread.getValue();
            // a thread just started has not reached its Runnable yet: RequestManager's are unnamed
            if (frames.length <= 1 && thread.getKey().getName().matches("Thread-\\d+")) return true;
            for (StackTraceElement frame : frames) {
                if (frame.getClassName().startsWith(RequestManager.class.getName())) return true;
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
