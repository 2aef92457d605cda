/*
 * Builds the comparison-analysis section: a legend of up to three building names and a RadarView
 * with one five-value series per building. The constructor inflates and attaches the section, sets
 * its title, then calls initView. notifyDataSetRadar reruns initView after swapping in a new list.
 */
package com.fenmetec.app.activity.viewModel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmetec.app.R;
import com.fenmetec.app.activity.CompareActivity;
import com.fenmetec.app.model.AnalyzeBean;
import com.fenmetec.app.weidget.RadarView;
import com.fenmetec.corelibrary.utils.ScreenUtil;
import com.fenmetec.corelibrary.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 雷达图ViewHolder
 */
public class CompareRadar {
    private LinearLayout viewParent;
    private LinearLayout viewContainer;
    private List<AnalyzeBean> index_analyze;
    /**
     * Reused across rebuilds. initView clears and refills it, and the same list object is handed
     * to the RadarView each time.
     */
    private List<float[]> radars = new ArrayList<>();

    public CompareRadar(CompareActivity mActivity, int layoutId, List<AnalyzeBean> index_analyze) {

        viewParent = (LinearLayout) mActivity.findViewById(layoutId);
        this.index_analyze = index_analyze;
        viewContainer = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.compare_layout_radar, null);
        int paddingWidth = ScreenUtil.dp2px(0);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.setMargins(paddingWidth, 0, paddingWidth, 0);
        viewParent.addView(viewContainer, param);
        ((TextView)viewContainer.findViewById(R.id.tv_compareTips)).setText("对比分析解读");
        initView();
    }

    private void initView() {
        LinearLayout[] lls = new LinearLayout[]{(LinearLayout) viewContainer.findViewById(R.id.ll_tips1), (LinearLayout) viewContainer.findViewById(R.id.ll_tips2),
                (LinearLayout) viewContainer.findViewById(R.id.ll_tips3)};
        for (LinearLayout ll : lls) {
            // Every legend row is reset first, to INVISIBLE rather than GONE, so hidden slots keep
            // their space. A shorter list after a rebuild therefore leaves no stale names showing.
            ll.setVisibility(View.INVISIBLE);
        }
        TextView[] tvs = new TextView[]{(TextView) viewContainer.findViewById(R.id.tv_radarBuilding1), (TextView) viewContainer.findViewById(R.id.tv_radarBuilding2),
                (TextView) viewContainer.findViewById(R.id.tv_radarBuilding3)};
        // Only three legend slots exist, so index_analyze must hold at most three entries. Row i
        // shows the building at index i.
        for (int i = 0; i < index_analyze.size(); i++) {
            lls[i].setVisibility(View.VISIBLE);
            AnalyzeBean analyzeBean = index_analyze.get(i);
            tvs[i].setText(StringUtil.initializeString(analyzeBean.building_name));
        }
        RadarView radar = (RadarView) viewContainer.findViewById(R.id.radar);
        radars.clear();
        for (AnalyzeBean analyzeBean : index_analyze) {
            // Each series has the fixed order traffic, business, extra, life, building, one value
            // per axis position.
            float[] radarFloat = new float[]{analyzeBean.traffic_index, analyzeBean.business_index, analyzeBean.extra_index, analyzeBean.life_index,
                    analyzeBean.building_index};
            radars.add(radarFloat);
        }
        radar.setRadarList(radars);
    }

    public void notifyDataSetRadar(List<AnalyzeBean> index_analyze) {
        this.index_analyze = index_analyze;
        initView();
    }


}
