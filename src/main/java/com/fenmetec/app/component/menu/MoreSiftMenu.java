/*
 * A "more" filter popup with three tag groups: decoration (five fixed options) and brand and
 * feature (both from the filter config), each drawn as toggle labels in a FlowLayout.
 * setFilterTerm rebuilds the groups, marks the beans whose ids appear in the term's
 * comma-separated strings, and titles the menu with rootName plus the number of groups that have a
 * choice. Tapping a label only flips its SelectBean.textSelect; confirm joins the selected ids
 * back into the shared filterTerm, retitles, logs and notifies the listener, while reset clears
 * flags and styling but leaves the map. createPopContentView must run before setFilterTerm, since
 * it creates the lists and views.
 */
package com.fenmetec.app.component.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmetec.app.R;
import com.fenmetec.app.container.HouseFragment;
import com.fenmetec.app.manager.ConfigManager;
import com.fenmetec.app.weidget.menu.SiftMenu;
import com.fenmetec.corelibrary.base.HzCityInfo;
import com.fenmetec.corelibrary.utils.ScreenUtil;
import com.fenmetec.corelibrary.utils.StringUtil;
import com.fenmetec.corelibrary.widget.FlowLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 职能：更多：只适用于更多选项
 */
public class MoreSiftMenu extends SiftMenu implements View.OnClickListener {
    //头部控件
    private TextView mReset;
    private TextView mConfirm;

    //流标签
    private FlowLayout decorationFlow;
    private FlowLayout brandFlow;
    private FlowLayout featureFlow;
    /**
     * Each LinearLayout wraps a whole section (heading plus flow) so it can be hidden when the
     * group does not apply.
     */
    private LinearLayout decorationLayout;
    private LinearLayout brandLayout;
    private LinearLayout featureLayout;

    //装饰
    List<SelectBean> decorationList;
    /**
     * Holds the labels newLabel creates, so resetMoreView can restyle them without rebuilding.
     */
    List<TextView> decorationViews = new ArrayList<>();

    //品牌
    List<SelectBean> brandList;
    List<TextView> brandViews = new ArrayList<>();

    //特征
    List<SelectBean> featureList;
    List<TextView> featureViews = new ArrayList<>();

