/*
 * A filter bar with two on/off toggles, one for video and one for panorama. Each click flips that
 * toggle's 0/1 tag, recolours and selects its text, and writes the tag as the string "0" or "1"
 * into the shared filter map under "video" or "panorama". The whole map is then passed to the
 * listener. setFilterTerm attaches the map and restores both toggles from it. Until setFilterTerm
 * gets a non-null map, clicks still toggle the display but nothing is written, and the listener
 * receives null.
 */
package com.fenmetec.app.component.house;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmetec.app.R;
import com.fenmetec.corelibrary.tools.injector.InjectView;
import com.fenmetec.corelibrary.tools.injector.InjectorView;
import com.fenmetec.corelibrary.utils.ScreenUtil;

import java.util.Map;

/**
 * 描述：筛选
 */
public class VRVideoFilter extends LinearLayout {

    public VRVideoFilter(Context context) {
        this(context, null);
    }

    public VRVideoFilter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 带参数的构造方法
     *
     * @param attrs 布局属性
     */
    public VRVideoFilter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Toggle states mirroring the buttons' selected flags: 1 means selected, 0 means not selected.
     */
    int videoTag = 0;
    int panoramaTag = 0;
    SiftContainer.OnSiftSelectListener mOnSiftSelectListener;
    @InjectView(R.id.video_btn)
    TextView videoTextView;
    @InjectView(R.id.panorama_btn)
    TextView panoramaTextView;

    /**
     * 初始化View
     */
    private void initView() {
        // 获取布局View
        View view = LayoutInflater.from(getContext()).inflate(R.layout.vr_video_filter, null);
        // 获取规定的边距px
        int paddingVal = ScreenUtil.dp2px(0);

        // 设置布局
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        // paddingVal comes from 0 dp, so both side margins are zero and the inflated layout fills
        // this view.
        layoutParams.setMargins(paddingVal, 0, paddingVal, 0);

        // The layout must be added before injection and the findViewById calls, since the buttons
        // live inside it.
        addView(view, layoutParams);

        InjectorView.get(this).inject();

        findViewById(R.id.video_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between 0 and 1, so each click reverses the previous state.
                videoTag = videoTag == 0 ? 1 : 0;
                int color = videoTag == 1 ? R.color.color_FF9900 : R.color.color_333;
                videoTextView.setTextColor(getResources().getColor(color));
                videoTextView.setSelected(videoTag == 1);

                // If no map has been attached, the listener still fires, but it receives null.
                if (filterTerm != null)
                    filterTerm.put("video", videoTag + "");
                if (mOnSiftSelectListener != null) {
                    mOnSiftSelectListener.selectData(filterTerm);
                }
            }
        });
        findViewById(R.id.panorama_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                panoramaTag = panoramaTag == 0 ? 1 : 0;
                int color = panoramaTag == 1 ? R.color.color_FF9900 : R.color.color_333;
                panoramaTextView.setTextColor(getResources().getColor(color));
                panoramaTextView.setSelected(panoramaTag == 1);

                if (filterTerm != null)
                    filterTerm.put("panorama", panoramaTag + "");
                if (mOnSiftSelectListener != null) {
                    mOnSiftSelectListener.selectData(filterTerm);
                }
            }
        });

    }

    private Map<String, Object> filterTerm;

    //根据筛选条件恢复选中状态
    public void setFilterTerm(Map<String, Object> filterTerm) {
        this.filterTerm = filterTerm;

        if (filterTerm == null)
            return;

        // The cast requires a String value here; a value of any other type would throw
        // ClassCastException.
        String video = (String) this.filterTerm.get("video");

        // Only the exact string "1" selects; "0", a missing key or any other text leaves the
        // toggle unselected.
        boolean videoSelected = !TextUtils.isEmpty(video) && "1".equals(video);
        findViewById(R.id.video_btn).setSelected(videoSelected);
        int color = videoSelected ? R.color.color_FF9900 : R.color.color_333;
        videoTextView.setTextColor(getResources().getColor(color));
        // Keeping the tag in step with the restored state makes the next click flip from the
        // restored value.
        videoTag = videoSelected ? 1 : 0;

        String panoramatype = (String) this.filterTerm.get("panorama");

        boolean panoramaSelected = !TextUtils.isEmpty(panoramatype) && "1".equals(panoramatype);
        findViewById(R.id.panorama_btn).setSelected(panoramaSelected);
        int panoramaColor = panoramaSelected ? R.color.color_FF9900 : R.color.color_333;
        panoramaTextView.setTextColor(getResources().getColor(panoramaColor));
        panoramaTag = panoramaSelected ? 1 : 0;
    }


    /**
     * Only hides or shows the video button; its tag and any "video" entry in the map are left as
     * they are.
     */
    public void setVideoTag(boolean visible) {
        videoTextView.setVisibility(visible ? VISIBLE : GONE);
    }

    //回调
    public void setOnSiftCompleteListener(SiftContainer.OnSiftSelectListener listener) {
        this.mOnSiftSelectListener = listener;
    }
}
