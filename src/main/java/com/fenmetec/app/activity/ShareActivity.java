/*
 * Shows a share card for one item identified by the "key_id" and "key_type" extras. onCreate
 * passes them to netShare, whose reply fills the card and is kept both as raw text (mMsg) and
 * parsed (object). The share button logs an analytics event, then builds a ShareContent from
 * object and calls shareToWeChatWithImage. The save and face-to-face buttons request a Base64 QR
 * image for the mini-program page and id. They pass it, with the raw reply, to ShareSaveActivity
 * or ShareFaceActivity and then finish. As a WeChat SDK event handler, a response only dismisses
 * the loading dialog.
 */
package com.fenmetec.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fenmetec.app.R;
import com.fenmetec.app.base.BaseActivity;
import com.fenmetec.app.manager.ConfigManager;
import com.fenmetec.app.tools.ShareContent;
import com.fenmetec.app.tools.network.RequestHelper;
import com.fenmetec.corelibrary.tools.injector.InjectView;
import com.fenmetec.corelibrary.tools.injector.Injector;
import com.fenmetec.corelibrary.tools.network.ReqCallBack;
import com.fenmetec.corelibrary.tools.network.RequestManager;
import com.fenmetec.corelibrary.utils.Envi;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class ShareActivity extends BaseActivity implements View.OnClickListener, IWXAPIEventHandler {

    @InjectView(R.id.share_close)       ImageView               share_close;
    @InjectView(R.id.share_image)       SimpleDraweeView        share_image;
    @InjectView(R.id.share_building)    TextView                share_building;
    @InjectView(R.id.share_district)    TextView                share_district;
    @InjectView(R.id.share_price)       TextView                share_price;
    @InjectView(R.id.share_priceUnit)   TextView                share_priceUnit;
    @InjectView(R.id.share_btn)         TextView                share_btn;
    @InjectView(R.id.save_pic)          TextView                savePicture;
    @InjectView(R.id.face_face)         TextView                shareFace;

    /**
     * mType and mID come from the launch intent. mMsg keeps the raw share-info reply so the next
     * page can parse it again.
     */
    String          mType;
    String          mID;
    String          mMsg;
    JSONObject      object;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_share);
        Injector.get(this).inject();

        // Lays the content out behind the status bar and asks for dark status-bar icons.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        share_close.setOnClickListener(this);
        savePicture.setOnClickListener(this);
        shareFace.setOnClickListener(this);
        share_btn.setOnClickListener(this);

        Intent intent = getIntent();

        mID = intent.getStringExtra("key_id");
        mType = intent.getStringExtra("key_type");
        netShare(mID, mType);
    }

    private void netShare(final String id, final String type) {

        // loadDialog comes from the base class. Both callbacks dismiss it, so it never stays up
        // after the reply.
        loadDialog.showDialog();

        HashMap<String, Object> reqParam = new HashMap<>();
        reqParam.put("id", id);
        reqParam.put("type", type);
        RequestHelper.requestAsyn("get/share-info/", reqParam, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                loadDialog.dismissDialog();
                // The raw text is kept before parsing, because onStartActivity forwards it
                // unchanged as the "json" extra.
                mMsg = result;
                object = JSON.parseObject(result);
                share_image.setImageURI(object.getString("pic_url"));
                share_building.setText(object.getString("title"));
                share_district.setText(object.getString("sub_title"));
                share_price.setText(object.getString("price"));
                share_priceUnit.setText(object.getString("price_unit"));
            }

            @Override
            public void onReqFailed(String errorMsg) {
                loadDialog.dismissDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.share_layout:
            case R.id.share_close:
                onBackPressed();
                break;

            case R.id.share_btn: {

                // 添加分享事件上报
                Map<String, String> params = new HashMap<String, String>();
                // Reports the current city id and the item type with event id "20007" before
                // sharing.
                params.put("cityId", ConfigManager.getConfigManager().getCityInfo().id);
                params.put("type", mType);
                MobclickAgent.onEvent(this, "20007", params);

                // object stays null until netShare succeeds; until then the share, save and face
                // actions do nothing.
                share(object);
            }break;

            case R.id.save_pic:
                save();
                break;

            case R.id.face_face:
                face2Face();
                break;
        }
    }

    /**
     * fastjson returns null from getString for absent keys. If a JSONException is thrown, the
     * setters after it are skipped, but the content is still shared.
     */
    private void share(JSONObject object) {

        if (object == null) return;
        ShareContent content = new ShareContent(mActivity);
        try {
            content.setContentUrl(object.getString("share_url"))
                    .setTitleText(object.getString("title"))
                    .setContentText(object.getString("sub_title"))
                    .setMessageInfo(object.getString("sub_title"))
                    .setImageUrl(object.getString("pic_url")).setHouseID(mID).setAppMini(object.getString("mini_app_page"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        content.shareToWeChatWithImage(false);
    }

    private void save() {
        requestQRCodeData(1);
    }

    private void face2Face() {
        requestQRCodeData(2);
    }

    /**
     * type, 1 for save or 2 for face-to-face, is carried to onStartActivity unchanged. This call
     * posts JSON to a fixed absolute endpoint through RequestManager instead of RequestHelper.
     */
    private void requestQRCodeData(final int type) {
        if (object == null) return;
        HashMap<String, String> param = new HashMap<>();
        param.put("page", object.getString("mini_app_page"));
        param.put("id", mID);

        loadDialog.showDialog();
        RequestManager.getInstance(Envi.appContext).requestPostCustomWithJson("https://uc.example/api/miniapps/mini-qrcode/number-qrcode", param, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                loadDialog.dismissDialog();
                // The reply body is Base64 text; the decoded bytes go to the next page, which
                // turns them into a bitmap.
                byte[] decode = Base64.decode(result, Base64.DEFAULT);
                onStartActivity(type, decode);
            }

            @Override
            public void onReqFailed(String errorMsg) {
                loadDialog.dismissDialog();
                Log.e("dev", "result:" + errorMsg);
            }
        });
    }

    // type 1 opens the save page, anything else the face-to-face page
    private void onStartActivity(int type,byte[] decode) {
        Intent it = new Intent();
        it.putExtra("image", decode);
        it.putExtra("json", mMsg);

        if (type == 1)
            it.setClass(this, ShareSaveActivity.class);
        else
            it.setClass(this, ShareFaceActivity.class);

        startActivity(it);

        // This page finishes, so back from the save or face page does not return here.
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        loadDialog.dismissDialog();

        if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            String launchData = ((WXLaunchMiniProgram.Resp) baseResp).extMsg;
        }
    }
}
