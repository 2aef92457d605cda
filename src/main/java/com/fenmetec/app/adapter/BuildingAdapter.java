/*
 * Binds each BuildingBean in a list to a row of the item_building layout through the shared
 * CommonRecycleAdapter base, which supplies the view holder and calls convert for each row. A row
 * shows the building's picture, loaded through xUtils with the app's common image options, and its
 * name, address and service facilities. It also shows either an area-and-price block or a no-house
 * label, chosen by has_house.
 */
package com.fenmetec.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmetec.app.R;
import com.fenmetec.app.activity.ImageHelper;
import com.fenmetec.app.model.BuildingBean;
import com.fenmetec.corelibrary.base.CommonRecycleAdapter;
import com.fenmetec.corelibrary.utils.StringUtil;

import java.util.List;

import org.xutils.x;

public class BuildingAdapter extends CommonRecycleAdapter<BuildingBean> {

    /**
     * The row layout is fixed here, so callers only supply the context and the list of buildings.
     */
    public BuildingAdapter(Context ctx, List<BuildingBean> lists) {
        super(ctx, lists, R.layout.item_building);
    }

    @Override
    protected void convert(CommonViewHolder vh, final BuildingBean buildingBean, int position) {
        ImageView iv_buildingPic = vh.getView(R.id.iv_buildingPic);
        x.image().bind(iv_buildingPic, buildingBean.picture_url, ImageHelper.getImageOptions());

        TextView tv_buildingName = vh.getView(R.id.tv_buildingName);
        tv_buildingName.setText(StringUtil.initializeString(buildingBean.building_name));

        TextView tv_buildingAddress = vh.getView(R.id.tv_buildingAddress);
        tv_buildingAddress.setText(StringUtil.initializeString(buildingBean.address));

        RelativeLayout rl_areaPrice = vh.getView(R.id.rl_areaPrice);
        TextView tv_noHouse = vh.getView(R.id.tv_noHouse);

        // A has_house of 1 shows the area and price block and hides the no-house label, and 2 does
        // the opposite. Any other value changes neither view's visibility, so the row keeps the
        // visibility it was last bound with.
        if (buildingBean.has_house == 1) {
            rl_areaPrice.setVisibility(View.VISIBLE);
            tv_noHouse.setVisibility(View.GONE);

            TextView tv_buildingArea = vh.getView(R.id.tv_buildingArea);
            tv_buildingArea.setText(StringUtil.initializeString(buildingBean.format_area));

            TextView tv_buildingPrice = vh.getView(R.id.tv_buildingPrice);
            tv_buildingPrice.setText(StringUtil.initializeString(buildingBean.format_price));
        } else if (buildingBean.has_house == 2) {
            rl_areaPrice.setVisibility(View.GONE);
            tv_noHouse.setVisibility(View.VISIBLE);
        }

        TextView tv_buildingTips = vh.getView(R.id.tv_buildingTips);
        tv_buildingTips.setText(StringUtil.initializeString(buildingBean.service_facility));
    }

}
