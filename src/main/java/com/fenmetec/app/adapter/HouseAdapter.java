/*
 * Shows a RecyclerView list of HouseBean rows with an optional UKHouseCard row inserted at the
 * card's own position, and lets the user toggle each house in or out of a comparison list.
 * getItemCount, getItemViewType and onBindViewHolder share the card field. When it is set, one
 * extra row is counted, the card position gets the card layout, and later positions shift down by
 * one to find their HouseBean. Row clicks go to the HouseOnItemClickListener with the adapter
 * position and view type. Comparison taps post to the server and, on result code "0", update the
 * bean, rebind the list and call OnHouseAdapterCB.houseRefresh.
 */
package com.fenmetec.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmetec.app.R;
import com.fenmetec.app.activity.HouseMatchActivity;
import com.fenmetec.app.activity.ImageHelper;
import com.fenmetec.app.db.LocalModelHelper;
import com.fenmetec.app.model.ExperimentalBudget;
import com.fenmetec.app.model.HouseBean;
import com.fenmetec.app.model.UKHouseCard;
import com.fenmetec.corelibrary.network.NetRequest;
import com.fenmetec.corelibrary.utils.MToast;
import com.fenmetec.corelibrary.utils.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.x;

public class HouseAdapter extends RecyclerView.Adapter<HouseAdapter.MyViewHolder> implements View.OnClickListener {
    LayoutInflater inflater;
    List<HouseBean> mDatas;
    private Context ctx;
    /**
     * Optional card row; null means the list holds only house rows.
     */
    UKHouseCard UKHouseCard;

    private OnHouseAdapterCB mOnHouseAdapterCB;

    /**
     * The callback is invoked without a null check after every successful comparison change.
     */
    public HouseAdapter(Context ctx, List<HouseBean> lists, UKHouseCard UKHouseCard, OnHouseAdapterCB mOnHouseAdapterCB) {
        this.ctx = ctx;
        mDatas = lists;
        this.UKHouseCard = UKHouseCard;
        this.mOnHouseAdapterCB = mOnHouseAdapterCB;

        inflater = LayoutInflater.from(ctx);
    }

    @Override
    public void onClick(View view) {
        // Each row view carries its adapter position as its tag, set in onBindViewHolder, so one
        // shared listener serves all rows.
        if (mOnItemClickListener != null) {
            int position = (int) view.getTag();
            int type = getItemViewType(position);
            mOnItemClickListener.onItemClick(view, position, type);
        }
    }

    /**
     * Only replaces the card and notifies nothing. The caller must refresh the adapter for the new
     * count and positions to apply.
     */
    public void resetUKHouseCard(UKHouseCard UKHouseCard) {
        this.UKHouseCard = UKHouseCard;
    }

    @Override
    public HouseAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;

        switch (viewType) {
            case TYPE_ITEM:
                view = inflater.inflate(R.layout.item_house, parent, false);
                break;
            case TYPE_CARD:
                view = inflater.inflate(R.layout.item_house_card, parent, false);
                break;
        }
        // The adapter itself is the click listener for every row of either type.
        view.setOnClickListener(this);

        return new MyViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The tag keeps the adapter position from before any shift for the card, so click reports
        // match getItemViewType.
        holder.itemView.setTag(position);

        final int type = getItemViewType(position);
        switch (type) {
            case TYPE_ITEM:
                // Items after the card slot map to one index lower in the data list
                if (UKHouseCard != null) {
                    // Example: with the card at position 2 and five houses, the count is six.
                    // Position 3 reads mDatas index 2 and position 5 reads index 4, while
                    // positions 0 and 1 read their own indexes.
                    if (UKHouseCard.position < position) {
                        position--;
                    }
                }

                HouseBean houseBean = mDatas.get(position);
                // The shifted data index, not the adapter position, is passed on, so the
                // comparison callbacks later update the right bean in mDatas.
                convert(holder, houseBean, position);
                break;

            case TYPE_CARD:
                card(holder);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (UKHouseCard != null) {
            if (UKHouseCard.position == position) {
                return TYPE_CARD;
            }
        }

        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // The list gets one extra row for the card when a card is set.
        if (UKHouseCard == null) {
            return mDatas.size();
        }

        return mDatas.size() + 1;
    }

