/*
 * Shows a fixed-height image carousel with a phone button on the home page. The constructor
 * inflates the layout, fills the @InjectView fields and reads the showTip attribute. setBannerData
 * then configures and starts the carousel from a list of image URL strings. FrescoImageLoader is
 * the bridge the carousel uses to create each page's image view and load its image, and HotView
 * reuses it with a corner radius.
 */
package com.fenmetec.app.component.home;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fenmetec.app.R;
import com.fenmetec.corelibrary.tools.injector.InjectView;
import com.fenmetec.corelibrary.tools.injector.InjectorView;
import com.fenmetec.corelibrary.utils.Envi;
import com.fenmetec.corelibrary.utils.ScreenUtil;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.List;

public class BannerView extends RelativeLayout {
    @InjectView(R.id.banner)
    Banner banner;
    @InjectView(R.id.phone)
    TextView phone;
    boolean showTip = false;

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.home_banner, null);
        int padding = ScreenUtil.dp2px(0);
        // The inflated layout is forced to full width and a fixed 175dp height, whatever the
        // layout file declares.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(175));
        params.setMargins(padding, 0, padding, 0);
        addView(view, params);
        // Runs after addView, so the views named by the @InjectView ids are already inside this
        // view.
        InjectorView.get(this).inject();

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HomeBanner);
        showTip = typedArray.getBoolean(R.styleable.HomeBanner_showTip, false);

        // The TypedArray must be recycled once read; showTip falls back to false when the
        // attribute is not set.
        typedArray.recycle();
    }

    public void setBannerData(List<?> list,
                              OnBannerListener onBannerListener,
                              OnClickListener onPhoneClickListener) {
        banner.setVisibility(VISIBLE);

        // With a null or empty list the carousel stays visible but is never configured or started;
        // the phone listener below is still set.
        if (null != list && list.size() > 0) {
            banner.setBannerStyle(1);
            banner.setImageLoader(new FrescoImageLoader(0));
            banner.setImages(list);
            banner.setBannerAnimation(Transformer.Default);
            // Auto-play is off here, unlike HotView's ad carousel, which uses the same delay with
            // auto-play on.
            banner.isAutoPlay(false);
            banner.setDelayTime(1500);
            banner.setIndicatorGravity(6);
            banner.setOnBannerListener(onBannerListener);
            banner.start();
        }

        phone.setOnClickListener(onPhoneClickListener);
    }

    /**
     * The radius is in dp and is converted to pixels for each created view; 0 gives square
     * corners.
     */
    static class FrescoImageLoader extends ImageLoader {
        int radius;

        public FrescoImageLoader(int radius) {
            this.radius = radius;
        }

        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            // Each image entry must be a String URL; any other type fails the cast.
            imageView.setImageURI(Uri.parse((String) path));
        }

        @Override
        public ImageView createImageView(Context context) {
            SimpleDraweeView simpleDraweeView = new SimpleDraweeView(context);
            RoundingParams params = new RoundingParams();
            params.setCornersRadius(ScreenUtil.dp2px(radius));

            // The hierarchy is built from the application context's resources, not the context
            // passed in, and then given the rounding params.
            GenericDraweeHierarchy ghr = new GenericDraweeHierarchyBuilder(Envi.appContext.getResources())
                    .build();
            ghr.setRoundingParams(params);
            simpleDraweeView.setHierarchy(ghr);
            return simpleDraweeView;
        }
    }
}
