/*
 * Shows a list of houses in a RecyclerView, optionally preceded by a header row about a building
 * and an adviser and followed by a footer row. Two flags, showHeader and showFooter, are set by
 * the constructor or setData. They drive the row count in getItemCount, the row kind in
 * getItemViewType, and the shift between adapter position and list index used by onBindViewHolder
 * and onClick. Every row is tagged with its position and uses this adapter as its click listener,
 * so onClick can turn a tap into a header refresh, item click or load more on the registered
 * ItemClickListener. Tapping the header's phone text opens a confirm dialog that can place a call.
 */
package com.fenmetec.app.component.house;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenmetec.app.R;
import com.fenmetec.app.manager.ConfigManager;
import com.fenmetec.app.model.v2.Adviser;
import com.fenmetec.app.model.v2.Building;
import com.fenmetec.app.model.v2.HouseBean;
import com.fenmetec.app.model.v2.HouseData;
import com.fenmetec.app.tools.PhoneUtils;
import com.fenmetec.app.weidget.customDialog.CustomDialog;
import com.fenmetec.corelibrary.utils.ObjectUtil;
import com.fenmetec.corelibrary.utils.ScreenUtil;
import com.fenmetec.corelibrary.utils.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HouseAdapter extends RecyclerView.Adapter<HouseAdapter.HouseViewHolder> implements
		View.OnClickListener {
	/**
	 * Houses shown in the content rows; a house's list index is its adapter position minus one
	 * while the header row is shown.
	 */
	private List<HouseBean> mList;
	private Context ctx;
	LayoutInflater mInflater;
	/**
	 * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
	 * onBindViewHolder.
	 */
	private final int HEADER = 1;
	private final int CONTENT = 2;
	private final int FOOTER = 3;
	ItemClickListener mItemClickListener;
	private HouseData houseData;
	/**
	 * Each flag that is true adds one row to getItemCount: the header at position 0, the footer
	 * after the last house.
	 */
	boolean showHeader;
	boolean showFooter;
	
	/**
	 * Call-confirmation dialog, built when the adviser phone text is tapped.
	 */
	private CustomDialog mDialog;
	private CustomDialog.Builder builder;

	/**
	 * Used for pages with a header: the header shows only when the adviser has a non-empty name or
	 * the building has a non-empty id, and the footer never shows; a null houseData gives an empty
	 * list and no header.
	 */
	public HouseAdapter(Context ctx, HouseData houseData) {
		this.ctx = ctx;
		builder = new CustomDialog.Builder(this.ctx);
		if (houseData != null) {
			this.mList = houseData.houses;
		}else {
			this.mList = new ArrayList<HouseBean>();
		}
		mInflater = LayoutInflater.from(ctx);
		this.houseData = houseData;
		if (houseData != null) {
			if ((houseData.adviser != null&&!TextUtils.isEmpty(houseData.adviser.name))||(houseData.building!=null&&!TextUtils.isEmpty(houseData.building.id))) {
				this.showHeader = true;
			}else {
				this.showHeader = false;
			}
		}else {
			this.showHeader = false;
		}
		
		this.showFooter=false;
	}

	/**
	 * Used for plain list pages: the footer row is always present and the header never is, and
	 * houseData stays null; a null list becomes an empty one.
	 */
	public HouseAdapter(Context ctx, List<HouseBean> lists) {
		this.ctx = ctx;
		builder = new CustomDialog.Builder(this.ctx);
		if (lists == null) {
			this.mList =new ArrayList<HouseBean>();
		}else {
			this.mList = lists;
		}
		mInflater = LayoutInflater.from(ctx);
		this.showFooter = true;
		this.showHeader = false;
	}

	/**
	 * Replaces only the houses; showHeader, showFooter and houseData keep their values.
	 */
	public void setData(List<HouseBean> mList) {
		this.mList = mList;
		notifyDataSetChanged();
	}

	/**
	 * Recomputes showHeader with the same rule as the HouseData constructor and leaves showFooter
	 * unchanged.
	 */
	public void setData(HouseData houseData) {
		this.mList = houseData.houses;
		this.houseData = houseData;
		if ((houseData.adviser != null&&!TextUtils.isEmpty(houseData.adviser.name))||(houseData.building!=null&&!TextUtils.isEmpty(houseData.building.id))) {
			this.showHeader = true;
		}else {
			this.showHeader = false;
		}
		notifyDataSetChanged();
	}

	@Override
	public HouseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View mView = null;
		// A header or footer whose flag is off still needs an itemView, so it gets a bare empty
		// View with nothing to bind.
		switch (viewType) {
		case HEADER:
			if (showHeader == true) {
				mView = mInflater.inflate(R.layout.item_house_title,
						viewGroup, false);
			}else {
				mView = new View(ctx);
			}
			break;
		case CONTENT:
			mView = mInflater.inflate(R.layout.item_house_content, viewGroup,
					false);
			break;
		case FOOTER:
			if(showFooter){
				mView = mInflater.inflate(R.layout.item_house_footer,
						viewGroup, false);
			}else {
				mView = new View(ctx);
			}
			break;
		}
		// Header and footer rows get this listener too, so onClick also sees taps on them.
		mView.setOnClickListener(this);
		return new HouseViewHolder(mView,viewType);
	}

	@Override
	public void onBindViewHolder(HouseViewHolder holder, int position) {
		// Set on every bind because a recycled view can move to a new position; onClick reads this
		// tag back.
		holder.itemView.setTag(position);
		int type = getItemViewType(position);
		switch (type) {
		case CONTENT: {
			HouseBean info = null;
			// Only the header shifts the index, since the footer sits after all houses. Example:
			// with the header on, position 3 binds mList.get(2); without it, mList.get(3).
			if(showHeader == true && showFooter == false){
				info = mList.get(position - 1);
			}else if (showHeader == false && showFooter == true) {
				info = mList.get(position);
			}else if (showHeader == true && showFooter == true) {
				info = mList.get(position - 1);
			}else {
				info = mList.get(position);
			}
			
			SimpleDraweeView shareImage = holder.getView(R.id.share_image);
			shareImage.setImageURI(info.url_picture);
			ImageView video_panorama = holder.getView(R.id.video_panorama);
			// Cleared first so a recycled row drops the previous house's icon; it stays empty when
			// neither video nor panorama is "1".
			video_panorama.setImageDrawable(null);
			if ("1".equals(info.video) && "1".equals(info.panorama)) {
				video_panorama.setImageResource(R.drawable.vr_video_tag);
			}else if ("1".equals(info.video)) {
				video_panorama.setImageResource(R.drawable.video_tag);
			}else if ("1".equals(info.panorama)) {
				video_panorama.setImageResource(R.drawable.vr_tag);
			}
			
			TextView title = holder.getView(R.id.title);
			title.setText(info.title);
			TextView district = holder.getView(R.id.district);
			district.setText(info.area + "·" + info.district_name + "·"
					+ info.building_name);
			TextView subway = holder.getView(R.id.subway);
			subway.setText(info.traffic_conditions);
			TextView price = holder.getView(R.id.price);
			// Number in orange and unit in grey, both 12sp. Example: price "3500" and price_type
			// "/mo" give stop1 4 and stop2 7, so indices 0 to 3 are orange and 4 to 6 grey.
			if(!StringUtil.isEmptyStr(info.price)&&!StringUtil.isEmptyStr(info.price_type)){
				int start = 0;
				int stop1 = info.price.length();
				int stop2 = info.price.length() + info.price_type.length();
				SpannableString priceStr = new SpannableString(info.price
						+ info.price_type);
				priceStr.setSpan(new AbsoluteSizeSpan(12, true),
						start, stop1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				priceStr.setSpan(new ForegroundColorSpan(ctx.getResources()
						.getColor(R.color.color_FF9900)), start, stop1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				priceStr.setSpan(new AbsoluteSizeSpan(12, true),
						stop1, stop2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				priceStr.setSpan(new ForegroundColorSpan(ctx.getResources()
						.getColor(R.color.color_999)), stop1, stop2,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				price.setText(priceStr);
				price.setVisibility(View.VISIBLE);
			}else {
				price.setVisibility(View.GONE);
			}
			
			LinearLayout label_layout = holder.getView(R.id.label_layout);
			// hot_points is trimmed and split on the literal '|' character, so "A|B|C" yields
			// three labels; the regex needs the escape because a bare | means alternation.
			if (!StringUtil.isEmptyStr(info.hot_points)) {
				label_layout.setVisibility(View.VISIBLE);
				addLabel(label_layout, info.hot_points.trim().split("\\|"));
			}else {
				label_layout.setVisibility(View.GONE);
			}
			
			break;
		}
			
		case HEADER:
				boolean isAdviserBlankObject = false;
				boolean isBuildBlankObject = false;
				// showHeader can only be true after the HouseData constructor or
				// setData(HouseData), which are the only places that store houseData.
				final Building building = houseData.building;
				RelativeLayout header_building = holder.getView(R.id.header_building);
				// The building block is filled only when ObjectUtil.checkFieldValueNull reports
				// false for building.
				isBuildBlankObject = ObjectUtil.checkFieldValueNull(building);
				if (!isBuildBlankObject) {
					holder.itemView.setVisibility(View.VISIBLE);
					header_building.setVisibility(View.VISIBLE);
					SimpleDraweeView header_image = holder.getView(R.id.header_image);
					header_image.setImageURI(building.url_picture);
					TextView header_title = holder.getView(R.id.header_title);
					header_title.setText(StringUtil.initializeString(building.title));
					
					TextView header_rent = holder.getView(R.id.header_rent);
					String remaining_number = building.remaining_number;
					// The text is a four-character prefix, the count, then one suffix character.
					// Example: remaining_number "12" gives length 7, stop1 6 and stop2 7: indices
					// 0 to 2 grey, 4 to 5 orange bold, 6 grey.
					String rentContent ="在租房源"+remaining_number+"套";
					// When the count is empty, header_rent keeps whatever text it already had from
					// the layout or an earlier bind.
					if (!StringUtil.isEmptyStr(remaining_number)) {
						int start = 0;
						int transferIndex = 4;
						int stop1 = transferIndex+remaining_number.length();
						int stop2 = rentContent.length();
						SpannableString header_rentStr = new SpannableString(rentContent);
						header_rentStr.setSpan(new AbsoluteSizeSpan(12, true),
								start, start+3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						header_rentStr.setSpan(new ForegroundColorSpan(ctx.getResources()
								.getColor(R.color.color_999)), start, start+3,
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						
						header_rentStr.setSpan(new AbsoluteSizeSpan(12, true),
								transferIndex, stop1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						header_rentStr.setSpan(new ForegroundColorSpan(ctx.getResources()
								.getColor(R.color.color_FF9900)), transferIndex, stop1,
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						header_rentStr.setSpan(new StyleSpan(Typeface.BOLD), transferIndex, stop1,
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						
						header_rentStr.setSpan(new AbsoluteSizeSpan(12, true),
								stop1, stop2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						header_rentStr.setSpan(new ForegroundColorSpan(ctx.getResources()
								.getColor(R.color.color_999)), stop1, stop2,
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						header_rent.setText(header_rentStr);
					}
					
					TextView header_price = holder.getView(R.id.header_price);
					String price = building.price;
					String priceAll = price+building.price_type;
					// Same split as the content price, but the number is also bold; with no price
					// the view is hidden.
					if (!StringUtil.isEmptyStr(price)) {
						int start = 0;
						int stop1 = price.length();
						int stop2 = priceAll.length();
						SpannableString priceStr = new SpannableString(priceAll);
						priceStr.setSpan(new AbsoluteSizeSpan(12, true),
								start, stop1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						priceStr.setSpan(new ForegroundColorSpan(ctx.getResources()
								.getColor(R.color.color_FF9900)), start, stop1,
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						priceStr.setSpan(new StyleSpan(Typeface.BOLD), start, stop1,
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						
						priceStr.setSpan(new AbsoluteSizeSpan(12, true),
								stop1, stop2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						priceStr.setSpan(new ForegroundColorSpan(ctx.getResources()
								.getColor(R.color.color_999)), stop1, stop2,
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						header_price.setText(priceStr);
						header_price.setVisibility(View.VISIBLE);
					}else {
						header_price.setVisibility(View.GONE);
					}
					
					TextView header_traffic = holder.getView(R.id.header_traffic);
					header_traffic.setText(StringUtil.initializeString(building.traffic_conditions));
					TextView header_area = holder.getView(R.id.header_area);
					header_area.setText(StringUtil.initializeString(building.area));
				}else {
					header_building.setVisibility(View.GONE);
				}
				
				final Adviser adviser = houseData.adviser;
				RelativeLayout header_adviser = holder.getView(R.id.header_adviser);
				isAdviserBlankObject = ObjectUtil.checkFieldValueNull(adviser);
				// Built the same way as the building block: it is filled only when
				// checkFieldValueNull reports false for adviser.
				if (!isAdviserBlankObject) {
					holder.itemView.setVisibility(View.VISIBLE);
					header_adviser.setVisibility(View.VISIBLE);
					SimpleDraweeView adviser_image = holder.getView(R.id.adviser_image);
					adviser_image.setImageURI(adviser.header_url);
					
					TextView adviser_name = holder.getView(R.id.adviser_name);
					
					String name = adviser.name;
					// Chinese name bold 14sp, then the space and English name 11sp. Example: name
					// "AB" and englist_name "Cd" give "AB Cd", stop1 2 and stop2 5.
					String adviserName = name+" "+adviser.englist_name;
					if (!StringUtil.isEmptyStr(name)) {
						int start = 0;
						int stop1 = name.length();
						int stop2 = adviserName.length();
						SpannableString nameStr = new SpannableString(adviserName);
						nameStr.setSpan(new AbsoluteSizeSpan(14, true),
								start, stop1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						nameStr.setSpan(new StyleSpan(Typeface.BOLD), start, stop1,
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						nameStr.setSpan(new AbsoluteSizeSpan(11, true),
								stop1, stop2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						adviser_name.setText(nameStr);
					}
					
					TextView adviser_message = holder.getView(R.id.adviser_message);
					adviser_message.setText(StringUtil.initializeString(adviser.avviser_title));
					
					
					TextView adviser_phone = holder.getView(R.id.adviser_phone);
					adviser_phone.setText(StringUtil.initializeString(adviser.telephone_description));
					// A new listener is set on each bind, replacing the one from the row's
					// previous binding.
					adviser_phone.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Logs analytics event "20006" with the current city id and, when a
							// building exists, its title joined to its id, before showing the
							// dialog.
							Map<String, String> map = new HashMap<String, String>();
							map.put("cityId", ConfigManager.getConfigManager().getCityInfo().id);
							if (building!=null) {
								map.put("name", building.title+building.id);
							}
						    MobclickAgent.onEvent(ctx, "20006",map);
							// The number is captured here so the dial button calls the adviser
							// bound at tap time.
							final String phoneString = adviser.telephone;
						    // All calls reuse the one builder made in the constructor.
						    // mDialog holds the last dialog created, and both buttons dismiss it.
						    mDialog = builder.setMessage(phoneString).
						    		  setCancelButton("取消", new View.OnClickListener() {
						    			@Override
						    			public void onClick(View v) {
						    				mDialog.dismiss();
						    			}
						    		  }).
						    		  setSureButton("拨打", new View.OnClickListener() {
						    			@Override
						    			public void onClick(View v) {
						    				PhoneUtils.call(phoneString);
						    				mDialog.dismiss();
						    			}
						    		  }).
						    		  createDialog();
							mDialog.show();
						}
					});
				}else {
					header_adviser.setVisibility(View.GONE);
				}
				// Final visibility of the whole header row: hidden only when both blocks are
				// blank. This overrides the setVisibility calls made above.
				if (isAdviserBlankObject&&isBuildBlankObject) {
					holder.itemView.setVisibility(View.GONE);
				}else {
					holder.itemView.setVisibility(View.VISIBLE);
				}
			break;
		}
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0 && showHeader == true) {
			return HEADER;
		} else if (showFooter&&position == mList.size() + (showHeader == true ? 1 : 0)) {
			return FOOTER;
		}

		return CONTENT;
	}

	@Override
	public int getItemCount() {
		// Header or footer alone gives size+1, both give size+2, neither gives size; this must
		// agree with getItemViewType and the index shift in onBindViewHolder.
		if(showHeader == true && showFooter == false || showHeader == false && showFooter == true){
			return mList.size() + 1;
		}else if (showHeader == true && showFooter == true) {
			return mList.size() + 2;
		}else {
			return mList.size();
		}
	}

	@Override
	public void onClick(View v) {
		if (mItemClickListener != null) { // 判断是否设置 click事件
			// The tag is the Integer set in onBindViewHolder. Item positions passed on are list
			// indices, and positions outside the listed ranges are ignored. With neither header
			// nor footer, every tap goes to onItemClick.
			int position = (int) v.getTag();
			int type = getItemViewType(position);
			if(showHeader == true && showFooter == false){
				if (position == 0) {
					mItemClickListener.onHeaderRefresh(v);
				}else if (position > 0 && position <= mList.size()) {
					mItemClickListener.onItemClick(v, position - 1, type);
				}
			}else if (showHeader == false && showFooter == true) {
				if (position >= 0 && position < mList.size()) {
					mItemClickListener.onItemClick(v, position, type);
				}else if (position == mList.size()) {
					mItemClickListener.onLoadMore(v);
				}
			}else if (showHeader == true && showFooter == true) {
				if (position == 0) {
					mItemClickListener.onHeaderRefresh(v);
				}else if (position > 0 && position < mList.size() + 1) {
					mItemClickListener.onItemClick(v, position - 1, type);
				}else if (position == mList.size()+1) {
					mItemClickListener.onLoadMore(v);
				}
			}else {
				mItemClickListener.onItemClick(v, position, type);
			}
		}
	}

	/**
	 * onHeaderRefresh fires for a tap at position 0 while the header shows, onItemClick receives
	 * the list index and view type, and onLoadMore fires for the footer.
	 */
	public interface ItemClickListener {
		void onHeaderRefresh(View v);

		void onItemClick(View v, int position, int type);

		void onLoadMore(View v);
	}

	/**
	 * Only one listener is kept; while it is null, onClick does nothing.
	 */
	public void addItemClickListener(ItemClickListener listener) {
		mItemClickListener = listener;
	}

	/** View 容器 **/
	protected class HouseViewHolder extends RecyclerView.ViewHolder {
		int type;
		private View mConvertView;
		/**
		 * Caches child views by id so each findViewById runs once per holder.
		 */
		private SparseArray<View> mView; // 控件容器

		public HouseViewHolder(View itemView, int type) {
			super(itemView);
			this.mConvertView = itemView;
			this.type = type;
			mView = new SparseArray<View>();
		}

		/** 获取指定控件*/
		@SuppressWarnings("unchecked")
		public <T extends View> T getView(int id) {
			// A lookup that finds nothing stores null, which get returns as a miss, so such ids
			// are searched again. The cast to T is unchecked and trusts the caller's type.
			View v = mView.get(id);
			if (v == null) {
				v = mConvertView.findViewById(id);
				mView.put(id, v);
			}
			return (T) v;
		}

	}

	 private void addLabel(LinearLayout linearLayout,String[] array){
    	  // Cleared first so a recycled row does not pile up labels from earlier binds.
    	  linearLayout.removeAllViews();
    	  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
          params.rightMargin =ScreenUtil.dp2px(5);
          if(array.length<=0){
              return;
          }
          for( int i = 0; i< array.length; i++){
              TextView textView = new TextView(ctx);
              textView.setTextSize(12);
              textView.setHeight(ScreenUtil.dp2px(20));
              textView.setGravity(Gravity.CENTER);
              textView.setText(array[i]);
              // Only the first three labels get their own color and background; later ones keep
              // the TextView defaults.
              if(0 == i ){
                  textView.setTextColor(ctx.getResources().getColor(R.color.cca99e));
                  textView.setBackgroundResource(R.drawable.label_bg1);
              }else if(  1 == i ){
                  textView.setTextColor(ctx.getResources().getColor(R.color.b6b4b7));
                  textView.setBackgroundResource(R.drawable.label_bg2);
              }else if(  2 == i ){
                  textView.setTextColor(ctx.getResources().getColor(R.color.a4aec5));
                  textView.setBackgroundResource(R.drawable.label_bg3);
              }
              // Index i appends in array order, since the container was just emptied.
              linearLayout.addView(textView,i,params);
          }
      }
}
