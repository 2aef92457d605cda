/*
 * Binds HouseBean rows to the item_house_match layout through the shared CommonRecycleAdapter
 * base, which supplies the view holder and calls convert for each row. Each row shows the house
 * picture, loaded through xUtils with the app's common image options, along with the day price,
 * the month price in full-width brackets, the area and an optional badge. It has no card row and
 * no comparison toggle.
 */
package com.fenmetec.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmetec.app.R;
import com.fenmetec.app.activity.ImageHelper;
import com.fenmetec.app.model.HouseBean;
import com.fenmetec.corelibrary.base.CommonRecycleAdapter;
import com.fenmetec.corelibrary.utils.StringUtil;

import java.util.List;

import org.xutils.x;

public class HouseMatchAdapter extends CommonRecycleAdapter<HouseBean> {

    public HouseMatchAdapter(Context ctx, List<HouseBean> lists) {
        super(ctx, lists, R.layout.item_house_match);
    }

    @Override
    protected void convert(CommonViewHolder vh, final HouseBean houseBean, int position) {
        ImageView iv_houseImage = vh.getView(R.id.iv_houseImage);
        x.image().bind(iv_houseImage, houseBean.picture_url, ImageHelper.getImageOptions());

        TextView tv_priceDay = vh.getView(R.id.tv_priceDay);
        tv_priceDay.setText(StringUtil.initializeString(houseBean.day_price));

        TextView tv_priceMonth = vh.getView(R.id.tv_priceMonth);
        // The month price is wrapped in full-width brackets, so a month price of 3000 displays as
        // （3000）.
        tv_priceMonth.setText("（" + StringUtil.initializeString(houseBean.month_price) + "）");

        TextView tv_area = vh.getView(R.id.tv_areaFormat);
        tv_area.setText(StringUtil.initializeString(houseBean.area));

        ImageView iv_houseTag = vh.getView(R.id.iv_houseTag);
        int tag = houseBean.top_tag;
        // top_tag 1 shows the brand badge, 2 shows the private badge, and any other value hides
        // it. Every branch sets visibility, so a recycled row does not keep an old badge.
        if (tag == 1) {
            iv_houseTag.setVisibility(View.VISIBLE);
            iv_houseTag.setImageResource(R.drawable.tag_icon_brand);
        } else if (tag == 2) {
            iv_houseTag.setVisibility(View.VISIBLE);
            iv_houseTag.setImageResource(R.drawable.tag_icon_private);
        } else {
            iv_houseTag.setVisibility(View.GONE);
        }
    }

}
