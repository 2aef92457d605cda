/*
 * Drives the house detail screen and the share screens it leads to under Robolectric, against the
 * stub server that startServer brings up once for the class. openDetail builds a DetailActivity
 * from the extras a house row passes. shareCardOfH1 chains the city choice, the detail page load
 * and the share button click into a ShareActivity whose info has arrived, so the share, save and
 * face-to-face tests all start from a loaded card. Pictures is registered as the media store's
 * provider so that a saved picture's bytes end up in a stream the test can read.
 */
package com.fenmetec.app;

import static com.fenmetec.app.AppFlows.click;
import static com.fenmetec.app.AppFlows.follow;
import static com.fenmetec.app.AppFlows.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.fenmetec.app.activity.DetailActivity;
import com.fenmetec.app.activity.ShareActivity;
import com.fenmetec.app.activity.ShareFaceActivity;
import com.fenmetec.app.activity.ShareSaveActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

/** Jobs 9-11: the detail page with collect and share, the share card, the save and face-to-face pages. */
@RunWith(RobolectricTestRunner.class)
public class DetailShareTest {
    /**
     * Building name the share card shows for house h1. shareCardOfH1 waits for it to appear, which
     * marks the share info as loaded, and the save and face pages must show it unchanged.
     */
    private static final String TITLE = "国贸中心 高区景观 精装整层";

    @BeforeClass
    public static void startServer() {
        // Every test builds URLs from this server's baseUrl, so it must be up before any activity
        // opens.
        AppTestSupport.server();
    }

