/*
 * Runs the search screen. While the box is empty it shows hot and recent searches fetched from the
 * server. Once text is typed it sends a search request on each change and shows either the
 * matching results or an empty state with a contact-advisor button. The SearchTextWatcher drives
 * this: onTextChanged picks netHistory or netSearchList, and afterTextChanged switches which
 * layout is visible. Picking any entry, or submitting from the keyboard, opens HouseActivity with
 * the chosen text under "house_search". The result code and "searchText" sent back from there
 * decide whether the next back press reopens HouseActivity or leaves.
 */
package com.fenmetec.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenmetec.app.R;
import com.fenmetec.app.base.SlidingActivity;
import com.fenmetec.app.component.search.SearchHistory;
import com.fenmetec.app.component.search.SearchList;
import com.fenmetec.app.model.v2.SearchBean;
import com.fenmetec.app.model.v2.SearchData;
import com.fenmetec.app.tools.PhoneUtils;
import com.fenmetec.app.tools.network.RequestHelper;
import com.fenmetec.app.views.LoadingView;
import com.fenmetec.app.weidget.customDialog.CustomDialog;
import com.fenmetec.corelibrary.tools.injector.InjectView;
import com.fenmetec.corelibrary.tools.injector.Injector;
import com.fenmetec.corelibrary.tools.network.ReqCallBack;
import com.fenmetec.corelibrary.utils.StringUtil;

import java.util.HashMap;
import java.util.List;

public class SearchActivity extends SlidingActivity implements View.OnClickListener {

    /**
     * The view fields are null until Injector fills them in onCreate, so no listener or request
     * may touch them before that.
     */
    @InjectView(R.id.search)            EditText        search;
    @InjectView(R.id.search_cancel)     TextView        search_cancel;
    @InjectView(R.id.search_clear)      ImageView       search_clear;
    @InjectView(R.id.history_layout)    SearchHistory   history_layout;
    @InjectView(R.id.list_layout)       SearchList      list_layout;
    @InjectView(R.id.view_loading)      LoadingView     view_loading;

    private CustomDialog        mDialog;
    private CustomDialog.Builder builder;
    /**
     * Set in onActivityResult when HouseActivity returns code 2; while true, one back press
     * reopens HouseActivity with searchText and resets the flag, so the following back press
     * leaves.
     */
    private boolean             bSearch;
    private String              searchText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Must follow setContentView and come before every line below, because they all use the
        // injected views.
        Injector.get(this).inject();

        bSearch = false;

        search_cancel.setOnClickListener(this);
        search_clear.setOnClickListener(this);

        search.addTextChangedListener(new SearchTextWatcher());
        // A keyboard action opens HouseActivity with the whole current text, even an empty string;
        // returning false leaves the event unconsumed.
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                String searchName = String.valueOf(search.getText());

                Intent intent = new Intent();
                intent.setClass(SearchActivity.this, HouseActivity.class);
                intent.putExtra("house_search", searchName);
                startActivityForResult(intent, 0);

