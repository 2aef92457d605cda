/*
 * Custom view wrapping a ListView fed by a SearchAdapter, which shows search suggestions with the
 * match highlighted. initView inflates search_list, binds the ListView and attaches an adapter
 * created with no data. setSearchListData installs the click listener and passes the list and the
 * suggestion to the adapter. clearSearchListData hands the adapter a null list.
 */
package com.fenmetec.app.component.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fenmetec.app.R;
import com.fenmetec.app.model.v2.SearchBean;
import com.fenmetec.corelibrary.tools.injector.InjectView;
import com.fenmetec.corelibrary.tools.injector.InjectorView;
import com.fenmetec.corelibrary.utils.ScreenUtil;

import java.util.List;

public class SearchList extends LinearLayout{

    SearchAdapter searchAdapter;

    @InjectView(R.id.recyclerView)
    ListView recyclerView;

    public SearchList(Context context) {
        this(context,null);
    }

    public SearchList(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SearchList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        LinearLayout ll = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.search_list, null);
        int marginHorizontal=ScreenUtil.dp2px(0);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(marginHorizontal, 0, marginHorizontal, 0);
        addView(ll, params);
        InjectorView.get(SearchList.this).inject();
        // Created once and reused for every update, so only its data and suggestion change between
        // searches.
        searchAdapter=new SearchAdapter(getContext(),null);
        recyclerView.setAdapter(searchAdapter);
    }

    public void setSearchListData(List<SearchBean> searchList,String suggestion,AdapterView.OnItemClickListener onItemClickListener){
        // Replaces any earlier listener, so the latest call decides what a tap does.
        recyclerView.setOnItemClickListener(onItemClickListener);
        searchAdapter.setDatas(searchList,suggestion);
    }

    public void clearSearchListData(){
        // The one-argument setDatas leaves the adapter's stored suggestion in place until the next
        // setSearchListData call.
        searchAdapter.setDatas(null);
    }
}