    /** DetailActivity started with the extras a house row builds (OfficeFragment / BrowserFragment). */
    static DetailActivity openDetail(String path, String id) {
        Intent intent = new Intent(AppFlows.app(), DetailActivity.class);
        intent.putExtra("key_id", id);
        // The page URL is the stub server's base plus the path; once loaded, the WebView reports
        // it with deviceId and platform query parameters appended.
        intent.putExtra("key_url", AppTestSupport.server().baseUrl() + path);
        intent.putExtra("key_type", "1");
        intent.putExtra("key_house_type", "1");
        intent.putExtra("key_collection", "2");
        // setup() runs the activity through create, start and resume, so its views and WebView
        // exist when it is returned.
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    private static int icon(ImageButton b) {
        // Yields the resource id the button's drawable was created from, so a test can compare it
        // with R.drawable ids instead of comparing images.
        return shadowOf(b.getDrawable()).getCreatedFromResId();
    }

    /** From the app's start to the share card of house h1, its info loaded. */
    private static ShareActivity shareCardOfH1() throws Exception {
        // The main screen is opened and 北京 is chosen before the detail page, as in the failed-info
        // test that follows the same steps.
        AppFlows.chooseCity(AppFlows.openMain(), "北京");
        DetailActivity detail = openDetail("detail/house/h1", "h1");
        AppFlows.loadPageInWebView(detail.findViewById(R.id.mWebView));
        click(detail, R.id.ib_titleShare);
        // follow picks up the ShareActivity that the share button started from the detail page.
        final ShareActivity share = follow(ShareActivity.class);
        // The share info loads asynchronously; the building title appearing shows the card is
        // filled before the caller uses it.
        AppTestSupport.waitUntil(() -> TITLE.equals(text(share, R.id.share_building)));
        return share;
    }

    @Test
    public void detailPageCollectsAndOpensShare() throws Exception {
        AppFlows.openMain();
        DetailActivity detail = openDetail("detail/house/h1", "h1");
        final WebView web = detail.findViewById(R.id.mWebView);
        String url = AppFlows.loadPageInWebView(web);
        // The assertion message is the URL itself, so a failure shows which query string was
        // actually loaded.
        assertTrue(url, url.endsWith("detail/house/h1?deviceId=" + AppFlows.IMEI + "&platform=Android"));

        final ImageButton collect = detail.findViewById(R.id.ib_titleCollect);
        assertEquals(View.VISIBLE, collect.getVisibility());
        assertEquals(R.drawable.collect_normal, icon(collect));
        // Collecting goes through the server, so the icon only switches to collect_select after
        // the reply; waitUntil covers that delay.
        collect.performClick();
        AppTestSupport.waitUntil(() -> icon(collect) == R.drawable.collect_select);
        AppFlows.loadPageInWebView(web); // the page, loaded again, now reports it collected
        assertEquals(R.drawable.collect_select, icon(collect));
        // A second click uncollects, and the icon returns to collect_normal once the server has
        // answered.
        collect.performClick();
        AppTestSupport.waitUntil(() -> icon(collect) == R.drawable.collect_normal);

        click(detail, R.id.ib_titleShare);
        // The share button starts ShareActivity and passes through the id "h1" and type "1" from
        // the detail page's extras.
        Intent share = shadowOf(AppFlows.app()).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("h1", share.getStringExtra("key_id"));
        assertEquals("1", share.getStringExtra("key_type"));
    }

    @Test
    public void adviserNumberOnTheDetailPageOpensTheDialer() throws Exception {
        AppFlows.openMain();
        // CALL_PHONE is granted first; with it granted, the page's tel: link leads to the dialer
        // intent checked below.
        shadowOf(AppFlows.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        DetailActivity detail = openDetail("detail/house/h1", "h1");
        WebView web = detail.findViewById(R.id.mWebView);
        AppFlows.loadPageInWebView(web);
        // Calls the page's WebViewClient directly, as the WebView would when the user taps the
        // link.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:13800000001"); // the page's adviser link
        Intent dial = shadowOf(AppFlows.app()).getNextStartedActivity();
        // The link becomes an ACTION_DIAL intent carrying the same tel: URI, so the number is only
        // shown in the dialer, not called.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000001", dial.getDataString());
    }

    @Test
    public void shareCardWhoseInfoFailedIgnoresShareSaveAndFace() throws Exception {
        AppFlows.chooseCity(AppFlows.openMain(), "北京");
        DetailActivity detail = openDetail("detail/house/h1", "h1");
        AppFlows.loadPageInWebView(detail.findViewById(R.id.mWebView));
        click(detail, R.id.ib_titleShare);
        // serverDown runs the block while the server is unreachable, so the share info request
        // made by the new card fails.
        AppTestSupport.serverDown(() -> { // the share info can't be had
            final ShareActivity share = follow(ShareActivity.class);
            // Waits for the loading dialog to close, so the clicks below reach a card whose info
            // request has already failed.
            AppTestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
            click(share, R.id.share_btn);
            click(share, R.id.save_pic);
            click(share, R.id.face_face);
            // None of the three buttons starts an activity, and the card stays open instead of
            // finishing.
            assertNull(shadowOf(AppFlows.app()).getNextStartedActivity());
            assertFalse(share.isFinishing());
            return null;
        });
    }

    @Test
    public void shareCardSharesToWeChatAndSavesPicture() throws Exception {
        ShareActivity share = shareCardOfH1();
        assertTrue(text(share, R.id.share_priceUnit).startsWith("元/"));
        click(share, R.id.share_btn);
        // No WeChat app exists under Robolectric, so sharing ends in this toast rather than an
        // intent.
        assertEquals("没有安装微信!", ShadowToast.getTextOfLatestToast());

        // Saving needs WRITE_EXTERNAL_STORAGE, and the picture goes to the media store, so
        // Pictures is set up under MediaStore.AUTHORITY.
        shadowOf(AppFlows.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        // Any output stream opened on Pictures.SAVED writes into picture, which lets the test
        // check that bytes were actually stored.
        shadowOf(AppFlows.app().getContentResolver()).registerOutputStream(Pictures.SAVED, picture);
        click(share, R.id.save_pic);
        // Saving closes the card and opens ShareSaveActivity.
        AppTestSupport.waitUntil(share::isFinishing);
        ShareSaveActivity save = follow(ShareSaveActivity.class);
        // The save page receives the rendered card as the "image" extra; decoding it checks that
        // the bytes form a valid image.
        byte[] png = save.getIntent().getByteArrayExtra("image");
        assertNotNull(BitmapFactory.decodeByteArray(png, 0, png.length));
        assertEquals(TITLE, text(save, R.id.share_building));
        assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast());
        // A non-empty stream shows the picture was written to the Uri that Pictures.insert
        // returned.
        assertTrue(picture.size() > 0);
    }

    @Test
    public void faceToFacePageShowsQrCodeAndListing() throws Exception {
        ShareActivity share = shareCardOfH1();
        click(share, R.id.face_face);
        // The face-to-face button also closes the card before the next page opens.
        AppTestSupport.waitUntil(share::isFinishing);
        ShareFaceActivity face = follow(ShareFaceActivity.class);
        // The QR image must have a drawable, and building, district and price must match the card
        // the page came from.
        assertNotNull(((ImageView) face.findViewById(R.id.QR_image)).getDrawable());
        assertEquals(TITLE, text(face, R.id.share_building));
        assertEquals(text(share, R.id.share_district), text(face, R.id.share_district));
        assertEquals(text(share, R.id.share_price), text(face, R.id.share_price));
    }

    @Test
    public void detailWithoutUrlClosesAndPlainPagesOfferNoCollectOrShare() throws Exception {
        AppFlows.openMain();
        // An intent with no extras at all makes DetailActivity finish during setup.
        DetailActivity none = Robolectric.buildActivity(DetailActivity.class,
                new Intent(AppFlows.app(), DetailActivity.class)).setup().get();
        assertTrue(none.isFinishing());

        // An article page opened with a null id hides both the collect and the share button once
        // its page has loaded.
        DetailActivity article = openDetail("detail/article/n2", null);
        AppFlows.loadPageInWebView(article.findViewById(R.id.mWebView));
        assertEquals(View.GONE, article.findViewById(R.id.ib_titleCollect).getVisibility());
        assertEquals(View.GONE, article.findViewById(R.id.ib_titleShare).getVisibility());
    }

    /** The device's media store: a new picture gets the Uri SAVED, whose bytes the test takes. */
    public static class Pictures extends ContentProvider {
        /**
         * Image Uri with id "1"; insert returns it for any input, so every picture the app saves
         * is written to this one Uri.
         */
        static final Uri SAVED = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded, so Robolectric can register it.
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return SAVED;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Reports one changed row for any update, so the app sees a save that succeeded.
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Queries return no cursor; the save tests only use insert and the stream registered
            // for SAVED.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri reports the JPEG MIME type.
            return "image/jpeg";
        }
    }
}
