/*
 * Hosts a HouseFragment list below a search field showing the text passed in through HOUSE_SEARCH.
 * Leaving reports back to the caller: result code 1 on back, or code 2 with the search text when
 * the search field is tapped, so the caller can reopen its search.
 */
package com.fenmetec.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.fenmetec.app.R;
import com.fenmetec.app.base.SlidingActivity;
import com.fenmetec.app.container.HouseFragment;
import com.fenmetec.app.manager.ConfigManager;
import com.fenmetec.corelibrary.tools.injector.InjectView;
import com.fenmetec.corelibrary.tools.injector.Injector;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 列表页
 */
public class HouseActivity extends SlidingActivity implements View.OnClickListener {
    public static final String HOUSE_SEARCH = "house_search";
    public @InjectView(R.id.search_text)
    EditText search_text;
    @InjectView(R.id.left_btn)
    ImageView left_btn;

    String searchText;
    HouseFragment houseFragment;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_house);
        Injector.get(this).inject();

        // After recreation, the fragment manager has restored the fragment saved under this key in
        // onSaveInstanceState. That instance is reused instead of building a second one.
        if (savedInstance != null) {
            houseFragment = (HouseFragment) getSupportFragmentManager().getFragment(savedInstance, "HouseActivity");
        } else {
            houseFragment = HouseFragment.newInstance("HouseActivity");
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_house, houseFragment)
                .commit();
        Intent intent = getIntent();
        searchText = intent.getStringExtra(HOUSE_SEARCH);
        search_text.setText(searchText);
        Map<String, String> map_Success = new HashMap<String, String>();
        map_Success.put("cityId", ConfigManager.getConfigManager().getCityInfo().id);
        MobclickAgent.onEvent(this, "20015", map_Success);

        // The fragment gets the same search text shown in the field.
        houseFragment.setSearchText(searchText);
        search_text.setOnClickListener(this);
        left_btn.setOnClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the fragment reference under the key that onCreate reads back.
        getSupportFragmentManager().putFragment(outState, "HouseActivity", houseFragment);
    }

    @Override
    public void onBackPressed() {
        Intent mIntent = new Intent();
        // Result code 1 marks a plain back exit; onChangedSearch uses 2.
        setResult(1, mIntent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_text:
                onChangedSearch();
                break;
            case R.id.left_btn:
                onBackPressed();
                break;
        }
    }

    /**
     * The search field acts as a button. Tapping it returns code 2 with the current search text
     * under "searchText" and closes this screen.
     */
    private void onChangedSearch() {
        Intent intent = new Intent();
        intent.putExtra("searchText", searchText);
        setResult(2, intent);
        finish();
    }
}
