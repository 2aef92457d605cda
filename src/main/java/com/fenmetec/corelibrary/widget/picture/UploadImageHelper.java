/*
 * Shows a row of image tiles inside a LinearLayout, uploads each new image and collects what the
 * server returns. Each image is keyed by the MD5 of its Uri string. selectImage keeps the keys in
 * order, uploadImageUrl maps each key to its ImageInfo (null while pending) and imageViewMap maps
 * each Uri to its tile. updateHouseImage checks an image's size and shape and calls addImage,
 * whose load listener registers the key and starts the upload; onPostExecute then stores the
 * result and sets the tile's state. A delete listener must be registered with addDelListener
 * before its image is added, and notifyContainerView undoes an addition.
 */
package com.fenmetec.corelibrary.widget.picture;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmetec.corelibrary.R;
import com.fenmetec.corelibrary.picture.FileUpload;
import com.fenmetec.corelibrary.utils.DeviceUtil;
import com.fenmetec.corelibrary.utils.Envi;
import com.fenmetec.corelibrary.utils.FileUtil;
import com.fenmetec.corelibrary.utils.NetworkUtil;
import com.fenmetec.corelibrary.utils.SPUtil;
import com.fenmetec.corelibrary.utils.StringUtil;
import com.fenmetec.corelibrary.utils.MToast;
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadImageHelper {
	private final Context mContext;
	private final LinearLayout mPicContainer;
	/**
	 * Only read by getUploadNumber to give the remaining slots.
	 */
	public static final int LIMIT_NUMBER = 5;
	/**
	 * Raised by both addImage methods and lowered by notifyContainerView, but never below zero.
	 */
	public int imageNumber = 0;
	List<ImageInfo> infos;

	/**
	 * Keys in the order they were registered; this order drives both getters.
	 */
	private List<String> selectImage = new ArrayList<String>();
	/**
	 * A key that maps to null is selected but has no upload result yet; containsKey still counts
	 * it, which updateHouseImage uses to reject duplicates.
	 */
	private HashMap<String, ImageInfo> uploadImageUrl = new HashMap<String, ImageInfo>();
	/**
	 * Keyed by the Uri itself, not its MD5, so removal needs the same Uri instance value.
	 */
	private Map<Uri, View> imageViewMap = new HashMap<Uri, View>();
	private Map<Uri, CustomDelListener> delListenerMap = new HashMap<Uri, UploadImageHelper.CustomDelListener>();

	private DisplayImageOptions options;

	private static final String PATH_IMAGE = "IMGAE";

	public UploadImageHelper(Context context, LinearLayout picContainer) {
		this.mContext = context;
		this.mPicContainer = picContainer;
		// Shared by all tiles: memory cache only, RGB_565 bitmaps, corners rounded with radius 15,
		// and the same placeholder for empty, failed and loading states.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(false)
				.showImageForEmptyUri(R.drawable.default_load_image).showImageOnFail(R.drawable.default_load_image)
				.showImageOnLoading(R.drawable.default_load_image).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(15)).build();
	}

	private void addImage(final Uri fileUri) {
		// Inflated without a parent; it is attached at the end of the row by addView below.
		final View root = LayoutInflater.from(mContext).inflate(R.layout.view_img_upload, null);
		final ImageView imageView = (ImageView) root.findViewById(R.id.houseImage);
		final ImageView loadAnimation = (ImageView) root.findViewById(R.id.loadAnimation);
		final TextView delImage = (TextView) root.findViewById(R.id.delImage);
		final TextView reupload = (TextView) root.findViewById(R.id.reupload);

		imageViewMap.put(fileUri, root);

		reupload.setOnClickListener(new ReUploadHouseImage(fileUri, root));
		// A delete listener is wired only if one was registered for exactly this Uri; callBackUri
		// first tells it which image it serves.
		if (delListenerMap != null && delListenerMap.size() != 0 && delListenerMap.get(fileUri) != null) {
			CustomDelListener delListener = delListenerMap.get(fileUri);

			delListener.callBackUri(fileUri);
			delImage.setOnClickListener(delListener);
		}

		ImageLoader.getInstance().displayImage(fileUri.toString(), imageView, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						loadAnimation.setVisibility(View.VISIBLE);
						delImage.setVisibility(View.GONE);
						reupload.setVisibility(View.GONE);
						loadAnimation.setBackgroundDrawable(mContext.getResources().getDrawable(
								R.drawable.public_load_animation));
						// Starting is posted to the view's message queue; the cast requires
						// public_load_animation to be an animation-list drawable.
						loadAnimation.post(new Runnable() {

							@Override
							public void run() {
								AnimationDrawable drawable = (AnimationDrawable) loadAnimation.getBackground();
								drawable.start();
							}
						});
						String md5 = StringUtil.MD5(fileUri.toString());
						selectImage.add(md5);
						// Registration and upload happen only once the thumbnail has loaded, so a
						// tile whose thumbnail never loads stays unregistered.
						uploadImageUrl.put(md5, null);
						uploadHouseImage(fileUri, root);
					}
				}, null);
		// The tile is added and counted at once, before the thumbnail finishes loading.
		mPicContainer.addView(root);
		imageNumber++;
		updateAddHouseImageButton();
	}

	public void addDelListener(Uri uri, CustomDelListener customListener) {
		delListenerMap.put(uri, customListener);
	}

	private void updateAddHouseImageButton() {
	}

	/**
	 * Restores an image that is already uploaded: no reupload handler, no loading animation, and
	 * its info is stored directly so no upload starts.
	 */
	private void addImage(ImageInfo info) {
		final View root = LayoutInflater.from(mContext).inflate(R.layout.view_img_upload, null);
		final ImageView imageView = (ImageView) root.findViewById(R.id.houseImage);
		final ImageView loadAnimation = (ImageView) root.findViewById(R.id.loadAnimation);
		final TextView delImage = (TextView) root.findViewById(R.id.delImage);
		loadAnimation.setVisibility(View.GONE);
		Uri fileUri = Uri.parse(info.url);
		imageViewMap.put(fileUri, root);

		String md5 = StringUtil.MD5(fileUri.toString());

		selectImage.add(md5);
		uploadImageUrl.put(md5, info);

		if (delListenerMap != null && delListenerMap.size() != 0 && delListenerMap.get(fileUri) != null) {
			CustomDelListener delListener = delListenerMap.get(fileUri);

			delListener.callBackUri(fileUri);
			delImage.setOnClickListener(delListener);
		}

		ImageLoader.getInstance().displayImage(fileUri.toString(), imageView, options, null);
		mPicContainer.addView(root);
		imageNumber++;
		updateAddHouseImageButton();
	}

	/**
	 * With no network the tile goes straight to the delete/reupload state and its key stays mapped
	 * to null.
	 */
	private void uploadHouseImage(Uri uri, View root) {
		if (NetworkUtil.isNetworkAvailable()) {
			new UploadImageAsyncTask(uri, root).execute();
		} else {
			MToast.shortToast(mContext.getString(R.string.network_available));
			// 未开始上传：去掉加载动画，显示删除和重新上传
			root.findViewById(R.id.loadAnimation).setVisibility(View.GONE);
			root.findViewById(R.id.delImage).setVisibility(View.VISIBLE);
			root.findViewById(R.id.reupload).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The params are unused. errorno, errormsg and info are written in doInBackground and read in
	 * onPostExecute, which AsyncTask runs on the main thread after the background work.
	 */
	private class UploadImageAsyncTask extends AsyncTask<Integer, Integer, String> {
		private Uri uri;
		private ImageInfo info;
		private View root;
		private int errorno;
		private String errormsg;

		public UploadImageAsyncTask(Uri uri, View root) {
			this.uri = uri;
			this.root = root;
		}

		@Override
		protected String doInBackground(Integer... params) {
			if (uri == null)
				return null;
			String res = null;
			// A file path, because updateHouseImage turns content Uris into file Uris before
			// adding them.
			String imgPath = uri.getPath();
			// Sent as the upload's name and compared with the name in the response to match the
			// result to this image.
			String md5 = StringUtil.MD5(uri.toString());
			String url = "";
			List<NameValuePair> paramList = new ArrayList<NameValuePair>();
			paramList.add(new BasicNameValuePair("versionId", Envi.versionName));
			paramList.add(new BasicNameValuePair("token", SPUtil.getString("sp_token", "")));
			paramList.add(new BasicNameValuePair("uuid", DeviceUtil.getImei()));
			paramList.add(new BasicNameValuePair("devicename", Build.MODEL));
			res = FileUpload.uploadFiles(url, paramList, md5, imgPath);

			try {
				if (!TextUtils.isEmpty(res)) {
					JSONObject json = new JSONObject(res);
					// optInt gives 0 when errorno is missing, so such a response is handled as a
					// success.
					errorno = json.optInt("errorno");
					if (errorno == 0) {
						errormsg = json.optString("errormsg");
						// 解析上传结果，取第一张图片的信息
						JSONArray dataList = json.optJSONArray("data");
						if (dataList != null && dataList.length() > 0) {
							// Only the first entry is read. For example, data [{"name":<this
							// md5>,"id":"7","file_name":"a.jpg","url":"u"}] fills info; any other
							// name leaves info null.
							JSONObject object = dataList.getJSONObject(0);
							String name = object.optString("name");
							if (name.equals(md5)) {
								info = new ImageInfo();

								String id = object.optString("id");
								String file_name = object.optString("file_name");
								String imageUrl = object.optString("url");

								info.id = id;
								info.name = name;
								info.file_name = file_name;
								info.url = imageUrl;
							}
						}
					} else if (errorno == 1) {
						// For code 1, errormsg holds an array; info gets only name and file_name,
						// never a url.
						JSONArray error_data = json.optJSONArray("errormsg");
						if (error_data != null && error_data.length() > 0) {
							JSONObject object = error_data.getJSONObject(0);
							String name = object.optString("name");
							if (name.equals(md5)) {
								info = new ImageInfo();
								String file_name = object.optString("file_name");
								info.name = name;
								info.file_name = file_name;
							}
						}

					} else {
						// Any other code keeps errormsg as text for the toast.
						errormsg = json.optString("errormsg");
					}
				}
			} catch (JSONException e) {
				// If the response is not valid JSON, errorno stays 0 and info stays null, so
				// onPostExecute shows reupload with the server data error toast.
				e.printStackTrace();
			}

			return res;
		}

		@Override
		protected void onPostExecute(String result) {

			// A null or empty response means no reply; the toast appends that value as text.
			if (!TextUtils.isEmpty(result)) {
				if (errorno == 0) {
					if (info != null) {
						// Stored here on the main thread, where the map is also read and changed.
						uploadImageUrl.put(StringUtil.MD5(uri.toString()), info);
						hideLoadAnimation();
						Toast.makeText(mContext, "上传图片成功!", Toast.LENGTH_SHORT).show();
					} else {
						showReupload();
						Toast.makeText(mContext, "服务端返回数据异常!", Toast.LENGTH_SHORT).show();
					}
				} else if (errorno == 1) {
					showReupload();
					if (info != null) {
						Toast.makeText(mContext, "上传图片失败!", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mContext, "服务端返回数据异常!", Toast.LENGTH_SHORT).show();
					}
				} else {
					showReupload();
					Toast.makeText(mContext, errormsg + "", Toast.LENGTH_SHORT).show();
				}
			} else {
				showReupload();
				Toast.makeText(mContext, "服务器连接超时!" + result, Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Failure state: the user can delete the tile or try again.
		 */
		protected void showReupload() {
			final ImageView loadAnimation = (ImageView) root.findViewById(R.id.loadAnimation);
			final TextView delImage = (TextView) root.findViewById(R.id.delImage);
			final TextView reupload = (TextView) root.findViewById(R.id.reupload);
			loadAnimation.setVisibility(View.GONE);
			delImage.setVisibility(View.VISIBLE);
			reupload.setVisibility(View.VISIBLE);

		}

		/**
		 * Success state: only delete stays available, and reupload stays hidden.
		 */
		protected void hideLoadAnimation() {
			final ImageView loadAnimation = (ImageView) root.findViewById(R.id.loadAnimation);
			final TextView delImage = (TextView) root.findViewById(R.id.delImage);
			loadAnimation.setVisibility(View.GONE);
			delImage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns the tile to the loading state and uploads again; the key is already registered, so
	 * nothing is added to the maps.
	 */
	private class ReUploadHouseImage implements OnClickListener {
		private Uri uri;
		private View root;

		public ReUploadHouseImage(Uri uri, View root) {
			this.uri = uri;
			this.root = root;
		}

		@Override
		public void onClick(View v) {
			final ImageView loadAnimation = (ImageView) root.findViewById(R.id.loadAnimation);
			final TextView delImage = (TextView) root.findViewById(R.id.delImage);
			final TextView reupload = (TextView) root.findViewById(R.id.reupload);

			loadAnimation.setVisibility(View.VISIBLE);
			delImage.setVisibility(View.GONE);
			reupload.setVisibility(View.GONE);
			loadAnimation.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.public_load_animation));
			loadAnimation.post(new Runnable() {

				@Override
				public void run() {
					AnimationDrawable drawable = (AnimationDrawable) loadAnimation.getBackground();
					drawable.start();
				}
			});
			uploadHouseImage(uri, root);
		}
	}

	/**
	 * callBackUri is called with the image's Uri before the listener is set as the delete button's
	 * click handler.
	 */
	public interface CustomDelListener extends OnClickListener {
		void callBackUri(Uri uri);

	}

	/**
	 * Drops the key from both collections and removes the tile found under this Uri; the count
	 * falls only while it is above zero.
	 */
	public void notifyContainerView(Uri uri) {
		String md5 = StringUtil.MD5(uri.toString());
		selectImage.remove(md5);
		uploadImageUrl.remove(md5);
		View view = imageViewMap.get(uri);
		mPicContainer.removeView(view);
		if (imageNumber > 0) {
			imageNumber--;
			updateAddHouseImageButton();
		}
	}

	public void updateHouseImage(Uri uri) {

		updateHouseImage(uri, true);
	}

	/**
	 * @param uri
	 * @param contentUri
	 *            true 表示 content:// 类型的 uri，false 表示文件路径类型的 uri
	 */
	public void updateHouseImage(Uri uri, boolean contentUri) {
		if (contentUri) {
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			// Looks up the file path in the DATA column; a missing column or an empty cursor gives
			// a null path.
			Cursor cursor = mContext.getContentResolver().query(uri, filePathColumn, null, null, null);
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String path = columnIndex >= 0 && cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
			cursor.close();
			// Without a file path there is nothing to check or upload.
			if (path == null) {
				Toast.makeText(mContext, "图片不合格!", Toast.LENGTH_SHORT).show();
				return;
			}
			// From here on the image is a file Uri, so its key and getPath match what addImage and
			// the upload task use.
			uri = Uri.fromFile(new File(path));
		}

		String md5 = StringUtil.MD5(uri.toString());
		if (uploadImageUrl.containsKey(md5)) {
			Toast.makeText(mContext, "该图片已选择!", Toast.LENGTH_SHORT).show();
			return;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the size is read. If the file cannot be decoded, outWidth and outHeight are -1, so
		// the width check below rejects it.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(uri.getPath(), options);

		double width = options.outWidth;
		double height = options.outHeight;

		double scale = width / height;

		// Needs width at least 640 and a width/height ratio strictly between 1.2 and 1.8. For
		// example, 1280x800 (1.6) and 1920x1080 (about 1.78) pass, while 800x800 (1.0) fails; a
		// height of 0 gives an infinite ratio and fails.
		if (width >= 640 && !(scale >= 1.8) && !(scale <= 1.2)) {
			addImage(uri);
		} else {
			Toast.makeText(mContext, "图片不合格!", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * True if any selected image has no info yet or an empty url; false when nothing is selected.
	 */
	public boolean isUploadImageNoUrl() {
		if (uploadImageUrl != null && uploadImageUrl.size() > 0) {
			for (Entry<String, ImageInfo> entry : uploadImageUrl.entrySet()) {
				ImageInfo info = entry.getValue();
				if (info == null || TextUtils.isEmpty(info.url)) {
					return true;
				}
			}

		} else {
			return false;
		}

		return false;
	}

	public List<ImageInfo> getSelectUploadImageUrl() {
		List<ImageInfo> infoList = new ArrayList<ImageInfo>();
		// Order follows selectImage, which is the order images were added. String.valueOf turns a
		// null field into the text "null". Like getUploadImageUrl, returns null if any selected
		// image has not finished uploading.
		for (String md5 : selectImage) {
			ImageInfo info = uploadImageUrl.get(md5);
			if (info == null) {
				return null;
			}
			ImageInfo newInfo = new ImageInfo();
			newInfo.id = String.valueOf(info.id);
			newInfo.name = String.valueOf(info.name);
			newInfo.file_name = String.valueOf(info.file_name);
			newInfo.url = String.valueOf(info.url);

			infoList.add(newInfo);
		}

		return infoList;
	}

	/**
	 * One map per selected image, in selection order; + "" turns a null field into "null". Returns
	 * null as soon as any image has no result.
	 */
	public List<Map<String, String>> getUploadImageUrl() {
		List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();

		for (String md5 : selectImage) {

			Map<String, String> map = new HashMap<String, String>();
			ImageInfo info = uploadImageUrl.get(md5);

			if (info == null) {
				return null;
			}

			map.put("id", info.id + "");
			map.put("name", info.name + "");
			map.put("file_name", info.file_name + "");
			map.put("url", info.url + "");

			dataList.add(map);
		}

		return dataList;
	}

	/**
	 * A null or empty list changes nothing. Otherwise the keys are cleared, but existing tiles,
	 * imageViewMap and imageNumber are kept, and each info is added after them.
	 */
	public void setImages(List<ImageInfo> infos) {
		if (infos != null && infos.size() > 0) {

			this.infos = infos;
			selectImage.clear();
			uploadImageUrl.clear();

			for (ImageInfo info : this.infos) {
				addImage(info);
			}
		}
	}

	public Intent capture(File photoFile) {
		// Makes the camera write to photoFile; the file Uri is the form updateHouseImage(uri,
		// false) takes.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
		return intent;
	}

	public File getCaptureSavePicPath() {
		// The name has one-second resolution, so two captures in the same second share a file
		// name.
		SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String timeStamp = timeStampFormat.format(new Date());
		return FileUtil.getCacheFile(PATH_IMAGE, "IMG_" + timeStamp + ".jpg");
	}

	public int getUploadNumber() {
		// For example, with 3 tiles this returns 5 - 3 = 2.
		return (UploadImageHelper.LIMIT_NUMBER - imageNumber);
	}
}
