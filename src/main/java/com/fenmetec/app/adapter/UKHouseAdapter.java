/*
 * Shows UKHouseBean rows in a RecyclerView followed by one footer row with a loading indicator,
 * and asks its listener for more data when the user scrolls to the footer. The scroll listener set
 * up in the constructor and the footer binding share isLoading and totalItemCount. The listener
 * arms a load when the item count grows and fires it once when the footer comes into view. The
 * footer shows its indicator only while a load may still be requested and the list is taller than
 * the screen. Item taps go to the same RecycleViewListener that receives loadMoreData.
 */
package com.fenmetec.app.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmetec.app.R;
import com.fenmetec.app.activity.ImageHelper;
import com.fenmetec.app.model.UKHouseBean;
import com.fenmetec.corelibrary.tools.recycleView.LoadMoreProgressViewHolder;
import com.fenmetec.corelibrary.utils.StringUtil;

import java.util.List;

import org.xutils.x;

public class UKHouseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private static final int VIEW_ITEM = 0;
    private static final int VIEW_PROG = 1;

    /**
     * True means another loadMoreData may be requested. It drops to false once a request is sent,
     * and becomes true again when the item count grows or setAdapterRefresh is called.
     */
    private boolean isLoading = true;
    /**
     * Number of rows from the end at which loading triggers. With 1, only the footer row itself
     * coming into view fires a request.
     */
    private int visibleItemCount = 1;
    /**
     * Item count seen on the previous scroll event, used to detect that new rows arrived.
     */
    private int previousTotal = 0;

    /**
     * Extra rows beyond the data, here the single footer.
     */
    protected int otherItemCount = 1;
    LayoutInflater inflater;

    public List<UKHouseBean> mDatas;
    int totalItemCount = 0;

    public UKHouseAdapter(final Context ctx, RecyclerView recyclerView, List<UKHouseBean> lists) {
        mDatas = lists;
        this.recyclerView = recyclerView;

        inflater = LayoutInflater.from(ctx);

        // The endless-scroll listener is attached only for a LinearLayoutManager, because it needs
        // findLastVisibleItemPosition. Other layout managers get no automatic loading.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = linearLayoutManager.getItemCount();
                    int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                    // New items arrived since the last load, so another load may be requested
                    if (totalItemCount > previousTotal) {
                        isLoading = true;
                    }
                    previousTotal = totalItemCount;

                    // Request more data once the footer row comes into view
                    if (isLoading && (totalItemCount - visibleItemCount) <= lastVisibleItemPosition) {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.loadMoreData();
                        }
                        isLoading = false;
                    }
                }
            });
        }

    }

    /**
     * Resets the paging state for a fresh list so the next scroll can request data again;
     * previousTotal is kept.
     */
    public void setAdapterRefresh() {
        this.totalItemCount = 0;
        this.isLoading = true;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == VIEW_ITEM) {
            View layout = inflater.inflate(R.layout.ukhouse_item, parent, false);
            layout.setOnClickListener(this);

            // Only item rows get the click listener; the footer is never clickable.
            holder = new CommonViewHolder(layout);
        } else if (viewType == VIEW_PROG) {
            holder = new LoadMoreProgressViewHolder(inflater.inflate(R.layout.recycleview_footer_view, parent, false));
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setTag(position);

        if (holder instanceof CommonViewHolder) {
            CommonViewHolder commonHolder = (CommonViewHolder) holder;
            if (mDatas.size() != 0) {
                convert(commonHolder, mDatas.get(position), position);
            }
        } else if (holder instanceof LoadMoreProgressViewHolder) {
            LoadMoreProgressViewHolder loadMoreHolder = (LoadMoreProgressViewHolder) holder;
            RelativeLayout rl_loadMore = loadMoreHolder.getView(R.id.rl_loadMore);

            // The footer indicator shows only while a load may be requested and fewer rows are
            // attached than the adapter holds, meaning the list extends past the screen.
            // totalItemCount changes only on scroll, so before the first scroll it is 0 and the
            // footer stays hidden.
            if (isLoading) {
                if (recyclerView.getChildCount() < totalItemCount) {
                    rl_loadMore.setVisibility(View.VISIBLE);
                } else {
                    rl_loadMore.setVisibility(View.GONE);
                }
            } else {
                rl_loadMore.setVisibility(View.GONE);
            }
        }

    }

    protected void convert(CommonViewHolder vh, UKHouseBean item, int position) {
        ImageView iv_houseImage = vh.getView(R.id.iv_houseImage);
        x.image().bind(iv_houseImage, item.picture, ImageHelper.getImageOptions());

        TextView tvUKPrice = vh.getView(R.id.tv_UKPrice);
        tvUKPrice.setText(StringUtil.initializeString(item.price));

        TextView tvUKRentRange = vh.getView(R.id.tv_UKRentRange);
        tvUKRentRange.setText(StringUtil.initializeString(item.rent_range));

        TextView tvUKProject = vh.getView(R.id.tv_UKProject);
        tvUKProject.setText(StringUtil.initializeString(item.project));

        TextView tvUKTraffic = vh.getView(R.id.tv_UKTraffic);
        tvUKTraffic.setText(StringUtil.initializeString(item.traffic));

        ImageView iv_UKTag = vh.getView(R.id.iv_UKTag);
        int tag = item.top_tag;
        if (tag == 1) {
            iv_UKTag.setVisibility(View.VISIBLE);
            iv_UKTag.setImageResource(R.drawable.tag_icon_brand);
        } else if (tag == 2) {
            iv_UKTag.setVisibility(View.VISIBLE);
            iv_UKTag.setImageResource(R.drawable.tag_icon_private);
        } else {
            iv_UKTag.setVisibility(View.GONE);
        }

        String house_id = item.house_id;
    }

    @Override
    public int getItemCount() {
        // A null list gives no rows at all, not even the footer.
        return mDatas == null ? 0 : mDatas.size() + otherItemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the data, and null entries, use the footer layout. With the single extra
        // row, that is the last position.
        return position < mDatas.size() && mDatas.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    /**
     * Holds an item row and caches its child views by id, filling the cache with findViewById on
     * the first lookup.
     */
    public static class CommonViewHolder extends RecyclerView.ViewHolder {
        private SparseArray<View> mView;
        private View mConvertView;

        @SuppressWarnings("unchecked")
        public <T extends View> T getView(int id) {
            View view = mView.get(id);
            if (view == null) {
                view = mConvertView.findViewById(id);
                mView.put(id, view);
            }

            return (T) view;
        }

        public CommonViewHolder(View itemView) {
            super(itemView);
            this.mConvertView = itemView;

            mView = new SparseArray<View>();
        }

        public View getConvertView() {
            return mConvertView;
        }
    }

    public interface RecycleViewListener {
        void onItemClick(View view, int position, int type);

        /**
         * Called from the scroll listener at most once per growth of the item count, as tracked by
         * isLoading.
         */
        void loadMoreData();
    }

    protected RecycleViewListener mOnItemClickListener = null;

    public void setOnItemClickListener(RecycleViewListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * The footer binding needs this view to compare the attached row count with totalItemCount.
     */
    RecyclerView recyclerView;

    @Override
    public void onClick(View view) {
        if (mOnItemClickListener != null) {
            int position = (int) view.getTag();
            int type = getItemViewType(position);

            // The type is always reported as VIEW_ITEM, which holds because only item rows have
            // this listener.
            mOnItemClickListener.onItemClick(view, (int) view.getTag(), VIEW_ITEM);
        }
    }
}
