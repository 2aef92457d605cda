/*
 * UpdateActivity removes any APK saved under "download.path" as soon as it starts. Pressing OK
 * then hides the dialog, shows the progress bar and lets the bound DownloadService fetch the new
 * APK from the server. The service runs off the main thread, so the test waits for its completion
 * toast before reading the saved path.
 */
package com.fenmetec.corelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import com.fenmetec.app.AppTestSupport;
import com.fenmetec.corelibrary.activity.UpdateActivity;
import com.fenmetec.corelibrary.utils.SPUtil;
import com.fenmetec.corelibrary.widget.NumberProgressBar;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/** J28: the update dialog binds DownloadService, which fetches the APK from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UpdateDownloadTest {

    @BeforeClass
    public static void startServer() {
        AppTestSupport.server();
    }

    /** Binding reaches the real service declared in the manifest, as on a device. */
    @Before
    public void bindRealServices() {
        // Without this property, Robolectric binds services without running them, and no download
        // would start.
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @After
    public void restore() {
        // Cleared so the other test classes keep Robolectric's default binding.
        System.clearProperty("robolectric.bindRealServices");
    }

    @Test
    public void updateRemovesOldApkDownloadsNewOneAndToasts() throws Exception {
        // Granted because the download writes to storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File old = new File(RuntimeEnvironment.getApplication().getCacheDir(), "old.apk");
        // An empty file is enough; the test only checks that it is gone.
        new FileOutputStream(old).close();
        SPUtil.put("download.path", old.getAbsolutePath());

        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        assertFalse(old.exists());

        Thread.sleep(500); // the button ignores a click within 500 ms of an earlier one
        update.findViewById(R.id.btn_double).findViewById(R.id.btn_ok).performClick();
        assertEquals(View.GONE, update.findViewById(R.id.ll_dialog).getVisibility());
        final NumberProgressBar bar = update.findViewById(R.id.progressBar);
        assertEquals(View.VISIBLE, bar.getVisibility());

        AppTestSupport.waitUntil(() -> "下载完成！".equals(ShadowToast.getTextOfLatestToast()));
        // Read by reflection, since the bar's progress value is only reachable through its
        // mProgress field.
        assertEquals(100, (int) ReflectionHelpers.getField(bar, "mProgress"));
        File apk = new File(SPUtil.getString("download.path", ""));
        // The name of the APK the server serves, recorded under the same key that held the old
        // one.
        assertEquals("officeb-degbug-3.1.81.apk", apk.getName());
        assertTrue(apk.length() > 0);
    }

    @Test
    public void cancelCloses() {
        // Cancel needs no permission or download; it just closes the dialog.
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        update.findViewById(R.id.btn_cancel).performClick();
        assertTrue(update.isFinishing());
    }
}
