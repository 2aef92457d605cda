/*
 * Drives MainActivity's city header through its data binding. The constructor places the city view
 * below the status bar and sends taps on both the select-city checkbox and the city container to
 * one OnCityViewClickListener. refreshContentView shows a given HzCityInfo: it looks up the city
 * image by drawable name, sets the name text in bold, and binds that city info together with the
 * current ConfigInfo into the layout. setCheckBoxChecked lets callers set the checkbox state.
 */
package com.fenmetec.app.presenter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.RelativeLayout;

import com.fenmetec.app.MainActivity;
import com.fenmetec.app.R;
import com.fenmetec.app.activity.ConfigManager;
import com.fenmetec.app.model.ConfigInfo;
import com.fenmetec.corelibrary.base.HzCityInfo;
import com.fenmetec.corelibrary.utils.ScreenUtil;

import java.lang.reflect.Field;

public class MainViewCity {

    private MainActivity mActivity;
    private Context context;
    OnCityViewClickListener mOnCityViewClickListener;
    public MainViewCity(Context context, OnCityViewClickListener mOnCityViewClickListener) {
        this.context = context;
        // The cast requires the given context to be a MainActivity; any other Context throws
        // ClassCastException, and every later call works through that activity's binding.
        mActivity = (MainActivity) context;
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The view sits status bar height plus 11 dp from the top and 26 dp from the left.
        layout.topMargin = ScreenUtil.getStatusBarHeight() + ScreenUtil.dp2px(11);
        layout.leftMargin = ScreenUtil.dp2px(26);
        mActivity.binding.rlCityView.setLayoutParams(layout);
        this.mOnCityViewClickListener = mOnCityViewClickListener;
        // The checkbox and the container both call the same listener, so a tap on either behaves
        // the same.
        mActivity.binding.cbSelectCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnCityViewClickListener.onClick();
            }
        });
        mActivity.binding.rlCityContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnCityViewClickListener.onClick();
            }
        });
    }

    public void refreshContentView(HzCityInfo hzCityInfo) {
        // Resolve the city image resource by its drawable name
        try {
            Class mclass = R.drawable.class;
            // getField finds a public static field of R.drawable named by hzCityInfo.image, and
            // getInt reads its value, ignoring the argument for a static field. If the name does
            // not exist, the catch leaves the image as it was and the rest of the refresh still
            // runs.
            Field field = mclass.getField(hzCityInfo.image);
            int resId = field.getInt(field.getName());
            mActivity.binding.ivCityImage.setImageResource(resId);
        } catch (Exception e) {

        }
        Typeface boldface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
        mActivity.binding.tvCityName.setTypeface(boldface);
        mActivity.binding.setHzCityInfo(hzCityInfo);
        // ConfigInfo is read from ConfigManager on each refresh, so the binding shows whatever
        // config the manager holds at that moment.
        ConfigInfo configInfo = ConfigManager.getConfigManager().getConfigInfo();
        mActivity.binding.setConfigInfo(configInfo);
    }

    /**
     * Single callback fired by a tap on either the checkbox or the city container.
     */
    public interface OnCityViewClickListener{
        public void onClick();
    }

    public void setCheckBoxChecked(boolean check){
        mActivity.binding.cbSelectCity.setChecked(check);
    }

}
