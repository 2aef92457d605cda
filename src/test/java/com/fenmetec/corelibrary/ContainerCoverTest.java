/*
 * ContainerActivity is built from an Intent carrying a fragment class name and an optional title,
 * and the tests check its title bar, the hosted MineFragment, its handling of a missing name and
 * its state after recreation. CoverActivity is given a CoverBean that first makes a round trip
 * through a Parcel, as a real launch would. Toasts and SPUtil values are read straight after each
 * call, since these activities work synchronously on the main thread.
 */
package com.fenmetec.corelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenmetec.app.AppTestSupport;
import com.fenmetec.app.activity.FindHouseActivity;
import com.fenmetec.app.container.MineFragment;
import com.fenmetec.corelibrary.activity.ContainerActivity;
import com.fenmetec.corelibrary.activity.CoverActivity;
import com.fenmetec.corelibrary.utils.SPUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J26 ContainerActivity and J27 CoverActivity, started by the Intents their callers build. */
@RunWith(RobolectricTestRunner.class)
public class ContainerCoverTest {

    @BeforeClass
    public static void startServer() {
        AppTestSupport.server();
    }

    private static ContainerActivity container(String name, String title) {
        // A null name or title goes into the Intent as an extra holding null, which the activity
        // treats the same as a missing one.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class);
        intent.putExtra(ContainerActivity.NAME, name);
        intent.putExtra(ContainerActivity.TITLE_NAME, title);
        return Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
    }

    @Test
    public void containerHostsNamedFragmentUnderTitleWithBack() {
        ContainerActivity activity = container(MineFragment.class.getName(), "我的");

        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_title_bar).getVisibility());
        assertEquals("我的", ((TextView) activity.findViewById(R.id.center_text)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.right_text).getVisibility());
        // the hosted fragment's own rows work inside the container
        activity.findViewById(com.fenmetec.app.R.id.find_house).performClick();
        assertEquals(FindHouseActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The title bar's left button finishes the activity.
        activity.findViewById(R.id.left_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void containerWithoutTitleHidesBarAndWithoutNameClosesWithToast() {
        ContainerActivity untitled = container(MineFragment.class.getName(), null);
        // With no title the whole bar is hidden, but the fragment is still added.
        assertEquals(View.GONE, untitled.findViewById(R.id.rl_title_bar).getVisibility());
        assertNotNull(untitled.findViewById(com.fenmetec.app.R.id.find_house));

        ContainerActivity unnamed = container(null, "标题");
        // With no fragment class name the activity shows a toast and finishes instead of showing
        // an empty container.
        assertTrue(unnamed.isFinishing());
        assertEquals("没有指定Fragment!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void containerRecreatedAfterRotationShowsItsFragmentOnce() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class)
                .putExtra(ContainerActivity.NAME, MineFragment.class.getName());
        ActivityController<ContainerActivity> controller = Robolectric.buildActivity(ContainerActivity.class, intent).setup();
        // Recreation restores the fragment from saved state; if the activity added one again on
        // each create, two would show here.
        controller.recreate();
        ContainerActivity activity = controller.get();
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.system_notice)).getChildCount());
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void coverShowsGivenLayoutAndTapStoresItsIdAndCloses() {
        Application app = RuntimeEnvironment.getApplication();
        CoverActivity.CoverBean bean = new CoverActivity.CoverBean();
        bean.coverId = "guide_upload";
        bean.coverLayoutRes = R.layout.view_img_upload;
        Intent intent = new Intent(app, CoverActivity.class).putExtra(CoverActivity.LAYOUT_RESOURCE, bean);
        // the system hands the Intent on through a Parcel
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        CoverActivity cover = Robolectric.buildActivity(CoverActivity.class, delivered).setup().get();
        ViewGroup rlCover = cover.findViewById(R.id.rl_cover);
        // The layout named in the bean is inflated as the cover's only child.
        assertEquals(1, rlCover.getChildCount());
        assertNotNull(rlCover.findViewById(R.id.houseImage));

        // Tapping the cover saves its id under "cover_save_info", presumably so the same cover is
        // not shown again, and closes the activity.
        rlCover.performClick();
        assertEquals("guide_upload", SPUtil.getString("cover_save_info", ""));
        assertTrue(cover.isFinishing());
    }
}
