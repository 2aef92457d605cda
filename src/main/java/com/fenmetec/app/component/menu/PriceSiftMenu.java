/*
 * Builds a two-level price filter popup: the left list picks unit or total pricing, and the right
 * list shows the price ranges for that choice, chosen by house type and the config's price_type.
 * Picking a range sets the menu title, writes price_type, price_unit, price, price_min and
 * price_max into the filterTerm map, logs an analytics event and hands the map to the completion
 * listener. setFilterTerm works the other way, rebuilding both lists and their highlights from a
 * stored map. Both adapters are bound once to mFirstList and mSecondList, which are then refilled
 * in place, so createPopContentView must run before the click and restore paths use them.
 */
package com.fenmetec.app.component.menu;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmetec.app.R;
import com.fenmetec.app.container.HouseFragment;
import com.fenmetec.app.manager.ConfigManager;
import com.fenmetec.app.model.v2.ConfigInfo;
import com.fenmetec.app.weidget.menu.SiftMenu;
import com.fenmetec.corelibrary.tools.adapter.CommonAdapter;
import com.fenmetec.corelibrary.tools.adapter.CommonViewHolder;
import com.fenmetec.corelibrary.utils.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PriceSiftMenu extends SiftMenu implements AdapterView.OnItemClickListener {
    private ListView firstListView;
    private ListView secondListView;
    private PriceAdapter mFirstAdapter, mSecondAdapter;
    /**
     * Rows of the left list. reloadListViewData refills it in place, and mFirstAdapter is built on
     * it.
     */
    List<String> mFirstList;
    /**
     * Rows of the right list. It stays empty until a left row is clicked or a stored term is
     * restored, and it is cleared before every refill.
     */
    List<String> mSecondList;
    /**
     * completeReturnData reads the numbers back out of these labels, so each label keeps the form
     * min-max plus unit, or one number, the unit and 以上.
     */
    private String[] firstData, totalPrice, unitPrice, unitMPrice, cellPrice; //单价，总价


    public PriceSiftMenu(Context context) {
        this(context, null);
    }

    public PriceSiftMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PriceSiftMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // rootName is the title shown while no range is picked. It is also written as the price
        // value when a 不限 row is chosen.
        this.rootName = "价格";
    }

    @Override
    protected View createPopContentView(LayoutInflater inflater, Context context) {
        View contentView = inflater.inflate(R.layout.sift_price_select, null);
        //第一级别单、总价。 第二级别可取价格
        firstData = new String[]{"按单价", "按总价"};
        mFirstList = array2List(firstData);
        mSecondList = new ArrayList<String>();
        totalPrice = new String[]{"不限", "0-0.5万元/月", "0.5-1.5万元/月", "1.5-3万元/月", "3-5万元/月", "5-10万元/月", "10万元/月以上"};

        unitPrice = new String[]{"不限", "0-3元/㎡·天", "3-4元/㎡·天", "4-5元/㎡·天", "5-7元/㎡·天", "7-9元/㎡·天", "9-12元/㎡·天", "12元/㎡·天以上"};
        unitMPrice = new String[]{"不限", "0-40元/m²·月", "40-60元/m²·月", "60-80元/m²·月", "80-120元/m²·月", "120-140元/m²·月", "140元/m²·月以上"};
        cellPrice = new String[]{"不限", "0-1000元/工位/月", "1000-2000元/工位/月", "2000-3000元/工位/月",
                "3000元/工位/月以上"};

        // These are the starting mode and type for the first clicks. setHouseType and
        // setFilterTerm can change them later.
        priceClassify = PriceClassify.UNIT;
        houseType = HouseFragment.HouseType.OFFICE;

        initView(contentView);
        return contentView;
    }

    private void initView(View contentView) {
        firstListView = (ListView) contentView.findViewById(R.id.first_listview);
        secondListView = (ListView) contentView.findViewById(R.id.second_listview);
        firstListView.setOnItemClickListener(this);
        secondListView.setOnItemClickListener(this);
        // This first bindAdapter call creates both adapters. Only the left highlight is set here,
        // because the right list stays empty until a left row is clicked or a term is restored.
        bindAdapter();
        /*数据默认勾中操作*/
        if (priceClassify == PriceClassify.TOTAL) {
            mFirstAdapter.setSelection(0);
        } else if (priceClassify == PriceClassify.UNIT) {
            mFirstAdapter.setSelection(1);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both lists share this listener, so the list's view id picks the branch.
        switch (parent.getId()) {
            case R.id.first_listview://选中第一项之后更换数据
                mFirstAdapter.setSelection(position);
                mSecondAdapter.setSelection(0);//每次改变第一级别默认选中第二级别第一项数据

                mSecondList.clear();
                // The row text, not its index, decides the mode. This way the one-row shared list
                // built by reloadListViewData still maps to UNIT.
                if (mFirstList.get(position).contains("总价")) {
                    priceClassify = PriceClassify.TOTAL;
                    mSecondList.addAll(array2List(totalPrice));
                } else if (mFirstList.get(position).contains("单价")) {
                    priceClassify = PriceClassify.UNIT;
                    if (houseType == HouseFragment.HouseType.SHARED) {
                        mSecondList.addAll(array2List(cellPrice));
                    } else {
                        // For non-shared space the unit ranges follow the config: price_type "1"
                        // gives per-day per-square-metre ranges and any other value gives
                        // per-month ones. With no config the right list stays empty.
                        ConfigInfo configInfo = ConfigManager.getConfigManager().getConfigInfo();
                        if (configInfo != null) {
                            String[] priceData = configInfo.price_type.equals("1") ? unitPrice : unitMPrice;
                            mSecondList.addAll(array2List(priceData));
                        }
                    }
                }

                // The adapters already exist here, so this only redraws them with the new rows and
                // highlights.
                bindAdapter();
                break;
            case R.id.second_listview:
                mSecondAdapter.setSelection(position);
                hidePopWindow();
                titleName = mSecondList.get(position);
                // A 不限 or empty row resets the title to rootName and clears the selected state, so
                // the header shows only a real range.
                if (!StringUtil.isEmptyStr(titleName) && !titleName.contains("不限")) {
                    setTitleName(titleName);
                    setMenuSelected(true);
                } else {
                    setTitleName(rootName);
                    setMenuSelected(false);
                }
                // This runs after the title update because the analytics event reads titleName.
                completeReturnData(position);
                break;
        }
    }

    /**
     * Turns the clicked right row into filter values: price_type is "1" for unit and "2" for
     * total, price_unit is the unit suffix for the mode and house type, and min and max come from
     * the row text.
     */
    private void completeReturnData(int position) {
        String selectTitle = mSecondList.get(position);
        String priceUnit = null;
        String priceType = "2";       //默认总价
        if (priceClassify == PriceClassify.TOTAL) {
            if (houseType == HouseFragment.HouseType.SHARED) {
                priceUnit = "元/工位/月";
            } else {
                priceUnit = "万元/月";
            }
        } else if (priceClassify == PriceClassify.UNIT) {
            ConfigInfo configInfo = ConfigManager.getConfigManager().getConfigInfo();
            priceType = "1";    //按单价
            // Shared space lists per-seat ranges, whatever the config says. The area units need
            // configInfo, which is there whenever their ranges are listed. A price_type other than
            // "1" or "2" leaves priceUnit null.
            if (houseType == HouseFragment.HouseType.SHARED) {
                priceUnit = "元/工位/月";
            } else if (configInfo.price_type.equals("1")) {
                priceUnit = "元/㎡·天";
            } else if (configInfo.price_type.equals("2")) {
                priceUnit = "元/m²·月";
            }
        } else {
            return;
        }

        // Without a filter map nothing is written, logged or passed to the listener.
        if(filterTerm == null){
            return;
        }
        filterTerm.put("price_type", priceType);//价格类型
        filterTerm.put("price_unit", priceUnit);//价格单位
        //都不限选择情况
        if (selectTitle.contains("不限")) {
            filterTerm.put("price", rootName);
            filterTerm.put("price_min", null);
            filterTerm.put("price_max", null);
        } else {
            //str[0] 为具体价格
            filterTerm.put("price", selectTitle);
            // String.split takes the unit as a regular expression; these units hold no special
            // characters. Example: "3-4元/㎡·天" cut at 元/㎡·天 leaves "3-4", giving min 3 and max 4.
            // "10万元/月以上" cut at 万元/月 leaves "10", giving min 10 and the 999999999 ceiling.
            String[] str = selectTitle.split(priceUnit)[0].split("-");
            if (str.length == 2) {
                filterTerm.put("price_min", str[0]);//取得数字设置为最低价格，结尾为 元/㎡·天
                filterTerm.put("price_max", str[1]);
            } else {
                filterTerm.put("price_min", str[0]);//取得数字设置为最低价格，结尾为 元/㎡·天
                filterTerm.put("price_max", "999999999");
            }
        }

        /*统计友盟*/
        Map<String, String> params = new HashMap<>();
        // Analytics event 20012 carries the city id, the shown title and the numeric house type.
        params.put("cityId", ConfigManager.getConfigManager().getCityInfo().id);
        params.put("price", titleName);
        params.put("type", String.valueOf(houseType.getValue()));
        MobclickAgent.onEvent(getContext(), "20012", params);

        // The listener receives this menu and the map that was just filled.
        if (mOnSiftCompleteListener != null) {
            mOnSiftCompleteListener.dismissPopup(this, filterTerm);
        }
    }

    /**
     * Creates each adapter on first use over the list fields and only notifies it after that. This
     * is why the lists are cleared and refilled rather than replaced.
     */
    private void bindAdapter() {
        if (mFirstAdapter != null) {
            mFirstAdapter.notifyDataSetChanged();
        } else {
            mFirstAdapter = new PriceAdapter(getContext(), mFirstList);
            firstListView.setAdapter(mFirstAdapter);
        }

        if (mSecondAdapter != null) {
            mSecondAdapter.notifyDataSetChanged();
        } else {
            mSecondAdapter = new PriceAdapter(getContext(), mSecondList);
            secondListView.setAdapter(mSecondAdapter);
        }
    }

    /**
     * The pricing mode picked in the left list: TOTAL writes price_type "2" and UNIT writes "1".
     */
    public enum PriceClassify {
        TOTAL, UNIT
    }

    /**
     * The current mode, set from the row text on a click or from the stored price_type on restore,
     * and read by completeReturnData.
     */
    PriceClassify priceClassify;

    @Override
    public void setFilterTerm(Map<String, Object> filterTerm) {
        super.setFilterTerm(filterTerm);

        setTitleName(rootName);
        mFirstAdapter.setSelection(0);
        mSecondAdapter.setSelection(0);
        if (filterTerm != null) {
            //1是按单价，2按总价
            int priceType = 1;
            String unparsePriceType = (String) filterTerm.get("price_type");
            if (unparsePriceType != null) {
                // price_type is stored as a string, and a missing key counts as unit pricing.
                priceType = Integer.parseInt(unparsePriceType);
            }
            // Turns the stored code into a left row: "1" (unit) becomes 0 and "2" (total) becomes
            // 1, which are the indexes of 按单价 and 按总价.
            reloadListViewData(priceType - 1);//为了默认选择列表适配
        } else {
            setMenuSelected(false);
        }
    }

    /**
     * Takes a left-row index, 0 for unit or 1 for total, and refills both lists for the current
     * house type. Shared space gets only the unit row and the per-seat ranges. Other types get
     * both rows and either the total ranges or the config's unit ranges.
     */
    private void reloadListViewData(int priceType) {
        priceClassify = priceType == 1 ? PriceClassify.TOTAL : PriceClassify.UNIT;
        mFirstList.clear();
        mSecondList.clear();
        mFirstAdapter.setSelection(priceType);
        if (houseType == HouseFragment.HouseType.SHARED) {
            String[] shared_cell = new String[]{"按单价"};
            mFirstList.addAll(array2List(shared_cell));
            mSecondList.addAll(array2List(cellPrice));
        } else {
            String[] price = new String[]{"按单价", "按总价"};
            mFirstList.addAll(array2List(price));
            ConfigInfo configInfo = ConfigManager.getConfigManager().getConfigInfo();
            if (configInfo != null) {
                String[] priceData = configInfo.price_type.equals("1") ? unitPrice : unitMPrice;
                String[] prices = priceType == 1 ? totalPrice : priceData;
                mSecondList.addAll(array2List(prices));
            }
        }

        // Reads price from the menu's filterTerm field. An empty value or rootName "价格" leaves the
        // menu unselected.
        String priceName = (String) filterTerm.get("price");
        setMenuSelected(!StringUtil.isEmptyStr(priceName) && !priceName.equals("价格"));
        if (!StringUtil.isEmptyStr(priceName)) {
            setTitleName(priceName);
            // The stored price is the row label itself, so an exact text match finds the row. With
            // no match, the right highlight stays at row 0 as set by setFilterTerm.
            for (int i = 0; i < mSecondList.size(); i++) {
                if (mSecondList.get(i).equals(priceName)) {
                    mSecondAdapter.setSelection(i);
                    break;
                }
            }
        }
        mFirstAdapter.notifyDataSetChanged();
        mSecondAdapter.notifyDataSetChanged();
    }


    /*选择城市时的一些处理*/
    public void cityChangeResetPrice() {
        // The null checks let this city-change reset run before the popup view and its adapters
        // exist.
        if (mFirstAdapter != null) {
            mFirstAdapter.setSelection(0);
        }
        if (mSecondAdapter != null) {
            mSecondAdapter.setSelection(0);
        }
        this.setHouseType(HouseFragment.HouseType.OFFICE);
    }

    /**
     * A text-only row adapter that hides the icon and colours the row at selection in the accent
     * colour; -1 highlights no row. setSelection only stores the index, so the colour changes on
     * the next redraw.
     */
    class PriceAdapter extends CommonAdapter<String> {
        protected int selection = -1;

        public PriceAdapter(Context context, List<String> list) {
            super(context, list, R.layout.sift_select_item);
        }

        @Override
        protected void convert(CommonViewHolder viewHolder, String s, int position, ViewGroup parent) {
            TextView tvContent = viewHolder.getView(R.id.tvContent);
            ImageView imIcon = viewHolder.getView(R.id.imIcon);
            imIcon.setVisibility(View.GONE);
            tvContent.setText(s);
            tvContent.setTextColor(ContextCompat.getColor(mContext, position == selection ? R.color.color_FF9900 : R.color.color_665C52));
        }

        public int getSelection() {
            return selection;
        }

        public void setSelection(int selection) {
            this.selection = selection;
        }
    }

    /**
     * Copies into a new ArrayList so the result can be cleared and extended later. A list from
     * Arrays.asList is fixed-size and throws on clear.
     */
    private <E> List<E> array2List(E[] arrays) {
        List<E> array = new ArrayList<>();
        for (E item : arrays) {
            array.add(item);
        }
        return array;
    }
}