    /**
     * TYPE_ITEM marks house rows and TYPE_CARD the card row. getItemViewType returns them and
     * onCreateViewHolder picks the layout from them.
     */
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_CARD = 1;

    public interface HouseOnItemClickListener {
        void onItemClick(View view, int position, int type);
    }

    HouseOnItemClickListener mOnItemClickListener = null;

    public void setOnItemClickListener(HouseOnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Fills a house row and wires its two tap targets. The match label opens HouseMatchActivity
     * for this building, and the compare icon adds the house to the comparison list or removes it.
     */
    private void convert(MyViewHolder vh, final HouseBean houseBean, final int position) {
        ImageView iv_houseImage = vh.getView(R.id.iv_houseImage);
        x.image().bind(iv_houseImage, houseBean.picture_url, ImageHelper.getImageOptions());

        TextView tv_entranceBuilding = vh.getView(R.id.tv_entranceBuilding);
        String matchHouse = houseBean.match_house_string;

        // The match label shows only when the bean has a non-empty match_house_string. Otherwise
        // it is hidden and cannot be tapped.
        if (!StringUtil.isEmptyStr(matchHouse)) {
            tv_entranceBuilding.setVisibility(View.VISIBLE);
            tv_entranceBuilding.setText(matchHouse);
        } else {
            tv_entranceBuilding.setVisibility(View.GONE);
        }

        tv_entranceBuilding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent_houseMatch = new Intent(ctx, HouseMatchActivity.class);
                intent_houseMatch.putExtra("INTENT_KEY_HOUSEMATCH_BUILDINGID", houseBean.building_id);
                intent_houseMatch.putExtra("INTENT_KEY_HOUSEMATCH_BUILDINGNAME", houseBean.building_name);

                // The area and price extras are sent as "min-max" strings built from the locally
                // stored budget; for example, min_area 20 and max_area 50 give "20-50".
                ExperimentalBudget experimentalBudget = LocalModelHelper.getExperimentalBudget();
                intent_houseMatch.putExtra("INTENT_KEY_HOUSEMATCH_AREA", experimentalBudget.min_area + "-" + experimentalBudget.max_area);
                intent_houseMatch.putExtra("INTENT_KEY_HOUSEMATCH_PRICE", experimentalBudget.min_price + "-" + experimentalBudget.max_price);

                ctx.startActivity(intent_houseMatch);
            }
        });

        TextView tv_price = vh.getView(R.id.tv_priceDay);
        tv_price.setText(StringUtil.initializeString(houseBean.format_price));

        TextView tv_area = vh.getView(R.id.tv_areaFormat);
        tv_area.setText(StringUtil.initializeString(houseBean.area));

        TextView tv_building = vh.getView(R.id.tv_building);
        tv_building.setText(StringUtil.initializeString(houseBean.building_name));

        TextView tv_service = vh.getView(R.id.tv_service);
        tv_service.setText(StringUtil.initializeString(houseBean.service_facility));

        ImageView iv_houseTag = vh.getView(R.id.iv_houseTag);
        int tag = houseBean.top_tag;
        // top_tag 1 shows the brand badge, 2 shows the private badge, and any other value hides
        // the badge.
        if (tag == 1) {
            iv_houseTag.setVisibility(View.VISIBLE);
            iv_houseTag.setImageResource(R.drawable.tag_icon_brand);
        } else if (tag == 2) {
            iv_houseTag.setVisibility(View.VISIBLE);
            iv_houseTag.setImageResource(R.drawable.tag_icon_private);
        } else {
            iv_houseTag.setVisibility(View.GONE);
        }

        final String houseId = houseBean.house_id;
        // The compare state is captured at bind time. After a successful toggle the list is
        // rebound, which reads the updated is_compare and sets a fresh listener.
        final int isCompare = houseBean.is_compare;
        final ImageView cb_compare = vh.getView(R.id.cb_compare);
        // Only 1 counts as selected. Any other value, including the 2 written after a removal,
        // shows the normal icon.
        if (isCompare == 1) {
            cb_compare.setImageResource(R.drawable.compare_icon_select);
        } else {
            cb_compare.setImageResource(R.drawable.compare_icon_normal);
        }

        cb_compare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isCompare == 1) {
                    netDelCompare(position, houseId, cb_compare);
                } else {
                    netInsertCompare(position, houseId, cb_compare);
                }
            }
        });
    }

    /**
     * Fills the card row from the current UKHouseCard. This method is reached only for the card
     * position, so the field is non-null here.
     */
    private void card(MyViewHolder vh) {
        TextView tv_unitWorkTitle = vh.getView(R.id.tv_unitWorkTitle);
        TextView tv_unitWorkSubtitle = vh.getView(R.id.tv_unitWorkSubtitle);

        tv_unitWorkTitle.setText(UKHouseCard.title);
        tv_unitWorkSubtitle.setText(UKHouseCard.description);
    }

    /**
     * Posts the house id to the comparison add endpoint. On a result code of "0" the icon switches
     * to selected, the bean is marked is_compare 1, the list is rebound and the owner is told to
     * refresh. Any other code only shows the message.
     */
    private void netInsertCompare(final int position, String house_id, final ImageView cb_compare) {
        String url = "http://f.rentals.example/comparison/add/";
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("house_id", house_id);

        NetRequest.post(url, requestMap, new NetRequest.NetRequestCallBack() {

            @Override
            public void onCancelled(Callback.CancelledException cancelledException) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();

                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String result) {

            }

            @Override
            public void onNetMsg(String errorCode, String errorMsg) {
                // The server message is shown whatever the code, so the user sees both success and
                // failure text.
                MToast.shortToast(errorMsg);

                if (errorCode.equals("0")) {
                    cb_compare.setImageResource(R.drawable.compare_icon_select);
                    mDatas.get(position).is_compare = 1;
                    notifyDataSetChanged();

                    mOnHouseAdapterCB.houseRefresh();
                }
            }
        });
    }

    /**
     * Mirrors netInsertCompare for removal. On code "0" the bean is marked is_compare 2, and the
     * list is rebound and refreshed. No message is shown for any code.
     */
    private void netDelCompare(final int position, String house_id, final ImageView cb_compare) {
        String url = "http://f.rentals.example/comparison/del/";
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("house_id", house_id);

        NetRequest.post(url, requestMap, new NetRequest.NetRequestCallBack() {

            @Override
            public void onCancelled(Callback.CancelledException cancelledException) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();

                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String result) {

            }

            @Override
            public void onNetMsg(String errorCode, String errorMsg) {
                if (errorCode.equals("0")) {
                    cb_compare.setImageResource(R.drawable.compare_icon_normal);
                    mDatas.get(position).is_compare = 2;
                    notifyDataSetChanged();

                    mOnHouseAdapterCB.houseRefresh();
                }
            }
        });
    }

    /**
     * Holds a row view and caches its child views by id, so repeated binds avoid findViewById.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private SparseArray<View> mView;
        private View mConvertView;
        int type;

        @SuppressWarnings("unchecked")
        public <T extends View> T getView(int id) {
            View view = mView.get(id);
            if (view == null) {
                view = mConvertView.findViewById(id);
                mView.put(id, view);
            }

            return (T) view;
        }

        public MyViewHolder(View itemView, int type) {
            super(itemView);
            this.mConvertView = itemView;
            this.type = type;

            mView = new SparseArray<View>();

            switch (type) {
                case TYPE_ITEM:
                    break;

                case TYPE_CARD:
                    break;
            }
        }
    }

    /**
     * Lets the owning screen reload its data after a house is added to or removed from comparison.
     */
    public interface OnHouseAdapterCB {
        void houseRefresh();
    }
}
