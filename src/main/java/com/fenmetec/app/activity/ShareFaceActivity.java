/*
 * Shows the face-to-face share page from what ShareActivity sends. The "image" extra holds encoded
 * image bytes, drawn as a bitmap into QR_image. The "json" extra is the raw share-info reply,
 * whose first image_list entry, title, sub-title and price fields fill the card. The close button
 * only goes back.
 */
package com.fenmetec.app.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fenmetec.app.R;
import com.fenmetec.app.base.BaseActivity;
import com.fenmetec.corelibrary.tools.injector.InjectView;
import com.fenmetec.corelibrary.tools.injector.Injector;

public class ShareFaceActivity extends BaseActivity implements View.OnClickListener {

    @InjectView(R.id.share_close)       ImageView               share_close;
    @InjectView(R.id.QR_image)          ImageView               QR_image;
    @InjectView(R.id.share_image)       SimpleDraweeView        share_image;
    @InjectView(R.id.share_building)    TextView                share_building;
    @InjectView(R.id.share_district)    TextView                share_district;
    @InjectView(R.id.share_price)       TextView                share_price;
    @InjectView(R.id.share_priceUnit)   TextView                share_priceUnit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_share_face);
        Injector.get(this).inject();

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        share_close.setOnClickListener(this);

        Intent intent = getIntent();
        if (intent != null) {
            byte[] image = intent.getByteArrayExtra("image");
            // BitmapFactory decodes the whole byte array, from offset 0 to its length, into the
            // bitmap shown.
            QR_image.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));

            JSONObject object = JSON.parseObject(intent.getStringExtra("json"));

            JSONArray array = object.getJSONArray("image_list");

            // Only the first picture is used. If image_list is absent or empty, share_image keeps
            // its layout default.
            if (array != null && array.size() > 0) {
                share_image.setImageURI(array.getString(0));
            }

            share_building.setText(object.getString("title"));
            share_district.setText(object.getString("sub_title"));
            share_price.setText(object.getString("price"));
            share_priceUnit.setText(object.getString("price_unit"));
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Only share_close has this listener set in onCreate.
            case R.id.share_layout:
            case R.id.share_close:
                onBackPressed();
                break;
        }
    }


}
