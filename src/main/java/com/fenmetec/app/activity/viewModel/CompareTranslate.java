/*
 * Builds the collapsible traffic section of the comparison screen. The constructor inflates
 * compare_layout_translate, appends it to the parent found by layoutId and passes it to init. init
 * fills a ListView through TranslateAdapter, starts the body collapsed, and wires the checkbox and
 * title row to a shared isChecked flag. Opening the body scrolls the outer ScrollView to the
 * section's parent. notifyDataSetTranslate copies new data into the existing list and rebinds.
 */
package com.fenmetec.app.activity.viewModel;

import android.content.Context;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenmetec.app.R;
import com.fenmetec.app.activity.CompareActivity;
import com.fenmetec.app.model.TrafficInfo;
import com.fenmetec.corelibrary.tools.adapter.CommonAdapter;
import com.fenmetec.corelibrary.tools.adapter.CommonViewHolder;
import com.fenmetec.corelibrary.tools.analyse.ClickAgent;
import com.fenmetec.corelibrary.utils.ScreenUtil;
import com.fenmetec.corelibrary.utils.StringUtil;

import java.util.List;

/**
 * 交通出行的并列ViewHolder
 */

public class CompareTranslate {

    /**
     * Open state of the traffic body. Both click listeners flip it, so either control can close
     * what the other opened.
     */
    private boolean isChecked = false;
    private CompareActivity mActivity;
    /**
     * This list object is handed to the adapter, and later updates change its contents rather than
     * replacing it.
     */
    private List<TrafficInfo> trafficList;
    protected ScrollView sv_compare;
    ListView lv_translate;
    private TranslateAdapter mAdapter;

    private LinearLayout viewParent;

