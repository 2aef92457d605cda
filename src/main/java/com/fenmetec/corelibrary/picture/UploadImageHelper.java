/*
 * Shows picked images as a row of item views inside a LinearLayout and uploads each locally picked
 * image to a server in a background task. updateHouseImage turns a picked URI into a file URI,
 * rejects duplicates and images that fail a size and shape check, and passes the rest to addImage.
 * addImage inflates an item view, and once the image loader finishes displaying it, stores the
 * URI's MD5 key with a null value and starts UploadImageAsyncTask. The task replaces that null
 * with the server's ImageInfo or shows the reupload control. The getters return null while any
 * selected key still has no ImageInfo. Delete listeners take effect only if added before their
 * image.
 */
package com.fenmetec.corelibrary.picture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmetec.corelibrary.R;
import com.fenmetec.corelibrary.utils.DeviceUtil;
import com.fenmetec.corelibrary.utils.Envi;
import com.fenmetec.corelibrary.utils.FileUtil;
import com.fenmetec.corelibrary.utils.MToast;
import com.fenmetec.corelibrary.utils.NetworkUtil;
import com.fenmetec.corelibrary.utils.SPUtil;
import com.fenmetec.corelibrary.utils.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择图片展示和上传工具类
 *
 */
public class UploadImageHelper {

	/**
	 * Click listener for an item's delete control. addImage calls callBackUri with the item's URI
	 * just before attaching the listener, so an implementation knows which image it removes, for
	 * example to pass it to notifyContainerView.
	 */
	public interface CustomDelListener extends View.OnClickListener {
        /**
         * @param uri 传递图片的uri,进行回调
         */
        void callBackUri(Uri uri);
    }


    private final Context mContext;
    private final LinearLayout mPicContainer;
    /**
     * Maximum image count, read only by getUploadNumber; addImage and updateHouseImage do not
     * check it.
     */
    public static final int LIMIT_NUMBER = 5;
    /**
     * Number of item views added: each addImage adds one, and notifyContainerView subtracts one
     * while it is above zero.
     */
    public int imageNumber = 0;

    /**
     * MD5 keys in the order their images were registered; this order sets the order of the lists
     * the getters return.
     */
    private List<String> selectImage = new ArrayList<>();
    /**
     * MD5 key to server record; a null value means the upload is pending or has failed. A picked
     * image's key is stored only when the loader reports completion, so updateHouseImage's
     * duplicate check sees it only from then on.
     */
    private HashMap<String, ImageInfo> uploadImageUrl = new HashMap<>();

    /**
     * URI to inflated item view, used by notifyContainerView to find the view to remove.
     */
    private Map<Uri, View> imageViewMap = new HashMap<>();
    /**
     * Delete listeners keyed by the same URI that addImage receives.
     */
    private Map<Uri, CustomDelListener> delListenerMap = new HashMap<>();


    private DisplayImageOptions options;

    private static final String PATH_IMAGE ="IMGAE";



