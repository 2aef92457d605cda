/*
 * Builds the share card from two Intent extras and saves the decoded QR bitmap to the system image
 * store. onCreate decodes the "image" bytes, parses "json" with fastjson and fills the text and
 * picture views. It then hands WRITE_EXTERNAL_STORAGE to the base class's
 * onRequestPermissionResult, and onGranted passes that same bitmap and the card title to
 * savePicture. The save is started from onCreate, not from a tap, and the close button only leaves
 * the page.
 */
package com.fenmetec.app.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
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
import com.fenmetec.corelibrary.tools.permission.PermissionListener;

/**
 * Save-picture page: shows the share card like ShareFaceActivity, from the "image" (QR code
 * bytes) and "json" (share info) extras sent by ShareActivity, and saves the QR image to the
 * device's pictures, telling the outcome in a toast.
 */
public class ShareSaveActivity extends BaseActivity implements View.OnClickListener {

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
        // Reuses layout_share_face, which must hold every id injected above.
        setContentView(R.layout.layout_share_face);
        Injector.get(this).inject();

        // The content is laid out under the status bar, and the status bar shows dark icons for a
        // light background.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        share_close.setOnClickListener(this);

        Intent intent = getIntent();
        if (intent != null) {
            byte[] image = intent.getByteArrayExtra("image");
            // The bitmap is final because the permission listener below saves this same object
            // later.
            final Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
            QR_image.setImageBitmap(bitmap);

            final JSONObject object = JSON.parseObject(intent.getStringExtra("json"));

            // Only the first image_list entry becomes the card picture; a missing or empty list
            // leaves share_image unset.
            JSONArray array = object.getJSONArray("image_list");

            if (array != null && array.size() > 0) {
                share_image.setImageURI(array.getString(0));
            }

            share_building.setText(object.getString("title"));
            share_district.setText(object.getString("sub_title"));
            share_price.setText(object.getString("price"));
            share_priceUnit.setText(object.getString("price_unit"));

            // The listener keeps the bitmap and object from this call, so the saved picture always
            // matches the card on screen.
            onRequestPermissionResult(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionListener() {
                @Override
                public void onGranted() {
                    // The card title becomes the picture's title in the media store.
                    savePicture(bitmap, object.getString("title"));
                }

                @Override
                public void onDenied() {
                    showToast("没有存储权限，图片保存失败");
                }
            });
        }
    }

    /**
     * 保存图片到相册
     */
    private void savePicture(Bitmap bitmap, String title) {
        // insertImage returns the new entry's content URI as a string, or null when the insert
        // fails, and that picks the toast below.
        String url = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, title, null);
        if (url != null) {
            showToast("图片已保存到相册");
        } else {
            showToast("图片保存失败");
        }
    }

    @Override
    public void onClick(View v) {

        // share_close is the only view registered with this listener.
        switch (v.getId()) {

            case R.id.share_close:
                onBackPressed();
                break;
        }
    }
}
