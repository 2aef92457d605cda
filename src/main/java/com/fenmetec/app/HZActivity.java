package com.fenmetec.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenmetec.app.base.BaseActivity;
import com.fenmetec.app.container.HomeFragment;
import com.fenmetec.app.container.HouseFragment;
import com.fenmetec.app.container.MineFragment;
import com.fenmetec.app.databinding.TabItemBinding;
import com.fenmetec.app.manager.ConfigHelper;
import com.fenmetec.app.manager.ConfigManager;
import com.fenmetec.app.weidget.hzViewPager.unScrollViewPager.HZViewPager;
import com.fenmetec.corelibrary.tools.injector.InjectView;
import com.fenmetec.corelibrary.tools.injector.Injector;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 主页面：首页 / 找房 / 我的 三个选项卡，页面只随选项卡切换。
 */
public class HZActivity extends BaseActivity {

    @InjectView(R.id.hz_pager)
    HZViewPager hz_pager;// 选项卡对应页面

    @InjectView(R.id.hz_tab)
    LinearLayout hz_tab;// 底部选项卡

    private static final int TAB_HOUSE = 1;

    private String[] mTitles = {"首页", "找房", "我的"};

    private int[] mIcons = {R.drawable.tab_home, R.drawable.tab_house, R.drawable.tab_mine};

    private List<Fragment> mFragmentList;

    private List<TabItemBinding> mTabList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hz);

        TAG = HZActivity.class.getSimpleName();
        mActivity = this;

        Injector.get(this).inject();

        mFragmentList = new ArrayList<>();
        mFragmentList.add(HomeFragment.newInstance(TAG));
        mFragmentList.add(HouseFragment.newInstance(TAG));
        mFragmentList.add(MineFragment.newInstance(TAG));
        // All three pages stay alive, so each keeps its state when its tab is left.
        hz_pager.setOffscreenPageLimit(mFragmentList.size() - 1);
        hz_pager.setAdapter(new HZPagerAdapter(getSupportFragmentManager()));

        for (int i = 0; i < mTitles.length; i++) {
            TabItemBinding tabItem = TabItemBinding.inflate(getLayoutInflater(), hz_tab, false);
            tabItem.setName(mTitles[i]);
            tabItem.setIcon(mIcons[i]);
            tabItem.executePendingBindings();
            final int position = i;
            tabItem.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(position);
                }
            });
            hz_tab.addView(tabItem.getRoot(), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            mTabList.add(tabItem);
        }
        selectTab(0);
        // On the first start there is no current city: locate it and load the config; the pages read
        // the current city from then on and the feed reloads for it. Later starts keep the stored
        // city until pull to refresh.
        if (ConfigManager.getConfigManager().getCityInfo() == null) {
            ConfigHelper.getInstance(this).config(new ConfigHelper.ConfigObserver() {
                @Override
                public void onReqSuccess(String result) {
                    ((HomeFragment) mFragmentList.get(0)).netRelated();
                }

                @Override
                public void onReqFailed(String errorMsg) {
                }
            });
        }
    }

    /**
     * Shows the page and marks its tab: selecting the tab's root also selects its icon, and the
     * name turns orange.
     */
    private void selectTab(int position) {
        hz_pager.setCurrentItem(position, false);
        for (int i = 0; i < mTabList.size(); i++) {
            TabItemBinding tabItem = mTabList.get(i);
            tabItem.getRoot().setSelected(i == position);
            tabItem.tabName.setTextColor(getResources().getColor(i == position ? R.color.color_FF9900 : R.color.color_999));
        }
    }

    /**
     * 首页跳转到找房页面, 按首页条件刷新房源
     */
    public void switch2House(final Map<String, Object> map) {
        selectTab(TAB_HOUSE);
        // The first visit builds the house pages only at the next layout, so the refresh waits
        // until after it.
        hz_pager.post(new Runnable() {
            @Override
            public void run() {
                ((HouseFragment) mFragmentList.get(TAB_HOUSE)).home2RefreshHouse(map);
            }
        });
    }

    class HZPagerAdapter extends FragmentPagerAdapter {

        public HZPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a restart the manager gives back its restored fragment instead of calling
            // getItem, so the list is pointed at the one actually shown.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mFragmentList.set(position, fragment);
            return fragment;
        }
    }
}
