/*
 * Shows brand cards in a scaling, swipeable pager, or a placeholder image when there are no
 * brands. setBrandData keeps the list in a field and builds the pager. MyOnPageChangeListener
 * reads that same list, so the "more" button shows only while the last card is selected.
 */
package com.fenmetec.app.component.home;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenmetec.app.R;
import com.fenmetec.app.model.v2.Brand;
import com.fenmetec.app.weidget.hzViewPager.cardViewPager.AutoScrollViewPager;
import com.fenmetec.app.weidget.hzViewPager.cardViewPager.MyVpAdapter;
import com.fenmetec.app.weidget.hzViewPager.cardViewPager.ScaleTransformer;
import com.fenmetec.corelibrary.tools.injector.InjectView;
import com.fenmetec.corelibrary.tools.injector.InjectorView;
import com.fenmetec.corelibrary.utils.ScreenUtil;

import java.util.List;

public class BrandView extends LinearLayout {
    @InjectView(R.id.viewPager)
    AutoScrollViewPager viewPager;
    @InjectView(R.id.brandBg)
    ImageView brandBg;
    @InjectView(R.id.brandMore)
    Button brandMore;
    List<Brand> list;

    public BrandView(Context context) {
        this(context, null);
    }

    public BrandView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrandView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.home_brand, null);
        int padding = ScreenUtil.dp2px(0);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(padding, 0, padding, 0);
        addView(linearLayout, params);
        InjectorView.get(this).inject();
    }

    public void setBrandData(List<Brand> list,
                             MyVpAdapter.OnBrandClickListener brandClickListener,
                             OnClickListener onBrandMoreClickListener) {
        // Stored first because onPageSelected compares positions against this list's size.
        this.list = list;
        if (null != list && list.size() > 0) {
            viewPager.setVisibility(VISIBLE);
            brandBg.setVisibility(GONE);

            // A new adapter is built from the list on every call, so the pager shows only the
            // latest data.
            MyVpAdapter adapter = new MyVpAdapter(getContext(), list, brandClickListener);
            viewPager.setAdapter(adapter);
            viewPager.setPageTransformer(false, new ScaleTransformer());
            viewPager.setPageMargin(0);
            // Keeps up to five pages on each side of the current one alive.
            viewPager.setOffscreenPageLimit(5);
            viewPager.addOnPageChangeListener(new MyOnPageChangeListener());
            viewPager.setCurrentItem(0, true);//默认判断第一个

            brandMore.setOnClickListener(onBrandMoreClickListener);
            // A single brand is already the last page, so the button shows at once. With more
            // brands it stays hidden until onPageSelected reaches the last index.
            if (list.size() == 1) {
                brandMore.setVisibility(VISIBLE);
            } else {
                brandMore.setVisibility(GONE);
            }
        } else {
            // A null or empty list hides the pager and the button and shows the placeholder
            // background instead.
            brandMore.setVisibility(GONE);
            viewPager.setVisibility(GONE);
            brandBg.setVisibility(VISIBLE);
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Example: with 4 brands, selecting position 3 shows the button, and swiping back to 2
            // hides it again.
            if (position == list.size() - 1) {
                brandMore.setVisibility(VISIBLE);
            } else {
                brandMore.setVisibility(GONE);
            }
        }

        private void setUnfocused() {
        }

    }
}
