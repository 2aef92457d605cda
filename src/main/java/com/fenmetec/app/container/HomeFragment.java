/*
 * Runs the home tab. It binds the injected section views, loads city-dependent content from two
 * endpoints, and routes taps to detail pages, the house list tab, or a hotline dialog. netRelated
 * is the single loading path. It runs once on first creation when the page is visible, again after
 * a city is picked, and again after a pull-to-refresh whose config request succeeds. Each request
 * callback fills its sections and keeps the parsed response, so click handlers read the same lists
 * the views were built from. A broadcast receiver keeps the city label in step with the stored
 * city info, and the entrust section posts a validated phone number.
 */
package com.fenmetec.app.container;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenmetec.app.HZActivity;
import com.fenmetec.app.R;
import com.fenmetec.app.activity.CityActivity;
import com.fenmetec.app.activity.DetailActivity;
import com.fenmetec.app.activity.SearchActivity;
import com.fenmetec.app.base.BaseFragment;
import com.fenmetec.app.component.home.BannerView;
import com.fenmetec.app.component.home.BrandView;
import com.fenmetec.app.component.home.EntrustView;
import com.fenmetec.app.component.home.FindHouseView;
import com.fenmetec.app.component.home.HotView;
import com.fenmetec.app.component.home.HouseView;
import com.fenmetec.app.component.home.IndustryInfoView;
import com.fenmetec.app.component.house.HouseAdapter;
import com.fenmetec.app.component.mine.SubmitSuccess;
import com.fenmetec.app.manager.ConfigHelper;
import com.fenmetec.app.manager.ConfigManager;
import com.fenmetec.app.model.v2.Brand;
import com.fenmetec.app.model.v2.CityRelated;
import com.fenmetec.app.model.v2.FindHouse;
import com.fenmetec.app.model.v2.HotArea;
import com.fenmetec.app.model.v2.HotBusiness;
import com.fenmetec.app.model.v2.HouseBean;
import com.fenmetec.app.model.v2.MainAdv;
import com.fenmetec.app.model.v2.TitleBanner;
import com.fenmetec.app.tools.PhoneUtils;
import com.fenmetec.app.tools.network.RequestHelper;
import com.fenmetec.app.weidget.customDialog.CustomDialog;
import com.fenmetec.app.weidget.hzViewPager.cardViewPager.MyVpAdapter;
import com.fenmetec.corelibrary.tools.injector.InjectView;
import com.fenmetec.corelibrary.tools.injector.InjectorFragment;
import com.fenmetec.corelibrary.base.HzCityInfo;
import com.fenmetec.corelibrary.tools.network.ReqCallBack;
import com.fenmetec.corelibrary.utils.Regex;
import com.fenmetec.corelibrary.utils.StringUtil;
import com.umeng.analytics.MobclickAgent;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFragment extends BaseFragment implements View.OnClickListener{
    final String TAG = HomeFragment.class.getSimpleName();

    /**
     * InjectorFragment binds these views in onActivityCreated. Until then they are unset, so no
     * code may touch them earlier.
     */
    @InjectView(R.id.city)TextView city;
    @InjectView(R.id.search)EditText search;
    @InjectView(R.id.bannerView)BannerView bannerView;
    @InjectView(R.id.hotView)HotView hotView;
    @InjectView(R.id.brandView)BrandView brandView;
    @InjectView(R.id.findHouse)FindHouseView findHouseView;
    @InjectView(R.id.houseView)HouseView houseView;
    @InjectView(R.id.industryView)IndustryInfoView industryView;
    @InjectView(R.id.consultView)EntrustView entrustView;
    @InjectView(R.id.layout_swipe_refresh)SwipeRefreshLayout mRefreshLayout;
    /**
     * Holds the receiver that is currently registered, so both onDestroy and a later
     * onActivityCreated can unregister that same object.
     */
    BroadcastReceiver cityBR;
    /**
     * Built once per onActivityCreated and reused by every banner button tap. Cancel only
     * dismisses, while confirm dials the shown number and then dismisses.
     */
    private CustomDialog mDialog;
    private CustomDialog.Builder builder;
    /**
     * Passed to startActivityForResult for CityActivity and matched in onActivityResult to decide
     * whether to reload the page.
     */
    final int CITY_REQUEST_CODE = 1;
    /**
     * Stores the given tag in the arguments under "tag". Nothing in this class reads it back.
     */
    public static HomeFragment newInstance(String tag){
        HomeFragment fragment = new HomeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tag",tag);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * Set only by setUserVisibleHint and read only in onActivityCreated to gate the first load.
     * setUserVisibleHint starts no load itself, so a page that becomes visible only after
     * onActivityCreated gets no automatic first load.
     */
    boolean isVisibleToUser;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Inflating with a null parent means the root's layout_ attributes from XML are not
        // applied through a container at this point.
        return inflater.inflate(R.layout.fragment_home,null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Injection has to come first, because every listener set up below dereferences injected
        // views.
        InjectorFragment.get(this).inject();
        city.setOnClickListener(this);
        search.setOnClickListener(this);
        View.OnClickListener cancelListener = new View.OnClickListener(){
            @Override
            public void onClick(View view){
                mDialog.dismiss();
            }

        };
        View.OnClickListener sureListener = new View.OnClickListener(){
            @Override
            public void onClick(View view){
                PhoneUtils.call("400-000-0000");
                mDialog.dismiss();
            }
        };
        builder = new CustomDialog.Builder(getActivity());
        // The same number text is shown as the dialog message and dialled by the confirm button,
        // so a change must be made in both places.
        mDialog = builder.setMessage("400-000-0000").setCancelButton("取消",cancelListener).setSureButton("拨打",sureListener).createDialog();
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh(){
                // Refresh fetches the config first and reloads the page only when that succeeds.
                // On failure the screen keeps its current content.
                ConfigHelper.getInstance(getActivity()).config(new ConfigHelper.ConfigObserver(){
                    @Override
                    public void onReqSuccess(String result){
                        netRelated();
                    }

                    @Override
                    public void onReqFailed(String msg){

                    }
                });
                // This runs right after the config request is started, so the spinner stops at
                // once rather than when the data arrives.
                mRefreshLayout.setRefreshing(false);
            }
        });
        //委托租房
        entrustView.addOnclickListener(new EntrustView.ConsultClickListener(){
            @Override
            public void onClick(View view,String phone){
                // verifyPhone shows its own toast when it rejects input, so empty or malformed
                // numbers never reach netEntrust.
                if (verifyPhone(phone)){
                    netEntrust(phone);
                }
            }
        });
        /*注册广播接收器*/
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SIFT_BR_ACTION");
        BroadcastReceiver receiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context,Intent intent){
                // The city comes from ConfigManager, not from the intent. The broadcast only
                // signals that the stored city changed.
                HzCityInfo city = ConfigManager.getConfigManager().getCityInfo();
                HomeFragment.this.city.setText(city.name);
            }
        };
        // Registered on the context and unregistered in onDestroy through getActivity(). Both
        // calls reach the same receiver object through cityBR; one left from an earlier view of
        // this fragment is unregistered first, so only one is ever registered.
        if (cityBR != null)
            getContext().unregisterReceiver(cityBR);
        getContext().registerReceiver(receiver,intentFilter);
        cityBR = receiver;
        // Loads once per fragment instance. isFirstHome is cleared before the call, so a view
        // rebuilt later through onActivityCreated does not reload. Both visibility and the
        // first-time flag must be true.
        if (isVisibleToUser && isFirstHome){
            isFirstHome = false;
            netRelated();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if (cityBR != null)
            getActivity().unregisterReceiver(cityBR);
    }

    /**
     * Starts true and is cleared only by the first automatic load in onActivityCreated.
     */
    boolean isFirstHome = true;

    @Override
    public void onClick(View view){
        Intent intent = new Intent();
        // Any other view id falls through, so the unused intent is dropped.
        switch (view.getId()){
            case R.id.city:
                intent.setClass(getActivity(),CityActivity.class);
                // Started from the fragment so the result comes back to this fragment's
                // onActivityResult.
                startActivityForResult(intent,CITY_REQUEST_CODE);
                break;
            case R.id.search:
                intent.setClass(getActivity(),SearchActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        // Reloads whenever a data intent comes back under CITY_REQUEST_CODE, whatever the
        // resultCode. A return with no data intent skips the reload.
        if (data != null){
            switch (requestCode){
                case CITY_REQUEST_CODE:
                    netRelated();
                    break;
            }
        }
    }

    public void netRelated(){
        // The label is updated from the stored city before the requests go out, and only when the
        // name is non-empty. An empty name keeps the previous label.
        HzCityInfo cityInfo = ConfigManager.getConfigManager().getCityInfo();
        if (cityInfo != null){
            String name = cityInfo.name;
            if (!StringUtil.isEmptyStr(name)){
                city.setText(name);
            }
        }
        // The two requests below are independent, and each fills its own sections. Their failure
        // callbacks do nothing, so a failed request leaves the earlier content on screen.
        RequestHelper.requestAsyn("city/related/",null,new ReqCallBack<String>(){
            @Override
            public void onReqSuccess(String result){
                // A body of exactly "[]" counts as no data, and every city-related section keeps
                // its prior content.
                if (result.equals("[]")){
                    return;
                }
                final CityRelated cityRelated = JSONObject.parseObject(result,CityRelated.class);
                if (cityRelated.banners != null){
                    // Both lists are filled in the same loop, so banner index i maps to details
                    // entry i. For example, a tap on index 2 opens the third banner's detail URL,
                    // and an index at or beyond the list size is ignored.
                    List<String> url = new ArrayList<String>();
                    final List<String> details = new ArrayList<String>();
                    for (TitleBanner b : cityRelated.banners){
                        url.add(b.url);
                        details.add(b.detail);
                    }
                    bannerView.setBannerData(url,new OnBannerListener(){
                        @Override
                        public void OnBannerClick(int index){
                            if (index >= details.size()) return;
                            String url = details.get(index);
                            if (!StringUtil.isEmptyStr(url)){
                                Intent intent = new Intent();
                                intent.setClass(getActivity(),DetailActivity.class);
                                intent.putExtra("key_url",url);
                                startActivity(intent);
                            }
                        }
                    },new View.OnClickListener(){
                        // This second banner listener opens the hotline dialog built in
                        // onActivityCreated.
                        @Override
                        public void onClick(View v){
                            mDialog.show();
                        }
                    });
                }
                // These callbacks read cityRelated as parsed in this response. Each position
                // indexes directly into hot_area, hot_bussiness or main_advertising.
                hotView.setHotData(cityRelated.hot_area,cityRelated.hot_bussiness,cityRelated.main_advertising,new HotView.OnHotStreetClickListener(){
                    @Override
                    public void onClick(View v, int position) {
                        HotArea spot = cityRelated.hot_area.get(position);
                        // A hot area switches the house tab with a district filter: its name fills
                        // both locationShowName and district, next to its district_id and roadType
                        // "0".
                        Map<String,Object> query = new HashMap<String, Object>();
                        query.put("locationShowName",spot.name);
                        query.put("roadType","0");
                        query.put("district_id",spot.district_id);
                        query.put("district",spot.name);
                        ((HZActivity)getActivity()).switch2House(query);
                    }

                    @Override
                    public void onRecommendClick(View v, int position) {
                        HotBusiness business = cityRelated.hot_bussiness.get(position);
                        // A hot business uses the same shape as a hot area but adds business_id
                        // and business to district_id, which narrows the list to one business
                        // area.
                        Map<String,Object> query = new HashMap<String, Object>();
                        query.put("locationShowName",business.name);
                        query.put("roadType","0");
                        query.put("district_id",business.district_id);
                        query.put("business_id",business.bussiness_id);
                        query.put("business",business.business);
                        ((HZActivity)getActivity()).switch2House(query);
                    }

                    @Override
                    public void onAdvClick(int position) {
                        MainAdv adv = cityRelated.main_advertising.get(position);
                        Map<String,String> condition = new HashMap<>();
                        // The analytics event records the current city id and the advert id before
                        // navigating. An advert with an empty detail URL is logged but opens
                        // nothing.
                        condition.put("cityId",ConfigManager.getConfigManager().getCityInfo().id);
                        condition.put("advertise_id",adv.advertise_id);
                        MobclickAgent.onEvent(getActivity(),"20000", condition);
                        String url = adv.detail;
                        if (!StringUtil.isEmptyStr(url)){
                            Intent intent = new Intent();
                            intent.setClass(getActivity(),DetailActivity.class);
                            intent.putExtra("key_url",url);
                            startActivity(intent);
                        }
                    }
                });
                // The brand section is shown only when famous_brand is non-null and non-empty.
                // Otherwise it is removed from layout.
                if (cityRelated.famous_brand != null && !cityRelated.famous_brand.isEmpty()){
                    brandView.setVisibility(View.VISIBLE);
                }else{
                    brandView.setVisibility(View.GONE);
                }
                findHouseView.setFoundHouseData(cityRelated.find_house,new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        // The tapped view's tag holds its index into find_house. A null entry or
                        // empty URL shows an error toast instead of opening a page.
                        int pos = (int)v.getTag();
                        FindHouse house = cityRelated.find_house.get(pos);
                        if (house == null || TextUtils.isEmpty(house.url)){
                            showToast("数据异常，请稍后重试！");
                            return;
                        }

                        if (!StringUtil.isEmptyStr(house.url)){
                            Intent intent = new Intent();
                            intent.setClass(getActivity(),DetailActivity.class);
                            intent.putExtra("key_url",house.url);
                            startActivity(intent);
                        }
                    }
                });
                // A brand tap logs an event with the city and brand ids, then opens the house tab
                // filtered by brand_id alone. The second listener opens the tab with an empty
                // query, meaning no filter.
                brandView.setBrandData(cityRelated.famous_brand,new MyVpAdapter.OnBrandClickListener(){
                    @Override
                    public void onClick(View view,int pos){
                        Brand brand = cityRelated.famous_brand.get(pos);
                        Map<String,String> condition = new HashMap<>();
                        condition.put("cityId",ConfigManager.getConfigManager().getCityInfo().id);
                        condition.put("brand_id",brand.brand_id);
                        MobclickAgent.onEvent(getActivity(),"20001",condition);
                        Map<String,Object> query = new HashMap<>();
                        query.put("brand_id",brand.brand_id);
                        ((HZActivity)getActivity()).switch2House(query);
                    }
                },new View.OnClickListener(){
                    @Override
                    public void onClick(View view){
                        ((HZActivity)getActivity()).switch2House(new HashMap<String,Object>());
                    }
                });
                industryView.setIndustryData(cityRelated.news,new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        // For example, tag 23 gives news list index 3 and is ignored if the list
                        // has 3 or fewer items. Tag 12 gives tags index 2. Tag 0 or tags 2 to 9
                        // leave url null, so nothing opens.
                        int pos = (int)v.getTag();
                        String url = null;
                        // tag 1: "more" link; 10+: tag entries; 20+: news list entries
                        switch (pos){
                            case 1:
                                url = cityRelated.news.more_url;
                                break;
                            default:
                                if (pos>=20){
                                    pos = pos - 20;
                                    if (pos >= cityRelated.news.list.size()) return;
                                    url = cityRelated.news.list.get(pos).url;
                                }else if (pos>=10){
                                    pos = pos - 10;
                                    if (pos >= cityRelated.news.tags.size()) return;
                                    url = cityRelated.news.tags.get(pos).url;
                                }
                        }
                        if (!StringUtil.isEmptyStr(url)){
                            Intent intent = new Intent();
                            intent.setClass(getActivity(),DetailActivity.class);
                            intent.putExtra("key_url",url);
                            startActivity(intent);
                        }
                    }
                });
            }

            @Override
            public void onReqFailed(String msg){

            }
        });

        RequestHelper.requestAsyn("recommend/house/",null,new ReqCallBack<String>(){
            @Override
            public void onReqSuccess(String result){
                // The body is parsed as a JSON array of HouseBean. Binding is wrapped in the try
                // block so an exception while filling the view shows its message as a toast
                // instead of propagating.
                final List<HouseBean> listHouse = JSONArray.parseArray(result,HouseBean.class);
                try{
                    houseView.setHouseData(listHouse,new HouseAdapter.ItemClickListener(){
                        @Override
                        public void onLoadMore(View v){
                            ((HZActivity)getActivity()).switch2House(new HashMap<String,Object>());
                        }

                        @Override
                        public void onHeaderRefresh(View v){

                        }

                        @Override
                        public void onItemClick(View v,int position,int type){
                            // The position indexes the listHouse captured when this response was
                            // bound.
                            HouseBean house = listHouse.get(position);
                            Map<String,String> condition = new HashMap<>();
                            condition.put("cityId",ConfigManager.getConfigManager().getCityInfo().id);
                            MobclickAgent.onEvent(getActivity(),"20003",condition);
                            Intent intent = new Intent(getActivity(),DetailActivity.class);
                            intent.putExtra("key_id",house.id);
                            intent.putExtra("key_url",house.detail_url);
                            // DetailActivity receives the house id, detail URL, key_type "1", the
                            // house type and the collection flag.
                            intent.putExtra("key_type","1");
                            intent.putExtra("key_house_type",house.house_type);
                            intent.putExtra("key_collection",house.collection);
                            startActivity(intent);
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                    showToast(e.getMessage());
                }
            }

            @Override
            public void onReqFailed(String msg){

            }
        });
    }


    /**
     * Posts the number under "telephone". On success it shows the SubmitSuccess confirmation and
     * logs an event with the current city id. Failure is silent, so the user gets no feedback.
     */
    private void netEntrust(String phone){
        HashMap<String,Object> map = new HashMap<>();
        map.put("telephone",phone);
        RequestHelper.requestAsyn("entrust/house/",map,new ReqCallBack<String>(){
            @Override
            public void onReqSuccess(String result){
                new SubmitSuccess(getActivity()).show();
                Map<String,String> condition = new HashMap<>();
                condition.put("cityId",ConfigManager.getConfigManager().getCityInfo().id);
                MobclickAgent.onEvent(getActivity(),"20002",condition);
            }

            @Override
            public void onReqFailed(String msg){

            }
        });
    }

    /**
     * 验证手机号
     *
     * @param phone
     * @return false验证失败; true验证成功 ;
     */
    private boolean verifyPhone(String phone){
        // The order of the checks picks the message: empty input gets the enter-number prompt, and
        // only non-empty input reaches Regex.isPhone and its correct-number prompt.
        if (StringUtil.isEmptyStr(phone)){
            showToast("请输入手机号码");
            return false;
        }else if (!Regex.isPhone(phone)){
            showToast("请输入正确手机号码");
            return false;
        }
        return true;
    }
}
