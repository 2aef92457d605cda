/*
 * Builds the "mine" page: onActivityCreated looks up five entry views through the host activity
 * and wires each one to a handler. Collection and browsing history both open BrowserActivity and
 * differ only in the BROWSER_ENUM_VALUE extra. The contact entry shows a dialog that can place a
 * call, and the find-house and put-house entries start their own activities. All handlers use the
 * activity captured in onActivityCreated as their context.
 */
package com.fenmetec.app.container;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenmetec.app.R;
import com.fenmetec.app.activity.BrowserActivity;
import com.fenmetec.app.activity.FindHouseActivity;
import com.fenmetec.app.activity.PutHouseActivity;
import com.fenmetec.app.base.BaseFragment;
import com.fenmetec.app.tools.PhoneUtils;
import com.fenmetec.app.weidget.customDialog.CustomDialog;
import com.fenmetec.corelibrary.tools.log.DLog;

/**
 * 我的页面
 *
 */

public class MineFragment  extends BaseFragment{
    /**
     * Set in onActivityCreated. The click handlers that use it as the Intent context are only
     * registered after that point.
     */
    private Activity mActivity;
    private CustomDialog mDialog;
    /**
     * Created once in onActivityCreated and reused for every contact dialog.
     */
    private CustomDialog.Builder builder;
    final String TAG = MineFragment.class.getSimpleName();
    /**
     * 创建fragment,传值
     */
    public static MineFragment newInstance(String value){
        MineFragment mineFragment=new MineFragment();
        Bundle bundle=new Bundle();
        bundle.putString("tag", value);
        mineFragment.setArguments(bundle);
        return mineFragment;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up through the activity rather than the fragment's own view. This
        // depends on the fragment's layout already being in the activity's hierarchy by
        // onActivityCreated.
        mActivity = getActivity();
        Toolbar toolbar = (Toolbar) mActivity.findViewById(R.id.toolbar_normal);

        // 我的收藏
        mActivity.findViewById(R.id.collection).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onMyCollectionClick();
            }
        });

        // 浏览记录
        mActivity.findViewById(R.id.browse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMyBrowserClick();
            }
        });
        // Created before the contact entry gets its listener, so onMyTelephoneClick always finds a
        // builder.
        builder = new CustomDialog.Builder(getContext());

        // 联系我们
        mActivity.findViewById(R.id.telephone).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onMyTelephoneClick();
            }
        });

        // 帮你找房
        mActivity.findViewById(R.id.find_house).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFindHouseClick();
            }
        });

        // 投放房源
        mActivity.findViewById(R.id.put_house).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPutHouseClick();
            }
        });

    }


    private void onMyCollectionClick() {
        Intent intent = new Intent();
        intent.setClass(mActivity, BrowserActivity.class);
        // COLLECT here and BROWSER below select which list BrowserActivity shows; the rest of the
        // intent is identical.
        intent.putExtra("BROWSER_ENUM_VALUE", BrowserActivity.BrowserEnum.COLLECT.getValue());
        startActivity(intent);
    }

    private void onMyBrowserClick() {
        Intent intent = new Intent();
        intent.setClass(mActivity, BrowserActivity.class);
        intent.putExtra("BROWSER_ENUM_VALUE", BrowserActivity.BrowserEnum.BROWSER.getValue());
        startActivity(intent);
    }



    private void onMyTelephoneClick() {
        final String phone = "400-000-0000";
        // Each tap builds a new dialog from the shared builder and replaces mDialog. The buttons
        // dismiss through the field, so they close the dialog most recently shown.
        mDialog = builder.setMessage(phone)
                .setCancelButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                    }
                })
                .setSureButton("拨打", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dials the same number that the dialog shows as its message, then
                        // dismisses the dialog.
                        PhoneUtils.call(phone);
                        mDialog.dismiss();
                    }
                })
                .createDialog();
        mDialog.show();
    }

    private void onFindHouseClick() {
        Intent intent = new Intent(mActivity, FindHouseActivity.class);
        startActivity(intent);
    }

    private void onPutHouseClick() {
        Intent intent = new Intent(mActivity, PutHouseActivity.class);
        startActivity(intent);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only logs the visibility change; nothing is loaded in response to it here.
        DLog.e(TAG,"当前是否可见"+isVisibleToUser);
    }
}
