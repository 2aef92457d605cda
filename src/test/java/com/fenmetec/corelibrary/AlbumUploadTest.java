/*
 * Each test runs against Robolectric's media store, a StubServer and the LocalImageHelper
 * singleton, none of which the tests reset. picture() inserts a media row and then writes a real
 * PNG at the path the provider gave it, so the album scan and the helper's size checks see real
 * dimensions. Work finishes on background threads and reports by toast, so the tests wait on
 * ShadowToast's latest text. Upload checks compare the server's count with a count read first,
 * because earlier tests' uploads are not cleared.
 */
package com.fenmetec.corelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmetec.app.AppTestSupport;
import com.fenmetec.corelibrary.picture.UploadImageHelper;
import com.fenmetec.corelibrary.picture.localalbum.LocalAlbum;
import com.fenmetec.corelibrary.picture.localalbum.LocalAlbumDetail;
import com.fenmetec.corelibrary.picture.localalbum.LocalImageHelper;
import com.fenmetec.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * J29 album picker over the device's media store (Robolectric's media provider holds the test's
 * pictures) and J30 photo upload through UploadImageHelper and FileUpload to the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumUploadTest {

    @BeforeClass
    public static void startServer() {
        // Called once for the class so the server is up before any activity starts; tests call it
        // again to read its upload counts.
        AppTestSupport.server();
    }

    /**
     * A picture the device holds: a media store row in the folder and its file. (Robolectric's
     * ParcelFileDescriptor can't close without opening java.io to it, so the bytes are written at the
     * row's _data path rather than through openOutputStream.)
     */
    private static Uri picture(String folder, String name, int width, int height, long modified) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // The folder given here is the name the album list groups by, shown as "DCIM(3)" below.
        values.put(MediaStore.Images.Media.RELATIVE_PATH, folder + "/");
        // The test's expected order puts Pictures, whose one picture has the latest date (4),
        // ahead of DCIM (dates 1 to 3), although DCIM sorts first by name.
        values.put(MediaStore.Images.Media.DATE_MODIFIED, modified);
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // The provider chooses the _data path, so the file can only be written after the insert.
        File file = new File(data(uri));
        // The folder under the media root may not exist yet, and ImageIO cannot create it.
        file.getParentFile().mkdirs();
        photo(file, width, height);
        return uri;
    }

    private static String data(Uri uri) {
        // Assumes the row exists; the deleted-row case below never calls this after the delete.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        c.moveToFirst();
        String data = c.getString(0);
        c.close();
        return data;
    }

    /** A photo file the camera wrote. */
    private static Uri photo(File file, int width, int height) throws Exception {
        // The pixels are all black; only the width and height matter to the size checks.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return Uri.fromFile(file);
    }

    @Test
    public void albumListsFoldersPicksUpToLimitAndReturnsChoice() throws Exception {
        // DCIM gets three pictures and Pictures one, so the limit of 2 lets one DCIM pick fail.
        picture("DCIM", "a.png", 100, 100, 1);
        picture("DCIM", "b.png", 100, 100, 2);
        picture("DCIM", "c.png", 100, 100, 3);
        picture("Pictures", "s.png", 100, 100, 4);

        LocalAlbum album = Robolectric.buildActivity(LocalAlbum.class,
                new Intent().putExtra(LocalAlbumDetail.LOCAL_LIMIT_NUMBER, 2)).setup().get();
        // LocalAlbum's list is the only child of the content frame.
        final ListView list = (ListView) ((ViewGroup) album.findViewById(android.R.id.content)).getChildAt(0);
        // The album scan runs on a thread of its own, so the adapter appears later.
        AppTestSupport.waitUntil(() -> list.getAdapter() != null);
        assertEquals("Pictures(1)", list.getAdapter().getItem(0));
        assertEquals("DCIM(3)", list.getAdapter().getItem(1));

        // Row 1 is DCIM, given the order asserted above.
        shadowOf(list).performItemClick(1);
        Intent next = shadowOf(album).getNextStartedActivity();
        assertEquals("DCIM", next.getStringExtra(LocalAlbumDetail.LOCAL_FOLDER_NAME));
        LocalAlbumDetail detail = Robolectric.buildActivity(LocalAlbumDetail.class, next).setup().get();
        final GridView grid = detail.findViewById(R.id.gridview);
        // The grid fills in after its own scan, one child per picture in the folder.
        AppTestSupport.waitUntil(() -> grid.getChildCount() == 3);
        assertEquals("DCIM", ((TextView) detail.findViewById(R.id.album_title)).getText().toString());

        CheckBox[] boxes = new CheckBox[3];
        for (int i = 0; i < 3; i++) {
            boxes[i] = grid.getChildAt(i).findViewById(R.id.checkbox);
            // The third click goes over the limit of 2, is refused with a toast and leaves the box
            // unchecked.
            boxes[i].performClick();
        }
        assertEquals("最多选择2张图片", ShadowToast.getTextOfLatestToast());
        assertFalse(boxes[2].isChecked());
        TextView done = detail.findViewById(R.id.album_finish);
        // Shows picked count over limit: 2 of 2.
        assertEquals("完成(2/2)", done.getText().toString());

        // Finishing returns RESULT_OK and also closes the folder list underneath.
        done.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertTrue(detail.isFinishing());
        assertTrue(album.isFinishing());
        // The choice is kept in the LocalImageHelper singleton, in the same order as the grid's
        // children.
        List<LocalImageHelper.LocalFile> dcim = LocalImageHelper.getInstance().getFolder("DCIM");
        assertTrue(LocalImageHelper.getInstance().isSelect(dcim.get(0)));
        assertTrue(LocalImageHelper.getInstance().isSelect(dcim.get(1)));
        assertFalse(LocalImageHelper.getInstance().isSelect(dcim.get(2)));
    }

    private static View row(LinearLayout container, int i, int id) {
        // Each row the helper adds to the container is one photo with its spinner, delete and
        // reupload views.
        return container.getChildAt(i).findViewById(id);
    }

    @Test
    public void photoFromAlbumUploadsToServerAndCanBeDeleted() throws Exception {
        final StubServer server = AppTestSupport.server();
        Activity form = Robolectric.buildActivity(Activity.class).setup().get();
        final LinearLayout container = new LinearLayout(form);
        form.setContentView(container);
        final UploadImageHelper helper = new UploadImageHelper(form, container);
        // A 1280x800 picture, a size the helper accepts.
        Uri picked = picture("DCIM", "office.png", 1280, 800, 10);
        // the form removes a photo when its delete button is tapped
        final Uri[] toDelete = new Uri[1];
        // The listener is keyed by the picture's file uri, while the upload below gets its content
        // uri; the delete at the end works only if the helper matches the two.
        helper.addDelListener(Uri.fromFile(new File(data(picked))), new UploadImageHelper.CustomDelListener() {
            @Override
            public void callBackUri(Uri uri) {
                // The helper hands over the tapped row's uri here first; onClick then removes that
                // row.
                toDelete[0] = uri;
            }

            @Override
            public void onClick(View v) {
                helper.notifyContainerView(toDelete[0]);
            }
        });
        int before = server.count("upload");

        helper.updateHouseImage(picked);
        // The upload runs off the main thread, and the success toast is its last step.
        AppTestSupport.waitUntil(() -> "上传图片成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before + 1, server.count("upload"));
        assertEquals(1, container.getChildCount());
        // Once the upload is done the row's spinner is hidden.
        assertEquals(View.GONE, row(container, 0, R.id.loadAnimation).getVisibility());
        assertFalse(helper.isUploadImageNoUrl());
        List<Map<String, String>> uploaded = helper.getUploadImageUrl();
        assertTrue(uploaded.get(0).get("url").startsWith(server.baseUrl() + "files/"));
        // One of the slots is now used; the delete below gives it back, bringing the count to
        // LIMIT_NUMBER.
        assertEquals(4, helper.getUploadNumber());

        // The same uri again is refused by toast and adds no row.
        helper.updateHouseImage(picked);
        assertEquals("该图片已选择!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, container.getChildCount());

        row(container, 0, R.id.delImage).performClick();
        assertEquals(0, container.getChildCount());
        assertEquals(UploadImageHelper.LIMIT_NUMBER, helper.getUploadNumber());
    }

    @Test
    public void cameraPhotoFailedUploadShowsReuploadWhichSucceeds() throws Exception {
        final StubServer server = AppTestSupport.server();
        Activity form = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout container = new LinearLayout(form);
        form.setContentView(container);
        UploadImageHelper helper = new UploadImageHelper(form, container);
        // Writes a file at the path the camera Intent names, as a camera app would.
        File target = helper.getCaptureSavePicPath();
        Intent camera = helper.capture(target);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // 1920x1080 passes the helper's size checks, so only the network decides the outcome.
        Uri shot = photo(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 1920, 1080);
        int before = server.count("upload");
        // Only the upload started inside this block finds the server unreachable.
        AppTestSupport.serverDown(() -> { // the server can't be reached
            helper.updateHouseImage(shot, false);
            AppTestSupport.waitUntil(() -> "服务器连接超时!".equals(ShadowToast.getTextOfLatestToast()));
            return null;
        });
        assertEquals(View.VISIBLE, row(container, 0, R.id.reupload).getVisibility());
        // The failed row has no url, which a form can check before it submits.
        assertTrue(helper.isUploadImageNoUrl());

        // Reupload sends the same photo again, now that the server is reachable.
        row(container, 0, R.id.reupload).performClick();
        AppTestSupport.waitUntil(() -> "上传图片成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before + 1, server.count("upload"));
        assertEquals(View.GONE, row(container, 0, R.id.reupload).getVisibility());
        assertFalse(helper.isUploadImageNoUrl());
    }

    @Test
    public void picturesTooNarrowOrOutOfRatioAreRefusedAndOfflineNothingIsSent() throws Exception {
        Activity form = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout container = new LinearLayout(form);
        UploadImageHelper helper = new UploadImageHelper(form, container);
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // 639x400 is refused for width; 800x800, 960x800 and 1440x800 are refused for ratio (1.0,
        // 1.2 and 1.8), while 1280x800 (1.6) is accepted elsewhere in this class.
        int[][] sizes = {{639, 400}, {800, 800}, {960, 800}, {1440, 800}};
        for (int[] size : sizes) {
            // Cleared so each size's assertion sees a toast from that attempt, not the previous
            // one.
            ShadowToast.reset();
            helper.updateHouseImage(photo(new File(dir, size[0] + "x" + size[1] + ".png"), size[0], size[1]), false);
            assertEquals(size[0] + "x" + size[1], "图片不合格!", ShadowToast.getTextOfLatestToast());
        }
        // a picked picture whose media row is gone by the time it is read
        Uri gone = picture("DCIM", "gone.png", 1280, 800, 11);
        // The row is gone before the helper reads it, as if the picture were deleted after it was
        // picked.
        RuntimeEnvironment.getApplication().getContentResolver().delete(gone, null, null);
        ShadowToast.reset();
        helper.updateHouseImage(gone);
        assertEquals("图片不合格!", ShadowToast.getTextOfLatestToast());
        // A refused picture adds no row.
        assertEquals(0, container.getChildCount());

        // a fit picture while offline: shown, not sent, with the network toast
        int before = AppTestSupport.server().count("upload");
        ConnectivityManager cm = (ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the helper shows the photo but does not send it.
        shadowOf(cm).setActiveNetworkInfo(null);
        helper.updateHouseImage(photo(new File(dir, "offline.png"), 1280, 800), false);
        AppTestSupport.waitUntil(() -> "网络不可用，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, container.getChildCount());
        assertEquals(before, AppTestSupport.server().count("upload"));
        // not sent: no spinner, reupload offered, and no upload result to hand on
        assertEquals(View.GONE, row(container, 0, R.id.loadAnimation).getVisibility());
        assertEquals(View.VISIBLE, row(container, 0, R.id.reupload).getVisibility());
        // Nothing was uploaded, so there is no url to hand to the form.
        assertNull(helper.getSelectUploadImageUrl());
    }
}
