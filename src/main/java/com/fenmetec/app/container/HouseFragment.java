/*
 * Hosts the house-search screen: four OfficeFragment pages, one per HouseType, sit in a ViewPager
 * tied to a SlidingTabLayout. A SiftContainer and a VRVideoFilter edit the filter of the page
 * being shown. Setup runs lazily in initialFragment, either the first time the fragment becomes
 * visible or in onActivityCreated when the "tag" argument is "HouseActivity". Each page owns one
 * filter map in dataSources, and switching pages hands that map to both filter widgets. A finished
 * filter refreshes only the current page, and page and tab changes are sent as analytics events
 * through umeng.
 */
package com.fenmetec.app.container;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenmetec.app.R;
import com.fenmetec.app.activity.SearchActivity;
import com.fenmetec.app.base.BaseFragment;
import com.fenmetec.app.component.house.SiftContainer;
import com.fenmetec.app.component.house.VRVideoFilter;
import com.fenmetec.app.container.house.OfficeFragment;
import com.fenmetec.app.manager.ConfigManager;
import com.fenmetec.corelibrary.tools.injector.InjectView;
import com.fenmetec.corelibrary.tools.injector.InjectorFragment;
import com.fenmetec.corelibrary.utils.StringUtil;
import com.fenmetec.corelibrary.widget.tabLayout.SlidingTabLayout;
import com.fenmetec.corelibrary.widget.tabLayout.listener.OnTabSelectListener;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 找房页面
 *
 */
public class HouseFragment extends BaseFragment implements Serializable{

    @InjectView(R.id.siftContainer)
    SiftContainer siftContainer;// 筛选容器

    @InjectView(R.id.houseTab)
    SlidingTabLayout houseTab;// 选项卡

    @InjectView(R.id.house_pager)
    ViewPager house_pager;// 选项卡对应页面

    @InjectView(R.id.house_search)
    ImageView house_search;// 搜索功能

    @InjectView(R.id.vr_video_filter)
    VRVideoFilter vrVideoFilter;// VR视频筛选

    private List<Fragment> mFragmentList;// Fragment容器

    /**
     * One map per page, indexed by pager position. The same map object is given to both
     * siftContainer and vrVideoFilter, so both widgets read and write the same conditions for that
     * tab.
     */
    private List<Map<String, Object>> dataSources = new ArrayList<>();// 每个选项卡的筛选条件

    /**
     * Read from the "tag" argument in onActivityCreated. The value "HouseActivity" selects eager
     * setup and hides the search button.
     */
    String fragmentTag;// 上一个activity标识

    /**
     * Takes effect only if set before addFragment runs, because the value is copied into each page
     * when the page is created.
     */
    public String searchText;// 找房搜索内容

    /**
     * Cleared on the first visible hint, so the visibility path calls initialFragment at most
     * once.
     */
    boolean houseFirstVisibleToUser=true;


