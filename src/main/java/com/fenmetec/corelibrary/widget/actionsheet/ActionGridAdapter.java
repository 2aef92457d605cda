/*
 * Binds a list of ActionBean items to grid cells, picking a text or an image layout for each item
 * from its type. The list is static, so every instance shares it. The resource constructor clears
 * it and refills it with text items from a string array, and the list constructor swaps in the
 * given list when it is non-empty. getView inflates a layout only when no view is recycled, keeps
 * the child views in a holder set as the view's tag, then binds the item's text, image and
 * caption.
 */
package com.fenmetec.corelibrary.widget.actionsheet;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmetec.corelibrary.R;
import com.fenmetec.corelibrary.utils.ScreenUtil;
import com.fenmetec.corelibrary.utils.StringUtil;

import java.util.ArrayList;

public class ActionGridAdapter extends BaseAdapter{

    public static final int	ITEM_TEXT	= 0;
    public static final int	ITEM_IMAGE	= 1;

    private LayoutInflater inflater;
    /**
     * Shared across all adapters, so creating another one changes what an existing adapter shows.
     */
    private static ArrayList<ActionBean> list = new ArrayList<ActionBean>();
    protected String value;
    private Context context;
    /**
     * Divides the parent width when sizing image cells in getView; only the value 3 selects the
     * proportional height.
     */
    private int max = 7;
    /**
     * Applied to text items and to image captions.
     */
    private float textSize = 20.0f;
    private int rec = R.array.action_normal;



    public ArrayList<ActionBean> getList() {
        return list;
    }

    public ActionGridAdapter(Context context, int max,int rec,float textSize) {
        this.context = context;
        this.max = max;
        this.rec = rec;
        this.textSize = textSize;
        // Clearing first keeps items from earlier adapters out; each string of the rec array then
        // becomes one ITEM_TEXT bean.
        list.clear();
        initList(context);
        int page = list.size()%max;
        if(page==0||page==max){
        }else {
            int z = max-page;
            for (int i = 0; i < z; i++) {
            }
        }
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public ActionGridAdapter(Context context, int max,ArrayList<ActionBean> actionBeanList,float textSize) {
        this.context = context;
        this.max = max;
        this.textSize = textSize;
        // A null or empty list keeps whatever the shared list already holds. Otherwise the
        // caller's list is used by reference, so later changes to it show here.
        if(actionBeanList != null && actionBeanList.size()!=0){
            list = actionBeanList;
        }
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private	 void initList(Context context){
        String[] actionItem = context.getResources().getStringArray(rec);
        for (int i = 0; i < actionItem.length; i++) {
            list.add(new ActionBean(actionItem[i],ITEM_TEXT));
        }
    }

    /**
     * Each bean's type must be ITEM_TEXT or ITEM_IMAGE, the two kinds counted by getViewTypeCount,
     * since getView handles only these.
     */
    public int getItemViewType(int position) {
        return list.get(position).type;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public int getCount() {
        if(list == null)
            return 0;

        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        TextCodeView tholder = null;
        ImageCodeView iholder = null;
        // 区分item类型
        if (convertView == null) {
            switch (type) {
            case ITEM_TEXT:
                tholder = new TextCodeView();
                convertView = inflater.inflate(R.layout.action_text_item, parent,
                        false);

                tholder.sortKeyLayout=(LinearLayout)convertView.findViewById(R.id.city_item_layout);
                	tholder.sortKeyLayout.setBackgroundColor(Color.parseColor("#f0f0f5"));

                tholder.tv_name = (TextView) convertView
                        .findViewById(R.id.tv_string);
                tholder.tv_name.setTextSize(textSize);
                convertView.setTag(tholder);
                break;

            case ITEM_IMAGE:
                iholder = new ImageCodeView();
                convertView = inflater.inflate(R.layout.action_image_item, parent, false);
                iholder.sortKeyLayout = (LinearLayout)convertView.findViewById(R.id.city_item_layout);
                	iholder.sortKeyLayout.setBackgroundColor(Color.parseColor("#f0f0f5"));

                iholder.iv_name = (ImageView) convertView
                        .findViewById(R.id.city_sort_key_iv);
                iholder.tv_des = (TextView) convertView
                                    .findViewById(R.id.tv_des);

                convertView.setTag(iholder);
                break;

            }
        } else {
            // The recycled view came from the same view type, so its tag holds the matching holder
            // class.
            switch (type) {
                case ITEM_TEXT:
                    tholder = (TextCodeView) convertView.getTag();
                    break;

            case ITEM_IMAGE:
                iholder = (ImageCodeView) convertView.getTag();
                break;
            }
        }
        //设置数据
        switch (type) {
            case ITEM_TEXT:
                tholder.tv_name.setText(list.get(position).getName());
                break;
            case ITEM_IMAGE:
                // Set on every call, so a recycled view shows the image and caption of this item.
                iholder.iv_name.setImageResource(list.get(position).getResId());
                // An empty name hides the caption with GONE, so a recycled view does not keep an
                // old caption.
                if(!StringUtil.isEmptyStr(list.get(position).getName())){
                    iholder.tv_des.setText(list.get(position).getName());
                    iholder.tv_des.setTextSize(textSize);
                    iholder.tv_des.setVisibility(View.VISIBLE);
                }else {
                    iholder.tv_des.setVisibility(View.GONE);
                }

                // With 3, the image fills the width and its height is parent width / 7.2, so 720
                // px gives 100 px. Any other max ends in a fixed 60 dp square, since the dp values
                // replace the computed size.
                if(max==3) {
                    double width = parent.getWidth();
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, (int) (width / (max*2.4)));
                    iholder.iv_name.setLayoutParams(layoutParams);
                }else{
                    int width = parent.getWidth()/max;
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, width);
                        layoutParams.height = ScreenUtil.dp2px(60);
                        layoutParams.width = ScreenUtil.dp2px(60);
                    iholder.iv_name.setLayoutParams(layoutParams);
                }
                break;
        }
        return convertView;
    }

    public void setInitialValue(String value) {

        this.value = value;

    }

    /**
     * Holds a text cell's views and is kept as that view's tag.
     */
    class TextCodeView {
        public TextView tv_name;
        public LinearLayout sortKeyLayout;

    }
    class ImageCodeView {
        public ImageView iv_name;
        public TextView tv_des;
        public LinearLayout sortKeyLayout;

    }

}
