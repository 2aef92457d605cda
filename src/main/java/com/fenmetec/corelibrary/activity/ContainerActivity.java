/*
 * Hosts one Fragment whose class name comes from the launching Intent under NAME, with an optional
 * title bar whose text comes from TITLE_NAME. onCreate reads both extras and closes the screen
 * when no class name is given. Otherwise it shows or hides the title bar, and it adds the Fragment
 * only on a fresh start, not on re-creation.
 */
package com.fenmetec.corelibrary.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmetec.corelibrary.R;
import com.fenmetec.corelibrary.base.HzActivity;

/**
 * 适用于做一些页面跳转，可以返回到原界面，用法：
 * Intent intent = new Intent(getActivity(), ContainerActivity.class);
 * intent.putExtra(ContainerActivity.NAME, XxxFragment.class.getName());
 * startActivityForResult(intent, 0);
 *
 */
public class ContainerActivity extends HzActivity {
    /**
     * Intent extra key for the fully qualified Fragment class name, which initViewData passes to
     * Fragment.instantiate.
     */
    public static final String NAME = "key_name";
    /**
     * Intent extra key for the title text; when it is absent or empty, the title bar is hidden.
     */
    public static final String TITLE_NAME = "key_title_name";
    private String name;
    private String mTitleName;
    private Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        getIntentValue();
        // 没有指定Fragment时界面已关闭，不再加载
        if (TextUtils.isEmpty(name)) {
            return;
        }
        initTitleBar();
        // 加载界面；重建时Fragment已由FragmentManager恢复，不再添加
        if (savedInstanceState == null) {
            initViewData();
        }
    }

    public void getIntentValue() {
        // Both values stay as fields because initTitleBar and initViewData read them later in
        // onCreate.
        name = getIntent().getStringExtra(NAME);
        mTitleName = getIntent().getStringExtra(TITLE_NAME);
        if (TextUtils.isEmpty(name)) {
            // finish() only schedules closing and onCreate keeps running, so onCreate must check
            // name again before doing anything else.
            finish();
            Toast.makeText(this, "没有指定Fragment!", Toast.LENGTH_SHORT).show();
        }
    }

    private void initTitleBar() {
        View titleBar = findViewById(R.id.rl_title_bar);
        TextView centerText;
        TextView rightText;
        // With a title, the center text shows it, the right text is hidden and the left button
        // closes the activity; without a title, the whole bar is gone.
        if (!TextUtils.isEmpty(mTitleName)) {
            titleBar.setVisibility(View.VISIBLE);
            centerText = (TextView) findViewById(R.id.center_text);
            rightText = (TextView) findViewById(R.id.right_text);
            findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            centerText.setText(mTitleName);
            rightText.setVisibility(View.GONE);
        } else {
            titleBar.setVisibility(View.GONE);
        }
    }

    /**
     * 加载显示视图
     */
    protected void initViewData() {
        if (fragment == null) {
            // Fragment.instantiate builds the class by name through reflection with no arguments,
            // so the named class needs a public no-argument constructor, and a bad name throws
            // here.
            fragment = Fragment.instantiate(this, name, null);
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        /*
         * fragment不为null时添加到容器中，然后显示
         */
        if (fragment != null) {
            // The Fragment is placed in the container view R.id.system_notice of
            // activity_container.
            ft.add(R.id.system_notice, fragment);
        }
        ft.show(fragment);
        // commitAllowingStateLoss lets the commit run even after state was saved, at the risk that
        // this addition is not restored later.
        ft.commitAllowingStateLoss();
    }


}
