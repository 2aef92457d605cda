/*
 * Shows SearchBean names and colours the first occurrence of the current suggestion in one colour
 * and the rest of the name in another. setDatas(list, suggestion) stores the suggestion before
 * passing the list on, so rows bound afterwards use it.
 */
package com.fenmetec.app.component.search;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenmetec.app.R;
import com.fenmetec.app.model.v2.SearchBean;
import com.fenmetec.corelibrary.tools.adapter.CommonAdapter;
import com.fenmetec.corelibrary.tools.adapter.CommonViewHolder;
import com.fenmetec.corelibrary.utils.StringUtil;

import java.util.List;

/**
 * 普通简单列表
 *
 */
public class SearchAdapter extends CommonAdapter<SearchBean> {

    /**
     * When null or empty, no row is highlighted and the whole name gets the plain colour.
     */
    String suggestion;

    Context ctx;

	public SearchAdapter(Context context, List<SearchBean> mDatas) {
		super(context, mDatas, R.layout.item_string);
        ctx=context;
	}

	@Override
	protected void convert(CommonViewHolder viewHolder, SearchBean item, int position, ViewGroup parent) {
		TextView textView = viewHolder.getView(R.id.tv_string);
		SpannableString ss=new SpannableString(item.name);
        int index=0;
        int matchLength=0;
        boolean matched=false;
        // Three forms are tried in order: as typed, upper case, lower case; the first that occurs
        // wins. For example, with name "ABC phone" and suggestion "abc", the typed form misses and
        // "ABC" hits at index 0 with length 3, so characters 0–3 are highlighted.
        if(!StringUtil.isEmptyStr(suggestion)){
            if(item.name.indexOf(suggestion) != -1){
                matched=true;
                index=item.name.indexOf(suggestion);
                matchLength=suggestion.length();
            }else if(item.name.indexOf(suggestion.toUpperCase()) != -1){
                matched=true;
                index=item.name.indexOf(suggestion.toUpperCase());
                matchLength=suggestion.toUpperCase().length();
            }else if(item.name.indexOf(suggestion.toLowerCase()) != -1){
                matched=true;
                index=item.name.indexOf(suggestion.toLowerCase());
                matchLength=suggestion.toLowerCase().length();
            }
        }
        int itemLength=item.name.length();
        if(matched){

            // Colours the text before the match; when the match starts at 0 this range is empty.
            ss.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(R.color.color_FF6A6A77)),0,index,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The span ends after the form that matched, whose length can differ from the
            // suggestion's once its case is changed.
            ss.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(R.color.color_FF9900)),index,index+matchLength,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Colours the rest of the name after the match; the range is empty when the match ends
            // the name.
            ss.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(R.color.color_FF6A6A77)),index+matchLength,itemLength,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }else{
            ss.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(R.color.color_FF6A6A77)),0,itemLength,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(ss);

	}

    /**
     * Only this overload updates the suggestion; the one-argument setDatas leaves the old one in
     * place.
     */
    public void setDatas(List<SearchBean> mDatas, String suggestion) {
        this.suggestion=suggestion;
        super.setDatas(mDatas);
    }

}
