/*
 * Builds MainActivity's city-picker grid and handles choosing a city. The constructor sizes the
 * grid to fit every city at three per row, attaches a CityAdapter, and pre-selects the entry whose
 * name matches ConfigManager's current city. CityAdapter draws each city's name and icon and swaps
 * in the selected icon at the highlighted position. A tap highlights the city, makes sure its
 * local tables exist, updates the previous-city record, and, when a local config exists, requests
 * that city's network config. Only a successful response reaches the OnCityTitleItemClickListener,
 * and onFinished dismisses the loading dialog.
 */
package com.fenmetec.app.presenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmetec.app.MainActivity;
import com.fenmetec.app.R;
import com.fenmetec.app.activity.ConfigHelper;
import com.fenmetec.app.activity.ConfigManager;
import com.fenmetec.app.db.DBManager;
import com.fenmetec.app.db.LocalConfigDao;
import com.fenmetec.corelibrary.base.CommonAdapter;
import com.fenmetec.corelibrary.base.CommonViewHolder;
import com.fenmetec.corelibrary.base.HzCityInfo;
import com.fenmetec.corelibrary.network.NetRequest;
import com.fenmetec.corelibrary.utils.Post;
import com.fenmetec.corelibrary.utils.ScreenUtil;
import com.fenmetec.corelibrary.widget.dialog.LoadingDialog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;

public class MainViewGrid {

    /**
     * Called with the tapped grid position once that city's config request succeeds.
     */
    public interface OnCityTitleItemClickListener {
        public void onItemClick(final int position);
    }

    OnCityTitleItemClickListener mOnCityTitleItemClickListener;
    CityAdapter cityAdapter;
    LoadingDialog loadDialog;
    MainActivity mActivity;
    /**
     * Positions from grid clicks index directly into this list, and the adapter was built from the
     * same list, so the two must stay in step.
     */
    List<HzCityInfo> cityInfoList;

    public MainViewGrid(Context context, List<HzCityInfo> cityInfoList, OnCityTitleItemClickListener mOnCityTitleItemClickListener) {
        this.mOnCityTitleItemClickListener = mOnCityTitleItemClickListener;
        mActivity = (MainActivity) context;
        this.cityInfoList = cityInfoList;
        loadDialog = new LoadingDialog(mActivity);
        // Three cities per row; the grid height covers all rows
        int size = cityInfoList.size();
        int fullRows = size / 3;
        int remainder = size % 3;
        // Rows round up, for example 7 cities give 2 full rows with remainder 1, so count is 3.
        int count = remainder != 0 ? fullRows + 1 : fullRows;
        // Height is 80 dp per row plus one status bar height, for example 240 dp plus the bar for
        // three rows; the same bar height is used as the top margin.
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(80) * count + ScreenUtil.getStatusBarHeight());
        layout.topMargin = ScreenUtil.getStatusBarHeight();
        mActivity.binding.gvCity.setLayoutParams(layout);
        cityAdapter = new CityAdapter(context, cityInfoList);
        mActivity.binding.gvCity.setAdapter(cityAdapter);
        mActivity.binding.gvCity.setOnItemClickListener(new MyItemClickListener());
        HzCityInfo currentCityInfo = ConfigManager.getConfigManager().getCityInfo();
        int i=0;
        // Matching is by name, and the loop stops at the first match; if no name matches, no cell
        // is highlighted. currentCityInfo.name is read on the first comparison, so a null current
        // city fails as soon as the list has an entry.
        for(HzCityInfo cityInfo:cityInfoList){
            if (cityInfo.name.equals(currentCityInfo.name)) {
                cityAdapter.setSelected(i);
                break;
            }
            i++;
        }
    }


    class CityAdapter extends CommonAdapter<HzCityInfo> {
        /**
         * Highlighted position; -1 means no cell is highlighted, since no real position equals it.
         */
        int position = -1;

        public CityAdapter(Context ctx, List lists) {
            super(ctx, lists, R.layout.item_grid_city);
        }

        /**
         * Each cell first gets its normal icon, and only the cell at the highlighted position then
         * gets iconSelected instead. If a drawable name is not a field of R.drawable, the catch
         * leaves that icon as it was set before.
         */
        @Override
        protected void convert(CommonViewHolder mHolder, HzCityInfo item, int position, ViewGroup parent) {
            ImageView iv_cityIcon = (ImageView) mHolder.getView(R.id.iv_cityIcon);
            TextView iv_cityName = (TextView) mHolder.getView(R.id.iv_cityName);
            iv_cityName.setText(item.name);
            try {
                Class mclass = R.drawable.class;
                Field field = mclass.getField(item.iconDrawable);
                int resId = field.getInt(field.getName());
                iv_cityIcon.setImageResource(resId);
            } catch (Exception e) {

            }
            if (this.position == position) {
                try {
                    Class mclass = R.drawable.class;
                    Field field = mclass.getField(item.iconSelected);
                    int resId = field.getInt(field.getName());
                    iv_cityIcon.setImageResource(resId);
                } catch (Exception e) {

                }
            }
        }

        /**
         * Storing the position and calling notifyDataSetChanged redraws the cells, so convert
         * moves the selected icon to the new position.
         */
        public void setSelected(int position) {
            this.position = position;
            this.notifyDataSetChanged();

        }

    }


    class MyItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // The highlight moves at once, before any table or network work, so the grid shows the
            // tap even if the config request later fails.
            cityAdapter.setSelected(position);
            final HzCityInfo cityInfo = cityInfoList.get(position);
            final LocalConfigDao localConfigDao = new LocalConfigDao(mActivity);
            // A city's match table is created only when it does not exist yet. city_name is
            // written into hz_config_base only when that creation reports success, so a city that
            // already has a table keeps its stored name.
            if (!DBManager.cityMatchTableExists(cityInfo.id)) {
                boolean result = DBManager.initCurrentCityTable(cityInfo.id);
                if (result) {
                    Map<String, String> mapValue = new HashMap<String, String>();
                    mapValue.put("city_name", cityInfo.name);
                    localConfigDao.update(mapValue, cityInfo.id, "hz_config_base");
                }
            }
            // Runs on every tap, whether or not the city is new; getPreviousCityInfo is called
            // only when this update returns true.
            boolean resultUpdate = DBManager.updatePreviousTable(cityInfo);
            if (resultUpdate) {
                DBManager.getPreviousCityInfo();
            }
            // netConfig runs only when queryAll returns a Post for this city id; with null, the
            // tap ends with the highlight changed and no listener call.
            Post mPost = localConfigDao.queryAll(cityInfo.id);
            if (mPost != null) {
                netConfig(cityInfo.id, position);
            }
        }
    }

    /**
     * The final position is captured by the callback, so the listener receives the tapped index
     * once the request succeeds.
     */
    private void netConfig(String city_id, final int position) {
        ConfigHelper.netConfig(city_id, new NetRequest.NetRequestCallBack() {
            @Override
            public void onSuccess(String result) {
                if (mOnCityTitleItemClickListener != null) {
                    mOnCityTitleItemClickListener.onItemClick(position);
                }
            }

            // onError, onCancelled and onNetMsg do nothing, so after a failed request the grid
            // keeps the new highlight and the listener is not called.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                loadDialog.dismissDialog();
            }

            @Override
            public void onNetMsg(String syscode, String message) {
            }
        });
    }
}
