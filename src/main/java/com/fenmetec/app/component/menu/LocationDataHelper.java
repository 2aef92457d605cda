/*
 * Supplies the three levels of location-filter data through the OnDataComplete callbacks. The
 * first level is a fixed list, reported synchronously. The second and third levels are fetched
 * asynchronously from "city/get/", and each result is prefixed with a "不限" entry. Every item is
 * built by normalCityInfo, which gives it the normal and selected colours. A failed request shows
 * a toast, and an empty or unparsable result produces no callback at all.
 */
package com.fenmetec.app.component.menu;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.alibaba.fastjson.JSONArray;
import com.fenmetec.app.R;
import com.fenmetec.app.tools.network.RequestHelper;
import com.fenmetec.corelibrary.base.HzCityInfo;
import com.fenmetec.corelibrary.tools.network.ReqCallBack;
import com.fenmetec.corelibrary.utils.MToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 描述：获取位置筛选各层的数据
 */
public class LocationDataHelper {

    public interface OnDataComplete {
        void onCompleteZoom(List<HzCityInfo> zoomList);

        void onCompleteParent(List<HzCityInfo> parentList);

        void onCompleteChildren(List<HzCityInfo> childList);
    }

    private Context mContext;
    private OnDataComplete complete;

    public LocationDataHelper(Context context, OnDataComplete complete) {
        this.mContext = context;
        this.complete = complete;
    }

    //获取第一层的数据
    public void getFirstInfo() {
        // Three fixed entries, with ids "2", "1" and "3" in that order, delivered immediately to
        // onCompleteZoom.
        List<HzCityInfo> zoomList = new ArrayList<>();
        HzCityInfo info = normalCityInfo("2", "区域");
        zoomList.add(info);
        info = normalCityInfo("1", "地铁");
        zoomList.add(info);
        info = normalCityInfo("3", "附近");
        zoomList.add(info);
        if (complete != null)
            complete.onCompleteZoom(zoomList);
    }

    //获取第二层的数据
    public void getSecondList(int type) {
        // A type of 2 makes no request, so onCompleteParent is never called for it.
        if (type == 2) {
            return;
        }
        final List<HzCityInfo> mSecondList = new ArrayList<>();
        HashMap<String, Object> params = new HashMap<>();
        // The type is mapped as 2 - type, so type 0 sends 2 and type 1 sends 1.
        params.put("type", 2 - type);
        RequestHelper.requestAsyn("city/get/", params, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                List<HzCityInfo> list = JSONArray.parseArray(result, HzCityInfo.class);
                if (list != null && list.size() > 0) {
                    // The "不限" entry carries its own "不限" child, so choosing it offers a single
                    // unrestricted third-level option.
                    addNormalInfo(mSecondList);
                    for (HzCityInfo subInfo : list) {
                        // Only the id and name are copied from each server item; the colours come
                        // from normalCityInfo.
                        HzCityInfo city = normalCityInfo(subInfo.id, subInfo.name);
                        mSecondList.add(city);
                    }
                    if (complete != null)
                        complete.onCompleteParent(mSecondList);
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                MToast.shortToast(errorMsg);
            }
        });
    }

    private void addNormalInfo(List<HzCityInfo> secondList){
        HzCityInfo normal = normalCityInfo("", "不限");
        normal.children.add(normalCityInfo("", "不限"));
        secondList.add(normal);
    }
    //获取第三层的数据
    public void getThirdList(final HzCityInfo secondInfo, int type) {
        final List<HzCityInfo> mThirdList = new ArrayList<>();
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", 2 - type);
        // Type 0 filters by district and type 1 by subway line; any other type sends neither id.
        if (type == 0) {
            params.put("district_id", secondInfo.id);
        } else if (type == 1) {
            params.put("subway_id", secondInfo.id);
        }
        RequestHelper.requestAsyn("city/get/", params, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                List<HzCityInfo> list = JSONArray.parseArray(result, HzCityInfo.class);
                if (list != null && list.size() > 0) {
                    HzCityInfo normal = normalCityInfo("", "不限");
                    mThirdList.add(normal);
                    // Every item is also appended to the caller's secondInfo.children, so the
                    // parent object holds the loaded children as well as the returned list.
                    secondInfo.children.add(normal);
                    for (HzCityInfo subInfo : list) {
                        HzCityInfo city = normalCityInfo(subInfo.id, subInfo.name);
                        mThirdList.add(city);
                        secondInfo.children.add(city);
                    }
                    if (complete != null)
                        complete.onCompleteChildren(mThirdList);
                }
            }
            @Override
            public void onReqFailed(String errorMsg) {
                MToast.shortToast(errorMsg);
            }
        });
    }

    //生成带默认颜色的城市信息
    private HzCityInfo normalCityInfo(String id, String name) {
        HzCityInfo info = new HzCityInfo();
        info.id = id;
        info.name = name;
        // Colours are resolved to ARGB ints from mContext at creation time, not kept as resource
        // ids.
        info.normalBg = ContextCompat.getColor(mContext, R.color.color_665C52);
        info.selectBg = ContextCompat.getColor(mContext, R.color.color_FF9900);
        return info;
    }
}