    public MoreSiftMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        rootName = "更多";
    }

    public MoreSiftMenu(Context context) {
        this(context, null);
    }

    public MoreSiftMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected View createPopContentView(LayoutInflater inflater, Context context) {
        //创建了一个root
        View rootView = inflater.inflate(R.layout.sift_more_menu, null);
        // Created together with the popup; setFilterTerm, selectNum and confirm all iterate these
        // lists.
        decorationList = new ArrayList<>();
        brandList = new ArrayList<>();
        featureList = new ArrayList<>();
        ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootView.setLayoutParams(layoutParams);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        mReset = (TextView) rootView.findViewById(R.id.tvReset);
        mConfirm = (TextView) rootView.findViewById(R.id.tvConfirm);
        decorationFlow = (FlowLayout) rootView.findViewById(R.id.decorationFlow);
        brandFlow = (FlowLayout) rootView.findViewById(R.id.brandFlow);
        featureFlow = (FlowLayout) rootView.findViewById(R.id.featureFlow);
        decorationLayout = (LinearLayout) rootView.findViewById(R.id.decorationLayout);
        brandLayout = (LinearLayout) rootView.findViewById(R.id.brandLayout);
        featureLayout = (LinearLayout) rootView.findViewById(R.id.featureLayout);
        mReset.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
    }


    /**
     * 装饰 品牌 特征
     */
    @Override
    public void setFilterTerm(Map<String, Object> term) {
        super.setFilterTerm(term);
        // A null term resets the title and hides the brand and feature sections; the decoration
        // section is left as it was.
        if (term == null){
            setMenuSelected(false);
            setTitleName(rootName);
            brandLayout.setVisibility(View.GONE);
            featureLayout.setVisibility(View.GONE);
            return;
        }
        //装修
        decorationList.clear();
        // newDecoration returns fresh beans on each call, so their flags start false and are set
        // only from this term.
        decorationList.addAll(newDecoration());
        if (decorationList == null || decorationList.isEmpty()) {
            decorationLayout.setVisibility(View.GONE);
        }else {
            //回显已选中的装修
            String ids = (String) term.get("decoration_id");

            // E.g. decoration_id "1,3" marks the beans with ids "1" and "3"; ids must match
            // exactly, so " 3" would not.
            if (!StringUtil.isEmptyStr(ids)){
                String[] split = ids.split(",");
                for (SelectBean selectBean : decorationList) {
                    for (String id : split) {
                        if (id.equals(selectBean.id)) {
                            selectBean.textSelect = true;
                            break;
                        }
                    }
                }
            }
            // Labels are rebuilt after the echo so they are drawn with the restored states.
            newLabel(decorationFlow, decorationList,decorationViews);
            decorationLayout.setVisibility(View.VISIBLE);
        }

        SiftConfigBean filterConfig = ConfigManager.getConfigManager().getFilterConfig();
        // Without a filter config the method stops here, before the brand and feature sections and
        // the title update.
        if (filterConfig == null) {
            return;
        }
        //品牌
        brandList.clear();
        // getFilterConfig parses the stored config anew on each call, so the brand beans start
        // unselected and the echo loop sets the flags from this term alone.
        brandList.addAll(filterConfig.brand);
        // Brands are shown only for the OFFICE house type.
        if (brandList == null || brandList.isEmpty() || houseType != HouseFragment.HouseType.OFFICE) {
            brandLayout.setVisibility(View.GONE);
        } else {
            //回显已选中的品牌
            String ids = (String) term.get("brand_id");
            // Same echo as for decoration, driven by brand_id.
            if (!StringUtil.isEmptyStr(ids)){
                String[] split = ids.split(",");
                for (SelectBean selectBean : brandList) {
                    for (String id : split) {
                        if (id.equals(selectBean.id)) {
                            selectBean.textSelect = true;
                            break;
                        }
                    }
                }
            }
            newLabel(brandFlow, brandList,brandViews);
            brandLayout.setVisibility(View.VISIBLE);
        }

        //更多特征：只适用于办公，楼盘，园区
        featureList.clear();
        featureList.addAll(filterConfig.feature);
        // Features are shown only for OFFICE, BUILDING and PARK.
        if (featureList == null || featureList.isEmpty() || !(houseType == HouseFragment.HouseType.OFFICE || houseType == HouseFragment.HouseType.BUILDING || houseType == HouseFragment.HouseType.PARK)) {
            featureLayout.setVisibility(View.GONE);
        } else {
            //回显已选中的特征
            String ids = (String) term.get("feature_id");
            if (!StringUtil.isEmptyStr(ids)){
                String[] split = ids.split(",");
                for (SelectBean selectBean : featureList) {
                    for (String id : split) {
                        if (id.equals(selectBean.id)) {
                            selectBean.textSelect = true;
                            break;
                        }
                    }
                }
            }
            newLabel(featureFlow, featureList,featureViews);
            featureLayout.setVisibility(View.VISIBLE);
        }

        // Counts groups, not labels: one decoration and two features chosen gives rootName +
        // "(2)".
        if (selectNum() != 0) {
            titleName = rootName + "(" + selectNum() + ")";
            setTitleName(titleName);
            setMenuSelected(true);
        } else {
            setTitleName(rootName);
            setMenuSelected(false);
        }
    }

    private void newLabel(FlowLayout viewGroup, List<SelectBean> list , List<TextView> views) {
        // Old labels are removed first, so each call redraws the group from the beans alone.
        viewGroup.removeAllViews();
        int height = ScreenUtil.dp2px( 30);
        // Fits four labels per row: with a 1080 px screen and dp2px(70) = 210, each label is (1080
        // − 210) / 4 = 217 px wide.
        int width = (ScreenUtil.getScreenWidth() - ScreenUtil.dp2px(70)) / 4;
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
        // 10 dp right and bottom margins separate labels across rows and columns.
        lp.setMargins(0, 0, ScreenUtil.dp2px(10), ScreenUtil.dp2px(10));
        // An empty group hides the flow and adds nothing to views.
        if (list.size() == 0) {
            viewGroup.setVisibility(View.GONE);
            return;
        }
        viewGroup.setVisibility(View.VISIBLE);

        for (final SelectBean selectBean : list) {
            final TextView textView = new TextView(getContext());
            textView.setText(selectBean.name);
            textView.setTextSize(12);
            textView.setGravity(Gravity.CENTER);
            refreshStatus(textView, selectBean.textSelect);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap changes only the bean and its look; filterTerm is not updated until
                    // confirm.
                    selectBean.textSelect = !selectBean.textSelect;
                    refreshStatus(textView, selectBean.textSelect);
                }
            });
            viewGroup.addView(textView, lp);
            // Recorded so reset can restyle each label later.
            views.add(textView);

        }
    }

    private void refreshStatus(TextView textView, boolean selected) {
        // Text color and background are both switched together, so the selected and normal looks
        // never mix.
        int result = selected ? R.color.color_FF9900 : R.color.color_666;
        textView.setTextColor(getResources().getColor(result));
        result = selected ? R.drawable.sift_more_select : R.drawable.sift_more_normal;
        textView.setBackgroundResource(result);
    }

    @Override
    public void onClick(View v) {
        // Read before the switch so the clicked button's selected state can be flipped at the end.
        boolean wasSelected = v.isSelected();
        switch (v.getId()) {
            case R.id.tvReset:
                resetMoreView();
                break;
            case R.id.tvConfirm:
                //装饰
                StringBuilder sb = new StringBuilder();
                for (SelectBean selectBean : decorationList) {
                    if (selectBean.textSelect) {
                        if (sb.length() > 0) {
                            sb.append(",").append(selectBean.id);
                        } else {
                            sb.append(selectBean.id);
                        }
                    }
                }

                filterTerm.put("decoration_id", sb.toString());
                //品牌
                StringBuilder sb1 = new StringBuilder();
                for (SelectBean selectBean : brandList) {
                    if (selectBean.textSelect) {
                        if (sb1.length() > 0) {
                            sb1.append(",").append(selectBean.id);
                        } else {
                            sb1.append(selectBean.id);
                        }
                    }
                }
                // Brand ids are joined the same way; beans in a hidden brand section keep whatever
                // flags they have.
                filterTerm.put("brand_id", sb1.toString());

                //更多
                StringBuilder sb2 = new StringBuilder();
                for (SelectBean selectBean : featureList) {
                    if (selectBean.textSelect) {
                        if (sb2.length() > 0) {
                            sb2.append(",").append(selectBean.id);
                        } else {
                            sb2.append(selectBean.id);
                        }
                    }
                }
                // Feature ids are joined the same way as decoration.
                filterTerm.put("feature_id", sb2.toString());

                // Order: close the popup, recount groups for the title, log, then hand the shared
                // map to the listener.
                hidePopWindow();
                int i = selectNum();
                titleName = (i == 0) ? rootName : rootName + "(" + i + ")";
                setTitleName(titleName);
                setMenuSelected(i != 0);
                umeng();
                if (mOnSiftCompleteListener != null) {
                    mOnSiftCompleteListener.dismissPopup(this, filterTerm);
                }
                break;
        }
        v.setSelected(!wasSelected);
    }

    /**
     * 重置控件需要改变值
     */
    private void resetMoreView() {
        // Restyles each recorded label and clears every bean flag; the term keeps its old ids
        // until confirm writes new ones.
        if (decorationViews != null){
            for (TextView decorationView : decorationViews) {
                decorationView.setTextColor(getResources().getColor(R.color.color_666));
                decorationView.setBackgroundResource(R.drawable.sift_more_normal);
            }
            for (SelectBean decoration : decorationList) {
                decoration.textSelect = false;
            }
        }

        if (brandViews != null){
            for (TextView resetView : brandViews) {
                resetView.setTextColor(getResources().getColor(R.color.color_666));
                resetView.setBackgroundResource(R.drawable.sift_more_normal);
            }
            for (SelectBean brand : brandList) {
                brand.textSelect = false;
            }
        }

        if (featureViews != null){
            for (TextView resetView : featureViews) {
                resetView.setTextColor(getResources().getColor(R.color.color_666));
                resetView.setBackgroundResource(R.drawable.sift_more_normal);
            }
            for (SelectBean feature : featureList) {
                feature.textSelect = false;
            }
        }
    }

    /**
     * Removes the three keys in place and returns the same map; null passes through unchanged.
     */
    private Map<String, Object> resetMoreData(Map<String, Object> old) {
        if (old != null) {
            old.remove("feature_id");
            old.remove("decoration_id");
            old.remove("brand_id");
        }
        return old;
    }

    /**
     * 计算有选中项的分类数量
     */
    private int selectNum() {
        // The result ranges from 0 to 3, one for each group that has at least one selected bean.
        int num = 0;
        if (decorationList != null && !decorationList.isEmpty()) {
            boolean selected = false;
            for (SelectBean decoration : decorationList) {
                if (decoration.textSelect) {
                    selected = true;
                    break;
                }
            }
            if (selected) {
                num += 1;
            }
        }
        if (brandList != null && !brandList.isEmpty()) {
            boolean selected = false;
            for (SelectBean brand : brandList) {
                if (brand.textSelect) {
                    selected = true;
                    break;
                }
            }
            if (selected) {
                num += 1;
            }
        }
        if (featureList != null && !featureList.isEmpty()) {
            boolean selected = false;
            for (SelectBean feature : featureList) {
                if (feature.textSelect) {
                    selected = true;
                    break;
                }
            }
            if (selected) {
                num += 1;
            }
        }
        return num;
    }

    /**
     * Applies the term, then notifies the listener directly without the popup being confirmed.
     */
    public void setFilterTermForRefresh(Map<String, Object> term) {
        setFilterTerm(term);
        if (mOnSiftCompleteListener != null) {
            mOnSiftCompleteListener.dismissPopup(this, term);
        }
    }

    /**
     * @desc 城市切换 所有数据需要重新回到原始状态 城市切换的回调
     */
    public void cityChangeResetMore() {
        try {
            // The keys are removed from the shared map itself, so the listener receives a term
            // without any "more" filters.
            filterTerm = resetMoreData(filterTerm);
            setFilterTermForRefresh(filterTerm);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * 装饰
     */
    public static List<SelectBean> newDecoration() {
        // Fixed decoration options with ids "1" to "5"; new objects on each call, so every flag
        // starts false.
        List<SelectBean> decoration = new ArrayList<>();
        SelectBean selectBean1 = new SelectBean("1", "豪华装修");
        SelectBean selectBean2 = new SelectBean("2", "精装修");
        SelectBean selectBean3 = new SelectBean("3", "中等装修");
        SelectBean selectBean4 = new SelectBean("4", "简单装修");
        SelectBean selectBean5 = new SelectBean("5", "毛胚");
        decoration.add(selectBean1);
        decoration.add(selectBean2);
        decoration.add(selectBean3);
        decoration.add(selectBean4);
        decoration.add(selectBean5);
        return decoration;
    }

    private void umeng() {
        Map<String, String> map = new HashMap<>();
        HzCityInfo hzCityInfo = ConfigManager.getConfigManager().getCityInfo();
        map.put("cityId", hzCityInfo.id);
        // Copies only the three id keys present in the term, alongside the city id and house type.
        for (String s : filterTerm.keySet()) {
            if (s.equals("decoration_id") || s.equals("brand_id") || s.equals("feature_id")) {
                if (filterTerm.containsKey(s)) {
                    map.put(s, (String) filterTerm.get(s));
                }
            }
        }
        map.put("type", String.valueOf(houseType.getValue()));
        MobclickAgent.onEvent(getContext(), "20013", map);
    }
}
