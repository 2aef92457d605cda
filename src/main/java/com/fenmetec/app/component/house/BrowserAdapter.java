/*
 * Fills swipeable RecyclerView rows from a list of HouseBean entries. Each row shows a picture,
 * name, location line, traffic text, a two-tone price, coloured labels and a hidden menu with
 * call, collect and delete buttons. onBindViewHolder fills each row and wires its clicks: taps on
 * the row body go to ItemClickListener, and the menu buttons go through MyOnclickListener to
 * ItemSlidingListener. Every bound row's root SwipeLayout is recorded in swipeLayoutList, so
 * openMenu and closeMenu can act on all recorded menus together. browseEnumValue decides whether
 * delete is shown and how wide the menu is.
 */
package com.fenmetec.app.component.house;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenmetec.app.R;
import com.fenmetec.app.activity.BrowserActivity;
import com.fenmetec.app.model.v2.HouseBean;
import com.fenmetec.app.weidget.layout.SwipeLayout;
import com.fenmetec.corelibrary.utils.ScreenUtil;
import com.fenmetec.corelibrary.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class BrowserAdapter extends RecyclerView.Adapter<BrowserAdapter.BrowserViewHolder> {

    private Context ctx;
    LayoutInflater mInflater;
    ItemSlidingListener mItemSlidingListener;
    /**
     * Only a default; the constructor always overwrites it with the caller's mode value.
     */
    int browseEnumValue = BrowserActivity.BrowserEnum.BROWSER.getValue();
    ItemClickListener mItemClickListener;
    private List<HouseBean> mList;
    /**
     * Gets one entry per onBindViewHolder call and is read by openMenu and closeMenu; setData does
     * not clear it.
     */
    private List<SwipeLayout> swipeLayoutList = new ArrayList<>();

    public BrowserAdapter(Context context, List<HouseBean> list, int browseEnumValue) {
        ctx = context;
        mList = list;
        mInflater = LayoutInflater.from(context);
        this.browseEnumValue = browseEnumValue;
    }

    public void setData(List<HouseBean> list) {
        mList = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The single view type 0 is passed through onCreateViewHolder into the holder's type
        // field.
        return 0;

    }

    @Override
    public BrowserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = mInflater.inflate(R.layout.item_house_content_sliding, parent, false);
        return new BrowserViewHolder(layout, viewType);
    }

    @Override
    public void onBindViewHolder(BrowserViewHolder holder, final int position) {
        holder.itemView.setTag(position);
        // mList must hold an element at this position; getItemCount reads the same list, so the
        // two stay in step.
        final HouseBean bean = mList.get(position);
        ((SimpleDraweeView) holder.getView(R.id.share_image)).setImageURI(bean.url_picture);
        ((TextView) holder.getView(R.id.title)).setText(bean.building_name);
        ((TextView) holder.getView(R.id.district)).setText(bean.area + "·" + bean.district_name + "·" + bean.building_name);
        ((TextView) holder.getView(R.id.subway)).setText(bean.traffic_conditions);

        TextView priceTv = holder.getView(R.id.price);
        // The price line appears only when both price and price_type are non-empty; otherwise the
        // whole TextView is hidden, so a recycled row never keeps an old price.
        if (!StringUtil.isEmptyStr(bean.price) && !StringUtil.isEmptyStr(bean.price_type)) {
            int priceLength = bean.price.length();
            // The end index of the whole combined string, which is used as the end of the
            // price_type spans.
            int textLength = bean.price.length() + bean.price_type.length();

            SpannableString priceStr = new SpannableString(bean.price + bean.price_type);
            // The first span group covers [0, priceLength). With price "5500" and price_type
            // "元/月", the text is "5500元/月", priceLength is 4 and textLength is 7, so characters
            // 0–3 get 12 dip (the true flag) in color_FF9900.
            priceStr.setSpan(new AbsoluteSizeSpan(12, true), 0, priceLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceStr.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(R.color.color_FF9900)), 0, priceLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The second span group covers all of price_type. With price "5" and price_type
            // "元/月", "元/月" is styled.
            priceStr.setSpan(new AbsoluteSizeSpan(12, true), priceLength, textLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceStr.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(R.color.color_999)), priceLength, textLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceTv.setText(priceStr);
            priceTv.setVisibility(View.VISIBLE);
        } else {
            priceTv.setVisibility(View.GONE);
        }

        LinearLayout linearLayout = holder.getView(R.id.label_layout);

        if (!StringUtil.isEmptyStr(bean.hot_points)) {
            linearLayout.setVisibility(View.VISIBLE);
            // The whole string is trimmed before splitting on a literal '|', escaped because split
            // takes a regex. For example, "近地铁|精装" gives two labels, while "a||b" yields an empty
            // middle label.
            String pointStr = bean.hot_points;
            pointStr = pointStr.trim();
            String[] str = pointStr.split("\\|");
            addLabel(linearLayout, str);
        } else {
            linearLayout.setVisibility(View.GONE);
        }


        RelativeLayout layout = holder.getView(R.id.itemLayout);
        // position is captured when the row is bound. When no ItemClickListener is set, the tap
        // does nothing and the menus stay as they are.
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(v, position);
                    closeMenu();
                }
            }
        });


        LinearLayout editLayout = holder.getView(R.id.browseLayout);
        TextView call = holder.getView(R.id.call);
        // One listener instance serves all three buttons and tells them apart by view id in
        // onClick.
        MyOnclickListener listener = new MyOnclickListener(position);
        call.setOnClickListener(listener);
        TextView collect = holder.getView(R.id.collect);
        collect.setOnClickListener(listener);
        TextView delete = holder.getView(R.id.delete);
        delete.setOnClickListener(listener);
        String isCollect = bean.collection;
        // bean.collection must be non-null. Only "1" and "2" change the button text; any other
        // value leaves whatever text the recycled view already had.
        if (isCollect.equals("1")) {
            collect.setText("取消\n收藏");
        } else if (isCollect.equals("2")) {
            collect.setText("收藏");
        }

        // BROWSER mode shows delete with a 180 dp menu for three buttons. COLLECT hides delete and
        // narrows the menu to 120 dp. Any other mode keeps the recycled view's previous settings.
        if (browseEnumValue == BrowserActivity.BrowserEnum.BROWSER.getValue()) {

            delete.setVisibility(View.VISIBLE);
            editLayout.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtil.dp2px(180), ViewGroup.LayoutParams.MATCH_PARENT));
        } else if (browseEnumValue == BrowserActivity.BrowserEnum.COLLECT.getValue()) {
            delete.setVisibility(View.GONE);
            editLayout.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtil.dp2px(120), ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // This cast needs the item layout's root view to be a SwipeLayout.
        swipeLayoutList.add((SwipeLayout) holder.itemView);
    }

    private class MyOnclickListener implements View.OnClickListener {
        int position;

        MyOnclickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // All recorded menus are closed before dispatching, even when no ItemSlidingListener
            // is set.
            closeMenu();
            switch (v.getId()) {
                case R.id.call:
                    if (mItemSlidingListener != null) {
                        mItemSlidingListener.onCallClick(v, position);
                    }
                    break;
                case R.id.collect:
                    if (mItemSlidingListener != null) {
                        mItemSlidingListener.onCollectClick(v, position);
                    }
                    break;
                case R.id.delete:
                    if (mItemSlidingListener != null) {
                        mItemSlidingListener.onDeleteClick(v, position);
                    }
                    break;
            }
        }
    }

    /**
     * This does nothing while the list is null or empty; otherwise it acts on every recorded
     * layout, including rows no longer on screen.
     */
    public void openMenu() {
        if (mList != null && mList.size() != 0) {
            for (SwipeLayout layout : swipeLayoutList) {
                layout.openMenu();
            }
        }
    }

    public void closeMenu() {
        if (mList != null && mList.size() != 0) {
            for (SwipeLayout layout : swipeLayoutList) {
                layout.closeMenu();
            }
        }
    }


    @Override
    public int getItemCount() {
        // mList must be non-null here, unlike openMenu and closeMenu, which check for null.
        return mList.size();
    }


    /**
     * Caches findViewById lookups per id in a SparseArray, so each child is searched for at most
     * once per holder unless the lookup returned null.
     */
    protected class BrowserViewHolder extends RecyclerView.ViewHolder {

        private View mConvertView;
        private SparseArray<View> mView;
        int type;

        /**
         * The cast is unchecked; asking for the wrong view type fails with ClassCastException at
         * the caller's assignment.
         */
        public <T extends View> T getView(int id) {
            View v = mView.get(id);
            if (v == null) {
                v = mConvertView.findViewById(id);
                mView.put(id, v);
            }
            return (T) v;
        }

        public BrowserViewHolder(View convertView, int type) {
            super(convertView);
            mConvertView = convertView;
            this.type = type;
            mView = new SparseArray<View>();
        }
    }

    public interface ItemClickListener {
        void onItemClick(View v, int pos);
    }

    public void addItemSlidingListener(ItemSlidingListener listener) {
        this.mItemSlidingListener = listener;
    }

    public interface ItemSlidingListener {
        void onCallClick(View v, int pos);

        void onCollectClick(View v, int pos);

        void onDeleteClick(View v, int pos);
    }

    public void addItemClickListener(ItemClickListener listener) {
        this.mItemClickListener = listener;
    }


    private void addLabel(LinearLayout labelLayout, String[] labels) {
        // Old labels are removed first because rows are recycled; without this, labels would pile
        // up across binds.
        labelLayout.removeAllViews();
        // The same params object, with a 5 dp right margin, is shared by every label view.
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        itemParams.rightMargin = ScreenUtil.dp2px(5);
        if (labels.length <= 0) {
            return;
        }
        for (int i = 0; i < labels.length; i++) {
            TextView textView = new TextView(ctx);
            textView.setTextSize(12);
            textView.setHeight(ScreenUtil.dp2px(20));
            textView.setGravity(Gravity.CENTER);
            textView.setText(labels[i]);
            // Only the first three labels get a colour and background; any fourth or later label
            // keeps the TextView defaults.
            if (i == 0) {
                textView.setTextColor(ctx.getResources().getColor(R.color.cca99e));
                textView.setBackgroundResource(R.drawable.label_bg1);
            } else if (i == 1) {
                textView.setTextColor(ctx.getResources().getColor(R.color.b6b4b7));
                textView.setBackgroundResource(R.drawable.label_bg2);
            } else if (i == 2) {
                textView.setTextColor(ctx.getResources().getColor(R.color.a4aec5));
                textView.setBackgroundResource(R.drawable.label_bg3);
            }
            // Inserting at index i keeps the labels in the order they appear in hot_points.
            labelLayout.addView(textView, i, itemParams);
        }
    }
}