    /**
     * Display options: memory cache only, no disk cache, one placeholder for empty, failed and
     * loading states, RGB_565 bitmaps (2 bytes per pixel instead of 4) and corners rounded with
     * radius 15.
     */
    public UploadImageHelper(Context context, LinearLayout picContainer) {
        this.mContext = context;
        this.mPicContainer = picContainer;

        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .showImageForEmptyUri(R.drawable.default_load_image)
                .showImageOnFail(R.drawable.default_load_image)
                .showImageOnLoading(R.drawable.default_load_image)
                .bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(15)).build();
    }
    /**
     * Adds the view to the container at once, but the key is stored and the upload started only in
     * onLoadingComplete. If the loader fails, no key is stored and no upload runs for this view.
     */
    @SuppressLint("InflateParams")
	private void addImage(Uri fileUri) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View root = inflater.inflate(R.layout.view_img_upload, null);
        ImageView houseImage = (ImageView) root.findViewById(R.id.houseImage);
        final ImageView loadAnimation = (ImageView) root.findViewById(R.id.loadAnimation);
        final TextView delImage = (TextView) root.findViewById(R.id.delImage);
        TextView reupload = (TextView) root.findViewById(R.id.reupload);

        // Stored first so notifyContainerView can remove the view even before loading completes.
        imageViewMap.put(fileUri, root);

        reupload.setOnClickListener(new ReUploadHouseImage(fileUri, root));

        // Only a listener registered before this call gets attached; callBackUri runs here, not on
        // click.
        if (delListenerMap != null && delListenerMap.size() != 0 && delListenerMap.get(fileUri) != null) {
            CustomDelListener mOnClickListener = delListenerMap.get(fileUri);
            mOnClickListener.callBackUri(fileUri);
            delImage.setOnClickListener(mOnClickListener);
        }


        ImageLoader.getInstance().displayImage(fileUri.toString(), houseImage, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Switches to the uploading state: spinner shown, delete and reupload hidden until
                // the upload result or the offline path changes them.
                loadAnimation.setVisibility(View.VISIBLE);
                delImage.setVisibility(View.GONE);
                reupload.setVisibility(View.GONE);
                @SuppressWarnings("deprecation")
                //图片加载动画
                Drawable draw=mContext.getResources().getDrawable(R.drawable.public_load_animation);
                loadAnimation.setBackgroundDrawable(draw);

                // The animation is started through post, on a later pass of the UI loop, rather
                // than inside this callback.
                loadAnimation.post(new Runnable() {
                    @Override
                    public void run() {
                        AnimationDrawable animationDrawable = (AnimationDrawable) loadAnimation.getBackground();
                        animationDrawable.start();
                    }
                });

                //设置图片和index
                String key = StringUtil.MD5(fileUri.toString());
                // The key is the MD5 of the URI string, the same formula the task,
                // notifyContainerView and updateHouseImage use, so all of them find the same
                // entry.
                selectImage.add(key);
                // The null makes the getters return null and isUploadImageNoUrl return true until
                // the task stores the server record.
                uploadImageUrl.put(key, null);  //上传成功之后再设置值

                //上传图片到服务器
                uploadHouseImage(fileUri, root);
            }
        }, null);
        mPicContainer.addView(root);
        imageNumber++;
        //更新加号
        updateAddHouseImageButton();
    }


    /**
     * Adds an image that is already on the server: no spinner, no upload, no reupload listener.
     * The info is stored at once, so its key never has a null value. The URI is
     * Uri.parse(info.url), and removal and delete listeners must use that same URI.
     */
    @SuppressLint("InflateParams")
	private void addImage(ImageInfo info) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View root = inflater.inflate(R.layout.view_img_upload, null);
        ImageView houseImage = (ImageView) root.findViewById(R.id.houseImage);
        final ImageView loadAnimation = (ImageView) root.findViewById(R.id.loadAnimation);
        TextView delImage = (TextView) root.findViewById(R.id.delImage);

        loadAnimation.setVisibility(View.GONE);

        Uri fileUri = Uri.parse(info.url);

        imageViewMap.put(fileUri, root);

        //设置图片和index
        String key = StringUtil.MD5(fileUri.toString());
        selectImage.add(key);
        //设置图片和信息
        uploadImageUrl.put(key, info);

        if (delListenerMap != null && delListenerMap.size() != 0 && delListenerMap.get(fileUri) != null) {
            CustomDelListener mOnClickListener = delListenerMap.get(fileUri);
            mOnClickListener.callBackUri(fileUri);
            delImage.setOnClickListener(mOnClickListener);
        }

        ImageLoader.getInstance().displayImage(fileUri.toString(), houseImage, options, null);
        mPicContainer.addView(root);

        imageNumber++;
        //更新加号
        updateAddHouseImageButton();
    }

    //判断加号是否显示
    private void updateAddHouseImageButton() {

    }

    /**
     * Called for the first upload and for each retry; callers have already put the view in the
     * uploading state.
     */
    private void uploadHouseImage(Uri uri, View view) {
        // When offline no task starts; the view drops its spinner and shows delete and reupload.
        if (!NetworkUtil.isNetworkAvailable()) {
            MToast.shortToast(mContext.getString(R.string.network_available));
            view.findViewById(R.id.loadAnimation).setVisibility(View.GONE);
            view.findViewById(R.id.delImage).setVisibility(View.VISIBLE);
            view.findViewById(R.id.reupload).setVisibility(View.VISIBLE);
        } else {
            //开线程通知服务器
            new UploadImageAsyncTask(uri, view).execute();
        }
    }

    /**
     * Click handler for an item's reupload control. It puts the view back into the uploading state
     * and uploads the same URI again. The key and its null value stay in place, so nothing is
     * registered again.
     */
    private class ReUploadHouseImage implements View.OnClickListener {

        private Uri uri;
        private View root;

        public ReUploadHouseImage(Uri uri, View root) {
            this.uri = uri;
            this.root = root;
        }

        @Override
        public void onClick(View v) {
            final ImageView loadAnimation = (ImageView) root.findViewById(R.id.loadAnimation);
            TextView delImage = (TextView) root.findViewById(R.id.delImage);
            TextView reupload = (TextView) root.findViewById(R.id.reupload);
            loadAnimation.setVisibility(View.VISIBLE);
            delImage.setVisibility(View.GONE);
            reupload.setVisibility(View.GONE);
            Drawable draw = mContext.getResources().getDrawable(R.drawable.public_load_animation);
            loadAnimation.setBackgroundDrawable(draw);

            loadAnimation.post(new Runnable() {
                @Override
                public void run() {
                    AnimationDrawable animationDrawable = (AnimationDrawable) loadAnimation.getBackground();
                    animationDrawable.start();
                }
            });
            // Runs the offline check again, so a retry made without a network falls back to the
            // delete and reupload controls.
            uploadHouseImage(uri, root);
        }
    }


    /**
     * doInBackground writes errorno, errormsg and info, and onPostExecute reads them on the main
     * thread after the task ends. The Integer params are not used. The result is the raw response
     * text, and null means no response.
     */
    private class UploadImageAsyncTask extends AsyncTask<Integer, Integer, String> {

        private Uri uri;
        private View root;
        private int errorno;
        private String errormsg;
        private ImageInfo info;

        public UploadImageAsyncTask(Uri uri, View root) {
            this.uri = uri;
            this.root = root;
        }

        @Override
        protected String doInBackground(Integer... params) {
            if (uri == null) {
                return null;
            }
            // The path is used as the local file, which fits the file URIs that updateHouseImage
            // produces.
            String nativePath = uri.getPath();
            String nativeUri = uri.toString();
            // The key is sent as the upload's name and compared with the name in the response, to
            // check that the response belongs to this image.
            String key = StringUtil.MD5(nativeUri);

            String url = "";
            // Request fields: app version, stored token (empty if none), device id and device
            // model.
            List<NameValuePair> data = new ArrayList<>();
            data.add(new BasicNameValuePair("versionId", Envi.versionName));
            data.add(new BasicNameValuePair("token", SPUtil.getString("sp_token","")));
            data.add(new BasicNameValuePair("uuid", DeviceUtil.getImei()));
            data.add(new BasicNameValuePair("devicename", Build.MODEL));

            String msg = FileUpload.uploadFiles(url, data, key, nativePath);
            try {
                // An empty response is reported as null, which onPostExecute shows as a connection
                // timeout.
                if (TextUtils.isEmpty(msg)) {
                    return null;
                }
                JSONObject jsonObject = new JSONObject(msg);
                // optInt gives 0 when errorno is absent, so a response without it takes the
                // success branch.
                errorno = jsonObject.optInt("errorno");
                if (errorno == 0) { // 上传成功
                    errormsg = jsonObject.optString("errormsg");
                    // Only the first data entry is read. info stays null if data is missing, empty
                    // or names another key, and onPostExecute then reports malformed server data.
                    JSONArray json = jsonObject.optJSONArray("data");
                    if (json != null && json.length() > 0) {
                        JSONObject obj = json.getJSONObject(0);
                        String name = obj.optString("name");
                        if(name.equals(key)){
                            info = new ImageInfo();
                            String id = obj.optString("id");
                            String file_name = obj.optString("file_name");
                            String imageUrl = obj.optString("url");
                            info.id = id;
                            info.name = name;
                            info.file_name = file_name;
                            info.url = imageUrl;
                        }
                    }
                } else if (errorno == 1) { // 上传失败
                    // On failure, errormsg is read as an array. A matching first entry gives info
                    // with only name and file_name, which only changes which toast is shown.
                    JSONArray json = jsonObject.optJSONArray("errormsg");
                    if (json != null && json.length() > 0) {
                        JSONObject obj = json.getJSONObject(0);
                        String name = obj.optString("name");
                        if(name.equals(key)){
                            info = new ImageInfo();
                            String file_name = obj.optString("file_name");
                            info.name = name;
                            info.file_name = file_name;
                        }

                    }
                } else { // 其他错误
                    errormsg = jsonObject.optString("errormsg");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return msg;
        }

        @Override
        protected void onPostExecute(String result) {
            // Branches on the fields set in doInBackground. Every path except success with info
            // shows the reupload control, and the stored value stays null.
            if (!TextUtils.isEmpty(result)) {
                if (errorno == 0) {
                    if(info ==  null){
                        showReupload();
                        Toast.makeText(mContext, "服务端返回数据异常!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Stored here on the main thread, replacing the null pending marker with the
                    // server's record.
                    uploadImageUrl.put(StringUtil.MD5(uri.toString()), info);
                    //上传成功之后去掉动画
                    hideLoadAnimation();
                    Toast.makeText(mContext, "上传图片成功!", Toast.LENGTH_SHORT).show();

                } else if (errorno == 1) { // 上传失败

                    showReupload();
                    if(info ==  null){
                        Toast.makeText(mContext, "服务端返回数据异常!", Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(mContext, "上传图片失败!", Toast.LENGTH_SHORT).show();
                    }

                } else { // 其他错误
                    showReupload();
                    Toast.makeText(mContext, errormsg + "", Toast.LENGTH_SHORT).show();
                }
            } else {
                showReupload();
                Toast.makeText(mContext, "服务器连接超时!", Toast.LENGTH_SHORT).show();

            }
        }

        /**
         * Failure state: spinner hidden, delete and reupload both shown.
         */
        protected void showReupload() {
            ImageView loadAnimation = (ImageView) root.findViewById(R.id.loadAnimation);
            TextView delImage = (TextView) root.findViewById(R.id.delImage);
            TextView reupload = (TextView) root.findViewById(R.id.reupload);
            loadAnimation.setVisibility(View.GONE);
            delImage.setVisibility(View.VISIBLE);
            reupload.setVisibility(View.VISIBLE);
        }

        /**
         * 去除加载动画
         */
        protected void hideLoadAnimation() {
            // Leaves reupload hidden, as the uploading state set it, and shows only delete.
            ImageView loadAnimation = (ImageView) root.findViewById(R.id.loadAnimation);
            TextView delImage = (TextView) root.findViewById(R.id.delImage);

            loadAnimation.setVisibility(View.GONE);
            delImage.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 对外
     **/

    /**
     * 图片删除监听,监听对象必须实现CustomDelListener接口
     */
    public void addDelListener(Uri uri, CustomDelListener mOnClickListener) {
        // The URI must match the one addImage receives: Uri.fromFile of the resolved path for
        // picked images, Uri.parse(info.url) for setImages. A listener added after its image has
        // no effect on that item.
        delListenerMap.put(uri, mOnClickListener);

    }

    /**
     * 通知UploadHelper删除出图片选择之后更新显示的加号
     */
    public void notifyContainerView(Uri uri) {
        // Removes the key from both collections and the view from the container. The view stays in
        // imageViewMap.
        String key =StringUtil.MD5(uri.toString());
        selectImage.remove(key);
        uploadImageUrl.remove(key);

        View root = imageViewMap.get(uri);
        mPicContainer.removeView(root);
        if (imageNumber > 0) {
            imageNumber--;
            //更新加号显示及监听
            updateAddHouseImageButton();
        }

    }

    /**
     * Treats the URI as a content URI and looks up its file path.
     */
    public void updateHouseImage(Uri uri) {
        updateHouseImage(uri, true);
    }

    public void updateHouseImage(Uri uri, boolean isContentResolverRead) {
        Uri fileUri;
        if (isContentResolverRead) {
            // The DATA column holds the image's file path on the device.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            // 通过uri查询图片路径
            Cursor cursor = mContext.getContentResolver().query(uri, filePathColumn, null, null, null);
            // 获得用户选择的图片的索引值
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            // 返回索引值对应的图片的地址，没有这一列或没有这一行时为null
            String picturePath = columnIndex >= 0 && cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
            cursor.close();
            // picturePath is null when the column or the row is missing.
            if (picturePath == null) {
                Toast.makeText(mContext, "图片不合格!", Toast.LENGTH_SHORT).show();
                return;
            }
            File file = new File(picturePath);
            // Turned into a file URI so the key, the bounds check and the upload all use the same
            // file path.
            fileUri = Uri.fromFile(file);
        } else {
            fileUri = uri;
        }

        //判断是否已经选择
        String key = StringUtil.MD5(fileUri.toString());
        // A key that is already stored counts as selected, whether its upload is pending, has
        // failed or has finished.
        if (uploadImageUrl.containsKey(key)) {
            Toast.makeText(mContext, "该图片已选择!", Toast.LENGTH_SHORT).show();
            return;
        }


        //读取图片尺寸用以判断图片是否合格
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // Reads only the dimensions and allocates no pixels. If decoding fails, BitmapFactory sets
        // the width and height to -1, and the width test then rejects the image.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileUri.getPath(), opt);
        double w = opt.outWidth, h = opt.outHeight;
        double sl = w / h;
        // Accepts only images at least 640 wide whose width over height lies strictly between 1.2
        // and 1.8. For example, 1280x960 gives 1.33 and passes, 1920x1080 gives 1.78 and passes,
        // 1080x1920 gives 0.56 and fails, and 600x400 fails on width.
        if (w < 640 || sl >= 1.8 || sl <= 1.2) {
            Toast.makeText(mContext, "图片不合格!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only a new image that passes the check reaches addImage.
        addImage(fileUri);
    }

    //判断是否还有未成功上传到服务器的图片
    public boolean isUploadImageNoUrl() {
        //使用for判断
        if (uploadImageUrl != null && uploadImageUrl.size() > 0) {
            // Returns true on the first entry whose info is null or has an empty url. This covers
            // pending uploads and failed ones, since a failure never replaces the null.
            Set<Entry<String, ImageInfo>> set = uploadImageUrl.entrySet();
            if (set != null) {
                for (Entry<String, ImageInfo> entry : set) {
                    ImageInfo value = entry.getValue();
                    if (value ==  null || TextUtils.isEmpty(value.url)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns null, like getUploadImageUrl, while any selected image has no stored ImageInfo. Null
     * fields become the text "null" through String.valueOf.
     */
    public List<ImageInfo> getSelectUploadImageUrl() {
        List<ImageInfo> infoList = new ArrayList<>();

        // Follows selection order and copies each field into a new ImageInfo, so changes by the
        // caller do not touch the stored records.
        for (String key : selectImage) {
            ImageInfo info1 = uploadImageUrl.get(key);
            if(info1 == null){
                return null;
            }
            ImageInfo info = new ImageInfo();
            info.id = String.valueOf(info1.id);
            info.name = String.valueOf(info1.name);
            info.file_name = String.valueOf(info1.file_name);
            info.url = String.valueOf(info1.url);
            infoList.add(info);
        }
        return infoList;
    }
    @SuppressWarnings("rawtypes")
	public List<Map<String, String>> getUploadImageUrl() {
        // Same check as getSelectUploadImageUrl, but each record is a map with the keys id, name,
        // file_name and url. One missing record discards the whole list.
        List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();

        for (String key : selectImage) {
            Map<String, String> m = new HashMap<String, String>();
            ImageInfo info1 = uploadImageUrl.get(key);
            if(info1 == null){
                return null;
            }
            m.put("id", String.valueOf(info1.id));
            m.put("name", String.valueOf(info1.name));
            m.put("file_name", String.valueOf(info1.file_name));
            m.put("url", String.valueOf(info1.url));
            dataList.add(m);
        }
        return dataList;
    }

    /**
     * 初始化方法
     */

    public void setImages(List<ImageInfo> infos) {
        // Null or empty input changes nothing. Only the two key collections are cleared; views
        // already in the container and imageNumber stay, and each addImage adds to them.
        if (infos != null && infos.size() > 0) {
            this.infos = infos;
            selectImage.clear();
            uploadImageUrl.clear();
            for(ImageInfo info : infos){
                addImage(info);
            }
        }
    }

    /**
     * Holds the list last passed to setImages.
     */
    List<ImageInfo> infos;


    /**
     * 调用系统拍照功能
     *
     */
    public Intent capture(File photoFile) {
        // The camera writes the photo to the given file, so pass the file from
        // getCaptureSavePicPath and read it back afterwards.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        return intent;
    }


    @SuppressLint("SimpleDateFormat")
    public File getCaptureSavePicPath() {
        // The timestamp goes down to seconds, so two captures in the same second get the same file
        // name.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String timeStamp = format.format(new Date());

        //存放照片的文件夹
        return FileUtil.getCacheFile(PATH_IMAGE, "IMG_" + timeStamp + ".jpg");
    }

    public int getUploadNumber() {
        // Remaining slots, e.g. 5 minus 3 images gives 2. The result goes negative once more than
        // LIMIT_NUMBER images are added, since nothing caps imageNumber.
        return LIMIT_NUMBER - imageNumber;
    }

}
