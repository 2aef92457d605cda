/*
 * Shows the images of one local album folder in a grid and lets the user tick them, up to a limit.
 * The folder name and the limit come from the launching Intent. A background thread asks the
 * LocalImageHelper singleton for that folder's files, then fills the grid on the UI thread. The
 * selection lives in the helper, not in this screen: each checkbox writes to it through
 * onCheckedChanged, the adapter reads it back when binding rows, and the finish label's counter is
 * recomputed from it.
 */
package com.fenmetec.corelibrary.picture.localalbum;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmetec.corelibrary.R;
import com.fenmetec.corelibrary.activity.AppManager;
import com.fenmetec.corelibrary.base.HzActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

/**
 * 描述: 本地相册目录
 */
public class LocalAlbumDetail extends HzActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Intent extra keys: the folder name is required, and the limit is optional with a fallback of
     * 5.
     */
    public static final String LOCAL_FOLDER_NAME = "local_folder_name";
    public static final String LOCAL_LIMIT_NUMBER = "local_limit_number";

    private GridView gridView;
    private ImageView albumBack;
    private TextView title, finish;

    private String folder;
    private int limitNumber = 5;    // 限制选择的数量
    /**
     * Singleton that holds the selected files; this screen reads and changes that selection but
     * does not create it.
     */
    private LocalImageHelper helper = LocalImageHelper.getInstance();
    /**
     * After a thumbnail loads, its drawable is multiplied by grey 238 on every channel, so each
     * channel keeps about 238/255, roughly 93%, of its brightness. A view with no drawable throws
     * here, and the exception is caught and printed.
     */
    private SimpleImageLoadingListener loadingListener = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (!TextUtils.isEmpty(imageUri)) {
                try {
                    ImageView imageView = (ImageView) view;
                    imageView.getDrawable().setColorFilter(Color.argb(255, 238, 238, 238), PorterDuff.Mode.MULTIPLY);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_album_detail);

        getIntentValues();
        initView();
        initViewData();
    }

    private void getIntentValues() {
        folder = getIntent().getExtras().getString(LOCAL_FOLDER_NAME);
        limitNumber = getIntent().getExtras().getInt(LOCAL_LIMIT_NUMBER, 5);

        // An empty or missing folder name finishes the activity.
        if (TextUtils.isEmpty(folder)) {
            finish();
        }
    }

    private void initView() {
        albumBack = (ImageView) findViewById(R.id.album_back);
        title = (TextView) findViewById(R.id.album_title);
        finish = (TextView) findViewById(R.id.album_finish);
        gridView = (GridView) findViewById(R.id.gridview);
    }

    private void initViewData() {
        albumBack.setOnClickListener(this);
        finish.setOnClickListener(this);

        // Reading the image store runs off the UI thread, and views are touched only inside
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                helper.initImage();
                final List<LocalImageHelper.LocalFile> folders = helper.getFolder(folder);
                LocalAlbumDetail.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null result leaves the grid empty and the title unset.
                        if (folders != null) {
                            MyAdapter adapter = new MyAdapter(folders);
                            title.setText(folder);
                            gridView.setAdapter(adapter);
                            updateImageSize();
                        }
                    }
                });
            }
        }).start();

        // Clears the result flag when the screen is created; within this screen only the finish
        // button sets it to true, so backing out leaves it false.
        helper.setResultOk(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.album_finish) {
            // Finishes the LocalAlbum activity as well as this one, then records success in both
            // the helper flag and the activity result.
            AppManager.getAppManager().finishActivity(LocalAlbum.class);
            helper.setResultOk(true);

            setResult(RESULT_OK);
            finish();
        } else if (id == R.id.album_back) {
            finish();
        }
    }

    private void updateImageSize() {
        // Example: 2 selected with a limit of 5 gives 完成(2/5); with none selected the label is
        // just 完成.
        if (helper.getSelectLocalFileSize() > 0) {
            finish.setText("完成" + "(" + helper.getSelectLocalFileSize() + "/" + limitNumber + ")");
        } else {
            finish.setText("完成");
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag is the LocalFile that getView sets just before setChecked, so it matches the row
        // being bound.
        LocalImageHelper.LocalFile localFile = (LocalImageHelper.LocalFile) buttonView.getTag();
        if (!isChecked) {
            // The isSelect checks make repeated calls harmless: binding a row calls setChecked
            // with the helper's own state, which lands here and changes nothing but the label.
            if (helper.isSelect(localFile))
                helper.delSelectLocalFile(localFile);
        } else {
            if (!helper.isSelect(localFile)) {
                // Example: with a limit of 5 and 5 already selected, ticking a sixth image shows
                // the toast and unticks it.
                if (helper.getSelectLocalFileSize() >= limitNumber) {
                    Toast.makeText(this, "最多选择" + limitNumber + "张图片", Toast.LENGTH_SHORT).show();
                    // setChecked(false) re-enters this method with isChecked false; the file is
                    // not selected, so that call only refreshes the label.
                    buttonView.setChecked(false);
                    return;
                }
                helper.addSelectLocalFile(localFile);
            }
        }
        updateImageSize();
    }

    public class MyAdapter extends BaseAdapter {
        List<LocalImageHelper.LocalFile> paths;
        DisplayImageOptions options;

        public MyAdapter(List<LocalImageHelper.LocalFile> paths) {
            this.paths = paths;
            // Thumbnails are cached in memory only and decoded as RGB_565, at two bytes per pixel.
            // One placeholder covers loading, empty and failed images.
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)  // 设置下载的图片是否缓存在内存中
                    .cacheOnDisk(false)  // 设置下载的图片是否缓存在SD卡中
                    .showImageForEmptyUri(R.drawable.default_load_image)  // 设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail(R.drawable.default_load_image)  // 设置图片加载/解码过程中错误时候显示的图片
                    .showImageOnLoading(R.drawable.default_load_image)  // 设置图片加载的时候显示的图片
                    .bitmapConfig(Bitmap.Config.RGB_565)  // 设置图片的解码类型
                    .displayer(new SimpleBitmapDisplayer())
                    .build();
        }

        @Override
        public int getCount() {
            return paths != null ? paths.size() : 0;
        }

        @Override
        public LocalImageHelper.LocalFile getItem(int position) {
            return paths != null ? paths.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder = new ViewHolder();
            // A recycled view without a holder tag is inflated afresh.
            if (view == null || view.getTag() == null) {
                holder = new ViewHolder();
                LayoutInflater layoutInflater = getLayoutInflater();
                view = layoutInflater.inflate(R.layout.local_album_detail_item, parent, false);
                holder.imageView = (ImageView) view.findViewById(R.id.imageView);
                holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                // The activity listens to every checkbox, so all rows share one selection handler.
                holder.checkBox.setOnCheckedChangeListener(LocalAlbumDetail.this);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            LocalImageHelper.LocalFile localFile = paths.get(position);
            ImageLoader.getInstance().displayImage(localFile.getThumbnailUri(), new ImageViewAware(holder.imageView), options, loadingListener, null);
            // The tag must be set before setChecked, because setChecked fires onCheckedChanged at
            // once when the state changes, and the listener reads the tag.
            holder.checkBox.setTag(localFile);
            holder.checkBox.setChecked(helper.isSelect(localFile));
            return view;
        }

        private class ViewHolder {
            public ImageView imageView;
            public CheckBox checkBox;
        }
    }
}
