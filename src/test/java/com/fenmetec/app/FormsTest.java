/*
 * Exercises the find-house and put-house forms reached from the Mine tab, and checks what each
 * submission sends through the stub server's request count for each endpoint. openFromMine opens
 * the main screen, chooses 北京, clicks the entry and returns the activity it started. Each test
 * notes the count before it submits, so only the request the form sends is counted. Rejected input
 * must leave the count unchanged even after the main looper has run on.
 */
package com.fenmetec.app;

import static com.fenmetec.app.AppFlows.click;
import static com.fenmetec.app.AppFlows.follow;
import static com.fenmetec.app.AppFlows.pick;
import static com.fenmetec.app.AppFlows.text;
import static com.fenmetec.app.AppFlows.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.fenmetec.app.activity.FindHouseActivity;
import com.fenmetec.app.activity.PutHouseActivity;
import com.fenmetec.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Jobs 14 and 15: find-house (entrust) and put-house forms from the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class FormsTest {
    /**
     * Kept so tests can read count and last for the "entrust" and "put" endpoints.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = AppTestSupport.server();
    }

    private static <T extends android.app.Activity> T openFromMine(int entry, Class<T> type) {
        HZActivity main = AppFlows.openMain();
        AppFlows.chooseCity(main, "北京");
        // The city is chosen before the entry is clicked, so the form opens under 北京.
        click(main, entry);
        return follow(type);
    }

    private static void waitForSuccessDialog() {
        // Both forms show a dialog with "提交成功" after the server accepts the submission.
        AppTestSupport.waitUntil(() -> AppFlows.dialogShows("提交成功"));
    }

    @Test
    public void findHouseSendsGoodNumberAndShowsSuccess() {
        FindHouseActivity find = openFromMine(R.id.find_house, FindHouseActivity.class);
        // Taken before typing, so the assertion below counts only this form's request.
        int before = server.count("entrust");
        type(find, R.id.telephone, "13812345678");
        click(find, R.id.submit);
        waitForSuccessDialog();
        assertEquals(before + 1, server.count("entrust"));
        // Running the looper for 1100 ms closes the success dialog on its own, without any user
        // action.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void findHousePhoneChecks() {
        FindHouseActivity find = openFromMine(R.id.find_house, FindHouseActivity.class);
        int before = server.count("entrust");
        click(find, R.id.submit);
        // An empty phone field is refused with a toast before anything is sent.
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

        // The tip appears while an 11-digit number starting with 12 is typed, hides while a short
        // number such as "1234" is being typed, and shows again on submit.
        type(find, R.id.telephone, "12345678901");
        assertEquals(View.VISIBLE, find.findViewById(R.id.error_tip).getVisibility());
        type(find, R.id.telephone, "1234");
        assertEquals(View.GONE, find.findViewById(R.id.error_tip).getVisibility());
        click(find, R.id.submit);
        assertEquals(View.VISIBLE, find.findViewById(R.id.error_tip).getVisibility());
        // Idles 500 ms so that a late request would still be counted before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(before, server.count("entrust"));
    }

    @Test
    public void putHouseSendsCompleteForm() {
        PutHouseActivity put = openFromMine(R.id.put_house, PutHouseActivity.class);
        int before = server.count("put");
        type(put, R.id.contact_name, "张三");
        type(put, R.id.contact_phone, "13812345678");
        // pick selects the named entry in the field's picker; city, district and business must be
        // picked in that order.
        pick(put, R.id.city, "北京");
        pick(put, R.id.district, "朝阳");
        pick(put, R.id.business, "国贸");
        type(put, R.id.building, "国贸中心大厦");
        assertEquals("北京", text(put, R.id.city));
        // Submit is enabled only once every field is filled and the phone is valid.
        assertTrue(put.findViewById(R.id.submit).isEnabled());
        click(put, R.id.submit);
        waitForSuccessDialog();
        assertEquals(before + 1, server.count("put"));
    }

    @Test
    public void putHousePickerOrderAndSubmitRules() {
        PutHouseActivity put = openFromMine(R.id.put_house, PutHouseActivity.class);
        click(put, R.id.district);
        // Opening the district picker before a city is chosen only shows a toast.
        assertEquals("请选择城市", ShadowToast.getTextOfLatestToast());
        pick(put, R.id.city, "上海");
        click(put, R.id.business);
        // Likewise, the business picker needs a district first.
        assertEquals("请选择区域", ShadowToast.getTextOfLatestToast());
        pick(put, R.id.district, "浦东");
        pick(put, R.id.business, "陆家嘴");
        type(put, R.id.contact_name, "李四");
        type(put, R.id.building, "陆家嘴金融中心");
        type(put, R.id.contact_phone, "12345678901");
        // A bad phone shows the tip and disables submit even though the other fields are filled.
        assertEquals(View.VISIBLE, put.findViewById(R.id.error_tip).getVisibility());
        assertFalse(put.findViewById(R.id.submit).isEnabled());
        type(put, R.id.contact_phone, "13912345678");
        // A valid number enables submit again.
        assertTrue(put.findViewById(R.id.submit).isEnabled());

        // a new city clears district and business area, and the form is incomplete again
        pick(put, R.id.city, "深圳");
        assertEquals("", text(put, R.id.district));
        assertEquals("", text(put, R.id.business));
        assertFalse(put.findViewById(R.id.submit).isEnabled());
        int before = server.count("put");
        click(put, R.id.submit);
        // Submitting while the form is incomplete gives this toast and sends no request.
        assertEquals("信息不完整，请重新填写！", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.count("put"));
        // the business area cleared with the city is not sent by name either
        pick(put, R.id.district, "福田");
        click(put, R.id.submit);
        waitForSuccessDialog();
        assertEquals("", server.last("put").getString("street_name"));
    }
}