    /**
     * 创建fragment,传值
     */
    public static HouseFragment newInstance(String value){
        HouseFragment houseFragment=new HouseFragment();
        Bundle bundle=new Bundle();
        // Read back in onActivityCreated through getArguments() without a null check, so the
        // fragment needs to be created through this method.
        bundle.putString("tag", value);
        houseFragment.setArguments(bundle);
        return houseFragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(houseFirstVisibleToUser&&isVisibleToUser){
            houseFirstVisibleToUser=false;
            initialFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_house, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fragmentTag=getArguments().getString("tag");
        // With tag "HouseActivity", setup runs here without waiting for setUserVisibleHint. For
        // any other tag, including null or empty, setup waits for the first visible hint.
        if(!StringUtil.isEmptyStr(fragmentTag)&&fragmentTag.equals("HouseActivity")){
            initialFragment();
        }
    }

    /**
     * 懒加载
     */
    protected void initialFragment() {
        // 初始化每个选项卡的筛选条件
        if (dataSources.size() == 0) {
            // Four maps, one for each page created in addFragment. onPageSelected indexes this
            // list by pager position, so the count has to match the number of pages. The size
            // check keeps the existing maps, and their filters, if initialFragment runs again.
            int size = 4;
            for (int i = 0; i < size; i++) {
                Map<String, Object> map = new HashMap<String, Object>();
                dataSources.add(map);
            }
        }
        // Binds the @InjectView fields. Every view used below and in the listeners stays null
        // until this runs, so it has to come before addFragment and houseTabItem.
        InjectorFragment.get(this).inject();
        // Runs before houseTabItem so the pager already has its adapter and pages when the tab
        // layout is attached to it.
        addFragment();// 获取办公室详情的Fragment
        houseTabItem();// 初始化options setting(选项设置)
        if(!StringUtil.isEmptyStr(fragmentTag)&&fragmentTag.equals("HouseActivity")){
            house_search.setVisibility(View.GONE);
        }else{
            house_search.setVisibility(View.VISIBLE);
            // 点击搜索按钮调转到搜索页面
            house_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), SearchActivity.class);
                    startActivity(intent);
                }
            });
        }
        // 当筛选内容变化后，重新获取列表数据，并展示
        siftContainer.setHouseType(HouseType.OFFICE);
        siftContainer.setOnSiftCompleteListener(new SiftContainer.OnSiftSelectListener() {
            @Override
            public void selectData(Map<String, Object> map) {// 在筛选Map选项改变的时候,调用此方法
                // The cast holds because addFragment fills mFragmentList only with OfficeFragment
                // instances, and the position from getCurrentItem indexes that list directly.
                int currentFragment = house_pager.getCurrentItem();
                OfficeFragment pager = (OfficeFragment) mFragmentList.get(currentFragment);
                pager.refreshHouse(map);// 根据Map,刷新房源数据
            }
        });
        // Page 0 is the starting page, so its filter map is handed out here. Later pages receive
        // theirs in onPageSelected.
        siftContainer.setFilterTerm(dataSources.get(0));

        // VR视频筛选
        vrVideoFilter.setFilterTerm(dataSources.get(0));// 初始筛选条件
        // Same handling as siftContainer: a completed VR video filter refreshes only the page
        // currently shown.
        vrVideoFilter.setOnSiftCompleteListener(new SiftContainer.OnSiftSelectListener() {
            @Override
            public void selectData(Map<String, Object> map) {
                int currentFragment = house_pager.getCurrentItem();
                OfficeFragment pager = (OfficeFragment) mFragmentList.get(currentFragment);
                pager.refreshHouse(map);// 根据Map,刷新房源数据
            }
        });
    }
    /**
     * 设置搜索内容值
     */
    public void setSearchText(String value){
        // Affects only pages created after this call, because addFragment passes the value into
        // each OfficeFragment at creation.
        searchText=value;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // siftContainer is still null if initialFragment never ran, since injection happens there.
        if(siftContainer!=null){
            siftContainer.unRegisterSiftBR();// 解除广播绑定
        }
    }


    /**
     * 获取办公室详情的Fragment
     */
    private void addFragment() {
        // The order of the adds fixes the pager positions: 0 OFFICE, 1 BUILDING, 2 SHARED, 3 PARK.
        // These positions also line up with the titles and the dataSources indices.
        OfficeFragment officeFragmentOne = OfficeFragment.newInstance(HouseType.OFFICE.getValue(),searchText);
        OfficeFragment officeFragmentTwo = OfficeFragment.newInstance(HouseType.BUILDING.getValue(),searchText);
        OfficeFragment officeFragmentThr = OfficeFragment.newInstance(HouseType.SHARED.getValue(),searchText);
        OfficeFragment officeFragmentFour = OfficeFragment.newInstance(HouseType.PARK.getValue(),searchText);
        mFragmentList= new ArrayList<>();
        mFragmentList.add(officeFragmentOne);
        mFragmentList.add(officeFragmentTwo);
        mFragmentList.add(officeFragmentThr);
        mFragmentList.add(officeFragmentFour);
        // With four pages the limit is 3, so every page stays alive while the user switches and
        // keeps its loaded list.
        house_pager.setOffscreenPageLimit(mFragmentList.size()-1);//缓存数目
        String[] mTitles = {"写字楼出租", "找楼盘", "共享办公", "创意园区"};// Tab名称
        // The titles are matched to pages by index. mTitles must have at least as many entries as
        // mFragmentList, or getPageTitle will throw. The pages are this fragment's children, so
        // they are kept, restored and destroyed with it.
        HousePagerAdapter adapter = new HousePagerAdapter(getChildFragmentManager(), mFragmentList, mTitles);
        house_pager.setAdapter(adapter);
        // 切换页面时，按房源类型更新筛选条件
        house_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                OfficeFragment oFragment = (OfficeFragment) mFragmentList.get(position);
                // Maps the page's numeric tag back to a HouseType. For example, the page at
                // position 1 was created with BUILDING's value 2, so it yields BUILDING.
                HouseType tag = HouseType.getEnum(oFragment.getFragmentTag());
                siftContainer.setHouseType(tag);
                siftContainer.setFilterTerm(dataSources.get(position));

                // Passes true only for position 0 and false for the other three pages.
                vrVideoFilter.setVideoTag(position == 0);
                vrVideoFilter.setFilterTerm(dataSources.get(position));

                // Reports the HouseType value as text, for example "3" for SHARED.
                umeng(String.valueOf(tag.getValue()));// 统计
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 初始化options(选项卡)setting(设置)
     */
    private void houseTabItem() {
        // Starts on page 0, which matches the filter map handed out in initialFragment.
        house_pager.setCurrentItem(0);
        houseTab.setViewPager(house_pager);
        /**
         * 监听tab选择事件
         */
        houseTab.setOnTabSelectListener(new OnTabSelectListener() {

            @Override
            public void onTabSelect(int position) {
                // Reports position + 1, so tab 0 sends "1", the same numbering as the HouseType
                // values.
                umeng(String.valueOf(position + 1));
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
    }


    /**
     * 自定义类型枚举类
     *
     */
    public enum HouseType {
        OFFICE(1), BUILDING(2), SHARED(3), PARK(4);
        private int value;

        private HouseType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        // 转换成枚举类型
        public static HouseType getEnum(int value) {
            // Values that match no case, such as 0 or 5, fall through to the default and return
            // OFFICE.
            HouseType type = OFFICE;
            switch (value) {
                case 1:
                    type = OFFICE;
                    break;
                case 2:
                    type = BUILDING;
                    break;
                case 3:
                    type = SHARED;
                    break;
                case 4:
                    type = PARK;
                    break;
                default:
                    break;
            }
            return type;
        }
    }

    /**
     * 自定义FragmentPagerAdapter适配器
     */
    class HousePagerAdapter extends FragmentPagerAdapter {
        /**
         * This is the same list object as mFragmentList, so replacements made in instantiateItem
         * are also seen by the outer filter and page listeners.
         */
        List<Fragment> mFragments;
        String[] mTitles;

        public HousePagerAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
            super(fm);
            mFragments = fragments;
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

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a restart the manager gives back its restored fragment instead of calling
            // getItem, so the list is pointed at the one actually shown.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mFragments.set(position, fragment);
            return fragment;
        }
    }

    /**
     * Sends a MobclickAgent event carrying the current city id and the given type string. It is
     * called on both page selection and tab selection.
     */
    private void umeng(String tabIndex) {
        // 统计类型按钮点击
        Map<String, String> args = new HashMap<String, String>();
        args.put("cityId", ConfigManager.getConfigManager().getCityInfo().id);
        args.put("type", tabIndex);
        MobclickAgent.onEvent(getActivity(), "20004", args);
    }

    /**
     * 首页点击进入找房进行刷新数据操作
     */
    public void home2RefreshHouse(Map<String, Object> dataMap){
        // Needs initialFragment to have run first, because the tab and filter views are bound
        // there. It switches to page 0 and reloads the filter from dataMap with OFFICE as the
        // type.
        houseTab.setCurrentTab(0);
        siftContainer.setHouseType(HouseType.OFFICE);
        siftContainer.refreshSift(dataMap);
    }
}