    public CompareTranslate(CompareActivity mActivity, int layoutId, List<TrafficInfo> trafficList, ScrollView sv_compare) {
        this.mActivity = mActivity;
        this.trafficList = trafficList;
        this.sv_compare = sv_compare;
        viewParent = (LinearLayout) mActivity.findViewById(layoutId);
        LinearLayout view = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.compare_layout_translate, null);
        // The margins are zero pixels, so the section fills the parent's width.
        int paddingWidth = ScreenUtil.dp2px(0);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.setMargins(paddingWidth, 0, paddingWidth, 0);
        viewParent.addView(view, param);
        init(view);
    }

    /**
     * The rows are copied into the list the adapter was built over, so that adapter sees them
     * before binderAdapter runs.
     */
    public void notifyDataSetTranslate(List<TrafficInfo> trafficList) {
        this.trafficList.clear();
        this.trafficList.addAll(trafficList);
        binderAdapter();
    }


    private void init(final LinearLayout view) {
        ((TextView) view.findViewById(R.id.tv_compareTips)).setText("交通出行");
        final LinearLayout ll_compareTranslate = (LinearLayout) view.findViewById(R.id.ll_compareTranslate);
        // The ListView, checkbox and title row are looked up from viewParent, whose findViewById
        // returns the first match among all its descendants. The tips text and the body come from
        // the inflated view.
        lv_translate = (ListView) viewParent.findViewById(R.id.lv_translate);
        binderAdapter();
        // The body is hidden after the adapter is bound, so the section opens collapsed, matching
        // isChecked starting as false.
        ll_compareTranslate.setVisibility(View.GONE);
        final CheckBox btn_compareSwitch=(CheckBox)viewParent.findViewById(R.id.cb_compareSwitch);
        btn_compareSwitch.setVisibility(View.VISIBLE);
        // The CheckBox flips its own checked state on click, so this listener only updates the
        // flag and the body.
        btn_compareSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickAgent.getInstance().setCustomClick("comparison_traffic");
                if (isChecked) {
                    isChecked = false;
                    ll_compareTranslate.setVisibility(View.GONE);                   
                } else {
                    isChecked = true;
                    ll_compareTranslate.setVisibility(View.VISIBLE);
                    scrollCurrentViewTop();
                }

            }
        });
        // Clicks on the title row do not reach the CheckBox, so this listener also sets its
        // checked state to keep it matching isChecked.
        viewParent.findViewById(R.id.ll_compareTipTitle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickAgent.getInstance().setCustomClick("comparison_traffic");
                if (isChecked) {
                    isChecked = false;
                    ll_compareTranslate.setVisibility(View.GONE);
                    btn_compareSwitch.setChecked(false);
                } else {
                    isChecked = true;
                    ll_compareTranslate.setVisibility(View.VISIBLE);
                    btn_compareSwitch.setChecked(true);
                    scrollCurrentViewTop();
                }
            }
        });
    }

    /**
     * Posting defers the scroll until the click handling has finished. The target is viewParent's
     * top within its own parent.
     */
    private void scrollCurrentViewTop() {
        sv_compare.post(new Runnable() {
            @Override
            public void run() {
                Rect viewRect = new Rect();
                viewParent.getGlobalVisibleRect(viewRect);                
                sv_compare.smoothScrollTo(0, viewParent.getTop());
            }
        });
    }

    private void binderAdapter() {
        // When mAdapter is null, a new TranslateAdapter is set over trafficList and the ListView's
        // height is recomputed from its rows. Otherwise the adapter is only told that the data
        // changed.
        if (mAdapter == null) {
            lv_translate.setAdapter(new TranslateAdapter(mActivity, trafficList));
            ScreenUtil.setListViewHeightBasedOnChildren(lv_translate);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }


    class TranslateAdapter extends CommonAdapter<TrafficInfo> {

        /**
         * Rows are inflated from item_compare_translate. The raw List is passed straight to
         * CommonAdapter.
         */
        public TranslateAdapter(Context ctx, List lists) {
            super(ctx, lists, R.layout.item_compare_translate);
        }

        @Override
        protected void convert(final CommonViewHolder vh, final TrafficInfo item, final int position, ViewGroup parent) {

            TextView tv_buildingName = (TextView) vh.getView(R.id.tv_buildingName);
            tv_buildingName.setText(StringUtil.initializeString(item.building_name));
            TextView tv_subway = (TextView) vh.getView(R.id.tv_subway);
            // The layout is "<time>min\n<stop>", for example "12min\nA": time 0..2, "min" 2..5,
            // newline and stop 5..7. split2 adds 3 for "min", and split3 adds 1 more for the
            // newline, so the stop span reaches the end. A null subway_time or subway_stop throws
            // here.
            String string = item.subway_time + "min" + "\n" + item.subway_stop;
            SpannableString msp = new SpannableString(string);
            int split1 = item.subway_time.length();
            int split2 = split1 + 3;
            int split3 = split2 + 1 + item.subway_stop.length();
            // The true flag makes the sizes dp: the time is 25dp and "min" 17dp, both in
            // color_02AAF5, then the stop is 10dp in per_text_color.
            msp.setSpan(new AbsoluteSizeSpan(25, true), 0, split1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            msp.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.color_02AAF5)), 0, split1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            msp.setSpan(new AbsoluteSizeSpan(17, true), split1, split2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            msp.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.color_02AAF5)), split1, split2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            msp.setSpan(new AbsoluteSizeSpan(10, true), split2, split3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            msp.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.per_text_color)), split2, split3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_subway.setText(msp);

            // The bus text uses the same layout and offsets as the subway text, with color_61D125
            // for the time and "min". A null bus_time or bus_stop throws at the length calls
            // below.
            String stringBus = item.bus_time + "min" + "\n" + item.bus_stop;
            SpannableString mspBus = new SpannableString(stringBus);
            // For bus_time "8" and bus_stop "XY" the text is "8min\nXY", with busSplit1 = 1,
            // busSplit2 = 4 and busSplit3 = 4 + 1 + 2 = 7, the full length.
            int busSplit1 = item.bus_time.length();
            int busSplit2 = busSplit1 + 3;
            int busSplit3 = busSplit2 + 1 + item.bus_stop.length();
            mspBus.setSpan(new AbsoluteSizeSpan(25, true), 0, busSplit1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mspBus.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.color_61D125)), 0, busSplit1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mspBus.setSpan(new AbsoluteSizeSpan(17, true), busSplit1, busSplit2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mspBus.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.color_61D125)), busSplit1, busSplit2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mspBus.setSpan(new AbsoluteSizeSpan(10, true), busSplit2, busSplit3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mspBus.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.per_text_color)), busSplit2, busSplit3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            TextView tv_bus = (TextView) vh.getView(R.id.tv_bus);
            // Wrapping mspBus in a new SpannableString copies its text and spans, so the TextView
            // gets the same styling.
            SpannableString busInfo = new SpannableString(mspBus);
            tv_bus.setText(busInfo);

        }
    }


}
