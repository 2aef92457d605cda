/*
 * Builds the home page's hot section: a flow of district labels, a flow of recommended business
 * cards and an auto-playing ad carousel. setHotData stores the caller's listener in a field,
 * rebuilds both flows from scratch, then shows the carousel only when ads exist. Each label and
 * card captures its list index. Their click handlers read the stored listener when tapped, so
 * every click reports its position back through the one OnHotStreetClickListener.
 */
package com.fenmetec.app.component.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenmetec.app.R;
import com.fenmetec.app.model.v2.HotArea;
import com.fenmetec.app.model.v2.HotBusiness;
import com.fenmetec.app.model.v2.MainAdv;
import com.fenmetec.corelibrary.tools.injector.InjectView;
import com.fenmetec.corelibrary.tools.injector.InjectorView;
import com.fenmetec.corelibrary.utils.ScreenUtil;
import com.fenmetec.corelibrary.widget.FlowLayout;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

public class HotView extends LinearLayout {

    @InjectView(R.id.district)
    FlowLayout district;
    @InjectView(R.id.recommendDis)
    FlowLayout recommendDis;
    @InjectView(R.id.adv)
    Banner banner;
    @InjectView(R.id.adv_layout)
    LinearLayout advLayout;
    OnHotStreetClickListener onHotStreetClickListener;

    public HotView(Context context) {
        this(context, null);
    }

    public HotView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.home_hot, null);
        int padding = ScreenUtil.dp2px(0);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(padding, 0, padding, 0);
        addView(linearLayout, params);
        InjectorView.get(this).inject();
    }

    /**
     * onClick reports a district label index, onRecommendClick a business card index, and
     * onAdvClick a carousel page index.
     */
    public interface OnHotStreetClickListener {
        void onClick(View view, int position);

        void onRecommendClick(View view, int position);

        void onAdvClick(int position);
    }

    public void setHotData(List<HotArea> districtList,
                           List<HotBusiness> business,
                           List<MainAdv> main_advs,
                           final OnHotStreetClickListener onHotStreetClickListener) {
        // Must be set before the click handlers created below can fire, since they read this
        // field, not the parameter.
        this.onHotStreetClickListener = onHotStreetClickListener;
        newLabel(districtList);
        newBusiness(business);

        // The label and business flows are already rebuilt at this point; only the ad block is
        // hidden and skipped when there are no ads.
        if (null == main_advs || main_advs.isEmpty()) {
            advLayout.setVisibility(GONE);
            return;
        }

        advLayout.setVisibility(VISIBLE);
        final List<String> advs = new ArrayList<>();
        if (null != main_advs) {
            for (MainAdv adv : main_advs) {
                // Only each ad's url is handed to the carousel, which loads it as an image; click
                // positions map back to main_advs by index.
                advs.add(adv.url);
            }
        }
        setAdvData(advs, new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                onHotStreetClickListener.onAdvClick(position);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }


    private void newLabel(List<HotArea> mList) {

        // Clears labels from a previous call so repeated calls don't stack them.
        district.removeAllViews();
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int right = ScreenUtil.dp2px(10);
        int bottom = ScreenUtil.dp2px(10);
        lp.setMargins(0, 0, right, bottom);
        // Five labels fit across the screen after 60dp of spacing. On a 1080px screen where 60dp
        // is 180px, each label is (1080 - 180) / 5 = 180px wide.
        int size = (ScreenUtil.getScreenWidth() - ScreenUtil.dp2px(60)) / 5;
        if (mList.size() == 0) {
            district.setVisibility(GONE);
        } else {
            district.setVisibility(VISIBLE);
            int i = 0;
            for (HotArea temp : mList) {

                // Stops after ten labels, indexes 0 to 9; further districts are not shown.
                if (i > 9) return;

                TextView button = new TextView(getContext());
                button.setText(temp.name);
                button.setTextSize(12);
                button.setTextColor(getResources().getColor(R.color.color_666));
                button.setWidth(size);
                button.setHeight(ScreenUtil.dp2px(24));
                button.setGravity(Gravity.CENTER);
                button.setBackgroundResource(R.drawable.textbox_ranking);

                // The click handler needs a final copy of the index; it reports the label's
                // position in mList.
                final int finalI = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onHotStreetClickListener.onClick(v, finalI);
                    }
                });
                district.addView(button, lp);
                i++;
            }
        }
    }


    private void newBusiness(List<HotBusiness> mList) {

        recommendDis.removeAllViews();
        int screenWidth = ScreenUtil.getScreenWidth();
        int gap = ScreenUtil.dp2px(40);
        // Three cards fit per row after 40dp of spacing. With 40dp at 120px on a 1080px screen,
        // each card is (1080 - 120) / 3 = 320px wide and 72dp high.
        int width = (screenWidth - gap) / 3;
        LayoutParams lp = new LayoutParams(width, ScreenUtil.dp2px(72));
        int right = ScreenUtil.dp2px(10);
        int bottom = ScreenUtil.dp2px(10);
        lp.setMargins(0, 0, right, bottom);
        // Unlike the label flow, every business in the list gets a card, with no limit.
        if (mList.size() == 0) {
            recommendDis.setVisibility(GONE);
        } else {
            recommendDis.setVisibility(VISIBLE);
            int i = 0;
            for (HotBusiness item : mList) {
                // A fresh card layout is inflated for each item; the shared lp gives every card
                // the same size and margins.
                RelativeLayout root = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.recommend_image, null);
                SimpleDraweeView imageView = (SimpleDraweeView) root.findViewById(R.id.business_dis_image);
                imageView.setImageURI(item.url);
                TextView textView = (TextView) root.findViewById(R.id.business_name);
                textView.setText(item.name);
                final int finalI = i;
                root.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onHotStreetClickListener.onRecommendClick(v, finalI);
                    }
                });

                recommendDis.addView(root, lp);
                i++;
            }
        }
    }

    public void setAdvData(List<?> list, OnBannerListener onBannerListener) {
        // Shown even when the list is empty, but then nothing is configured or started.
        banner.setVisibility(VISIBLE);
        if (null != list && list.size() > 0) {
            banner.setBannerStyle(1);
            // Rounds each ad image's corners by 8dp and auto-plays, unlike BannerView's square,
            // manual carousel.
            banner.setImageLoader(new BannerView.FrescoImageLoader(8));
            banner.setImages(list);
            banner.setBannerAnimation(Transformer.Default);
            banner.isAutoPlay(true);
            banner.setDelayTime(1500);
            banner.setIndicatorGravity(6);
            banner.setOnBannerListener(onBannerListener);
            banner.start();
        }

    }


}