                return false;
            }
        });

        // The box starts empty, so the starting state matches the empty-text branch of
        // afterTextChanged.
        search_clear.setVisibility(View.GONE);
        history_layout.setVisibility(View.VISIBLE);
        list_layout.setVisibility(View.GONE);

        // onResume always runs after onCreate, so on first launch the history is requested here
        // and again there.
        netHistory();

        // The dialog is built once and reused: the empty-result button in netSearchList shows it,
        // and both of its buttons dismiss it, the second after calling PhoneUtils.call.
        builder = new CustomDialog.Builder(this);
        mDialog = builder.setMessage("400-000-0000")
                .setCancelButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mDialog.dismiss();
                    }
                })
                .setSureButton("拨打", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //拨打电话
                        PhoneUtils.call("400-000-0000");

                        mDialog.dismiss();
                    }
                }).createDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 重新获取历史记录
        netHistory();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.search_cancel: {
                // 关闭界面
                onBackPressed();
            }break;

            // setText("") goes through SearchTextWatcher, which requests the history again and
            // switches back to the history layout.
            case R.id.search_clear: {
                // 清空搜索框
                search.setText("");
            }break;
        }
    }

    @Override
    public void onBackPressed() {
        if(bSearch) {
            bSearch = false;

            Intent intent = new Intent();
            intent.setClass(this, HouseActivity.class);
            intent.putExtra("house_search", searchText);
            startActivityForResult(intent, 0);
        } else {
            // The soft keyboard is hidden only after the normal back handling, using the decor
            // view's window token.
            super.onBackPressed();

            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Covers the whole screen with the loading page until the reply arrives. On success it parses
     * the reply into SearchData and gives both lists to history_layout; on failure it shows the
     * error text in place of the loading page.
     */
    private void netHistory() {

        view_loading.showLoadingPage();

        RequestHelper.requestAsyn("search/history/", null, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {

                final SearchData searchData = JSONObject.parseObject(result, SearchData.class);

                view_loading.hideLoadingPageAndNoData();

                // The callbacks use the searchData captured from this reply, so a clicked position
                // is read from the same lists that were drawn.
                history_layout.setSearchHistoryData(searchData.ranking_list, searchData.recently, new SearchHistory.OnSearchHistoryListener() {
                    @Override
                    public void onRankingClick(View view, int position) {
                        final SearchBean bean = searchData.ranking_list.get(position);
                        Intent intent = new Intent();
                        intent.setClass(SearchActivity.this, HouseActivity.class);
                        intent.putExtra("house_search", bean.name);
                        startActivityForResult(intent, 0);
                    }

                    @Override
                    public void onRecentlyClick(View view, int position) {
                        final SearchBean bean = searchData.recently.get(position);
                        Intent intent = new Intent();
                        intent.setClass(SearchActivity.this, HouseActivity.class);
                        intent.putExtra("house_search", bean.name);
                        startActivityForResult(intent, 0);
                    }

                    @Override
                    public void onClearClick(View view) {
                        // netClearSearch fetches the history again only if the clear request
                        // succeeds.
                        netClearSearch();
                    }
                });
            }

            @Override
            public void onReqFailed(String errorMsg) {

                view_loading.showNoData(errorMsg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only code 2 sets bSearch; any other code clears it. searchText is overwritten on every
        // return, for example a return with code 0 leaves bSearch false.
        bSearch = resultCode == 2;
        searchText = data.getStringExtra("searchText");
    }

    private void netClearSearch() {

        RequestHelper.requestAsyn("search/clear/", null, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {

                netHistory();
            }

            @Override
            public void onReqFailed(String errorMsg) {

            }
        });
    }

    private void netSearchList(final String searchName) {

        // Old rows are removed at once, so the previous text's results are not shown while this
        // request is in flight.
        list_layout.clearSearchListData();

        HashMap<String, Object> reqParam = new HashMap<>();
        reqParam.put("key", searchName);
        RequestHelper.requestAsyn("search/main/", reqParam, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                // A late reply for earlier text is dropped, so only the current text's results show.
                if (!searchName.equals(search.getText().toString())) return;
                final List<SearchBean> mList = JSONArray.parseArray(result, SearchBean.class);
                // An empty array means no match. The message gets a grey color and a 14dp size
                // over its full length and is shown with a button that opens mDialog.
                if(mList.size() == 0) {

                    SpannableString ss = new SpannableString("Sorry，暂无满足您筛选条件的房源～");
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_999));
                    ss.setSpan(foregroundColorSpan, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(14, true);
                    ss.setSpan(absoluteSizeSpan, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    view_loading.showNoDataWithBtn(ss,R.drawable.empty_house, "联系顾问", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mDialog.show();
                        }
                    });
                } else {
                    view_loading.hideLoadingPageAndNoData();

                    // The item listener reads from this reply's mList, so positions match the rows
                    // just set.
                    list_layout.setSearchListData(mList, searchName, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                            final SearchBean bean = mList.get(position);
                            Intent intent = new Intent();
                            intent.setClass(SearchActivity.this, HouseActivity.class);
                            intent.putExtra("house_search", bean.name);
                            startActivityForResult(intent, 0);
                        }
                    });
                }

            }

            @Override
            public void onReqFailed(String errorMsg) {
                if (!searchName.equals(search.getText().toString())) return;
                view_loading.showNoData(errorMsg);
            }
        });
    }

    @Override
    protected boolean enableSlidingAnim() {
        return true;
    }

    class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            // Empty text brings back the history; any other text is sent as a new search. One
            // request goes out per change, and the stale-reply check drops the older answers.
            if(StringUtil.isEmptyStr(charSequence)) {

                // 历史记录
                netHistory();
            } else {

                // 获取搜索结果
                netSearchList(charSequence.toString());
            }

            // Moves the cursor to the end after every change, including changes made by setText.
            search.setSelection(charSequence.length());
        }

        @Override
        public void afterTextChanged(Editable editable) {

            // Runs after onTextChanged, so the request has already started when the layouts are
            // switched.
            if(editable.length() > 0) {
                search_clear.setVisibility(View.VISIBLE);
                history_layout.setVisibility(View.GONE);
                list_layout.setVisibility(View.VISIBLE);
            } else {
                search_clear.setVisibility(View.GONE);
                history_layout.setVisibility(View.VISIBLE);
                list_layout.setVisibility(View.GONE);
            }
        }
    }
}
