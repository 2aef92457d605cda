/*
 * Lists the user's browsing history or saved items in three swipeable tabs. The intent's mode
 * value sets the title and is passed to each of three BrowserFragment pages built in addFragment,
 * together with a category value that differs per tab. Those pages feed a pager adapter that also
 * supplies the tab titles from tabs. customTabItem then binds the tab strip to that pager, so it
 * runs after addFragment has set the adapter.
 */
package com.fenmetec.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmetec.app.R;
import com.fenmetec.app.base.SlidingActivity;
import com.fenmetec.app.container.house.BrowserFragment;
import com.fenmetec.app.weidget.hzViewPager.unScrollViewPager.HZViewPager;
import com.fenmetec.corelibrary.tools.injector.InjectView;
import com.fenmetec.corelibrary.tools.injector.Injector;
import com.fenmetec.corelibrary.widget.tabLayout.SlidingTabLayout;
import com.fenmetec.corelibrary.widget.tabLayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.List;

public class BrowserActivity extends SlidingActivity implements View.OnClickListener {
    @InjectView(R.id.view_pager)
    HZViewPager viewPager;
    @InjectView(R.id.tab_layout)
    SlidingTabLayout tabLayout;
    @InjectView(R.id.left_btn)
    ImageView left_btn;
    @InjectView(R.id.center_text)
    TextView center_text;

    /**
     * Tab titles, indexed by pager position. Their order must match the fragments added in
     * addFragment (house, building, net point), because getPageTitle reads this array with the
     * same position.
     */
    String tabs[] = {"房源", "楼盘", "网点"};
    private List<Fragment> mFragmentList;
    private BrowserFragment houseFragment;
    private BrowserFragment buildingFragment;
    private BrowserFragment netPointFragment;
    //表示的我的浏览还是我的收藏，默认为我的浏览
    private int browserEnumValue = BrowserEnum.BROWSER.getValue();
    /**
     * Intent extra key holding a BrowserEnum code: 1 for browsing history or 2 for saved items.
     */
    public static final String BROWSER_ENUM_VALUE = "BROWSER_ENUM_VALUE";

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_brower);
        Injector.get(this).inject();
        left_btn.setOnClickListener(this);
        left_btn.setVisibility(View.VISIBLE);
        // The field's BROWSER default is overwritten here. When the extra is absent the value
        // becomes -1, neither branch below matches, the title keeps whatever the layout provides,
        // and the fragments receive -1.
        browserEnumValue = getIntent().getIntExtra(BROWSER_ENUM_VALUE,-1);
        center_text.setVisibility(View.VISIBLE);
        if(browserEnumValue == BrowserEnum.BROWSER.getValue()){
            center_text.setText("我的浏览");
        }else if(browserEnumValue == BrowserEnum.COLLECT.getValue()){
            center_text.setText("我的收藏");
        }
        addFragment();
        customTabItem();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                onBackPressed();
                break;
        }
    }

    /**
     * Maps the two list modes to the int codes carried in intents and fragment arguments.
     */
    public static enum BrowserEnum {
        BROWSER(1), COLLECT(2) ;

        BrowserEnum(int value) {
            this.value = value;
        }

        /**
         * The -1 initializer runs before the constructor body, so every constant ends up holding
         * the value given in its declaration.
         */
        private int value = -1;

        public int getValue() {
            return value;
        }

        /**
         * Reverse lookup from an int code. Any code other than 1 or 2, including -1, falls back to
         * BROWSER.
         */
        public static BrowserEnum getEnum(int value) {
            BrowserEnum e = BROWSER;
            switch (value) {
                case 1:
                    e = BROWSER;
                    break;
                case 2:
                    e = COLLECT;
                    break;
            }
            return e;
        }
    }

    /**
     * Builds one fragment per tab, all sharing the current mode but each with its own category,
     * then installs them in the pager starting on the first tab.
     */
    private void addFragment() {

        houseFragment = BrowserFragment.newInstance(browserEnumValue, BrowserFragment.BrowserHouse.HOUSE.getValue());
        buildingFragment = BrowserFragment.newInstance(browserEnumValue, BrowserFragment.BrowserHouse.BUILDING.getValue());
        netPointFragment = BrowserFragment.newInstance(browserEnumValue, BrowserFragment.BrowserHouse.NET_POINT.getValue());

        mFragmentList = new ArrayList<>();
        mFragmentList.add(houseFragment);
        mFragmentList.add(buildingFragment);
        mFragmentList.add(netPointFragment);
        // With three pages, a limit of 2 keeps every page alive. From any position the farthest
        // page is two away, so swiping never destroys and rebuilds a tab.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new BrowserPagerAdapter(getSupportFragmentManager(), mFragmentList, tabs));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setCurrentItem(0);
    }

    /**
     * Serves fragments and titles from the list and array handed in. It keeps those references, so
     * both must stay the same length or getPageTitle can index past the array.
     */
    class BrowserPagerAdapter extends FragmentPagerAdapter {
        List<Fragment> mFragments;
        String mTitles[];

        public BrowserPagerAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
            super(fm);
            this.mFragments = fragments;
            mTitles = titles;
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }

    protected void customTabItem() {
        // Linking the tabs to the pager here relies on addFragment having already set the adapter.
        tabLayout.setViewPager(viewPager);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {

            }

            @Override
            public void onTabReselect(int position) {
            }
        });
    }
}
