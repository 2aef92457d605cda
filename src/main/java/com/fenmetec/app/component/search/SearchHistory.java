/*
 * Custom view showing two groups of tappable labels in FlowLayouts, one for recent searches and
 * one for ranked searches, plus a clear button. initView inflates search_history into this view
 * and then binds the @InjectView fields, so those fields can be used once construction finishes.
 * setSearchHistoryData stores the listener, wires the clear button and rebuilds both label groups.
 * Each label reports its own list position to the listener through OnSearchHistoryListener.
 */
package com.fenmetec.app.component.search;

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
import com.fenmetec.app.model.v2.SearchBean;
import com.fenmetec.corelibrary.tools.injector.InjectView;
import com.fenmetec.corelibrary.tools.injector.InjectorView;
import com.fenmetec.corelibrary.utils.ScreenUtil;
import com.fenmetec.corelibrary.widget.FlowLayout;

import java.util.List;

public class SearchHistory extends RelativeLayout{
     /**
      * Read by the label click handlers; set in setSearchHistoryData, which runs before any label
      * exists.
      */
     OnSearchHistoryListener mOnSearchHistoryListener;
    @InjectView(R.id.search_clear)
    TextView search_clear;
    @InjectView(R.id.flow_search)
    FlowLayout flow_search;
    @InjectView(R.id.flow_history)
    FlowLayout flow_history;

    /**
     * Parent of the recent-search group; it is hidden when the recent list is null or empty.
     */
    @InjectView(R.id.history)
    RelativeLayout history;

    /**
     * Delegates to the two-argument constructor, so initView runs exactly once.
     */
    public SearchHistory(Context context) {
        this(context,null);
    }

    public SearchHistory(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SearchHistory(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        // Inflated without a parent, so the layout root's own params are replaced by the ones
        // given to addView; the horizontal margin works out to 0.
        RelativeLayout rl = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.search_history, null);
        int marginHorizontal= ScreenUtil.dp2px(0);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(marginHorizontal, 0, marginHorizontal, 0);
        addView(rl, params);
        // Runs after addView so that the ids from search_history are inside this view when the
        // fields are bound.
        InjectorView.get(SearchHistory.this).inject();
    }

    public void setSearchHistoryData(List<SearchBean> rankingList,List<SearchBean> recentlyList,final OnSearchHistoryListener onSearchHistoryListener){
        mOnSearchHistoryListener=onSearchHistoryListener;
        // Uses the argument rather than the field; both refer to the same listener.
        search_clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onSearchHistoryListener.onClearClick(v);
            }
        });
        // A null or empty list hides the whole section without rebuilding it, so labels from an
        // earlier call stay in flow_search but cannot be seen.
        if(null != recentlyList && !recentlyList.isEmpty()) {
            history.setVisibility(VISIBLE);
            newRecentlyLabel(recentlyList);
        }else{
            history.setVisibility(GONE);
        }
        // rankingList must be non-null, because newRankingLabel calls size() on it.
        newRankingLabel(rankingList);
    }

    private void newRecentlyLabel(List<SearchBean> recentlyList){
        // Clearing first makes repeated calls replace the labels instead of appending to them.
        flow_search.removeAllViews();
        int margin=ScreenUtil.dp2px(10);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Right and bottom margins of 10dp space the labels in the flow; one params object is
        // shared by every label.
        params.setMargins(0, 0, margin, margin);
        int textviewPadding=ScreenUtil.dp2px(6);
        int textviewVerticalPadding=ScreenUtil.dp2px(0);
        int index=0;
        if (recentlyList.size()==0) {
            flow_search.setVisibility(View.GONE);
        } else {
            flow_search.setVisibility(View.VISIBLE);
            for (final SearchBean bean : recentlyList) {
                // Final copy of the counter, so each click handler reports its own zero-based
                // position in recentlyList rather than the final count.
                final int currindex=index;
                TextView tv_label=new TextView(getContext());
                tv_label.setText(bean.name);
                // The single-argument setTextSize is in sp, so labels scale with the user's font
                // setting.
                tv_label.setTextSize(12);
                tv_label.setPadding(textviewPadding, textviewVerticalPadding, textviewPadding, textviewVerticalPadding);
                tv_label.setTextColor(getResources().getColor(R.color.color_666));
                tv_label.setHeight(ScreenUtil.dp2px(24));
                tv_label.setGravity(Gravity.CENTER);
                tv_label.setBackgroundResource(R.drawable.textbox_recently);
                tv_label.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnSearchHistoryListener.onRecentlyClick(v,currindex);
                    }
                });
                flow_search.addView(tv_label,params);
                index++;
            }
        }
    }

    private void newRankingLabel(List<SearchBean> rankingList){
        flow_history.removeAllViews();
        int marginHorizontal=ScreenUtil.dp2px(10);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, marginHorizontal, marginHorizontal);
        int textviewPadding=ScreenUtil.dp2px(6);
        int textviewVerticalPadding=ScreenUtil.dp2px(0);
        int index=0;
        // An empty ranking list hides only flow_history, not the surrounding section.
        if (rankingList.size()==0) {
            flow_history.setVisibility(View.GONE);
        } else {
            flow_history.setVisibility(View.VISIBLE);
            for (final SearchBean bean : rankingList) {
                final int currindex=index;
                TextView tv_label=new TextView(getContext());
                tv_label.setText(bean.name);
                tv_label.setTextSize(12);
                tv_label.setPadding(textviewPadding, textviewVerticalPadding, textviewPadding, textviewVerticalPadding);
                tv_label.setTextColor(getResources().getColor(R.color.color_666));
                tv_label.setHeight(ScreenUtil.dp2px(24));
                tv_label.setGravity(Gravity.CENTER);
                // Ranking labels differ from recent ones only in this background and in the
                // callback they invoke.
                tv_label.setBackgroundResource(R.drawable.textbox_ranking);
                tv_label.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnSearchHistoryListener.onRankingClick(v,currindex);
                    }
                });
                flow_history.addView(tv_label,params);
                index++;
            }
        }
    }

    /**
     * Positions passed to the callbacks are zero-based indices into the list that was given to
     * setSearchHistoryData.
     */
    public interface OnSearchHistoryListener{
        void onClearClick(View view);
        void onRecentlyClick(View view, int position);
        void onRankingClick(View view,int position);
    }
}
