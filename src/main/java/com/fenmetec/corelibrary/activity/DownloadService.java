/*
 * Each bind starts a background thread that streams the URL from the intent into a cache file
 * while the client, holding the service through DownloadBinder, registers a listener. The worker
 * never calls the listener itself: it posts fractions to the main thread, where lastFraction is
 * stored and forwarded. A listener set after progress exists is told the latest value at once.
 */
package com.fenmetec.corelibrary.activity;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.fenmetec.corelibrary.tools.log.DLog;
import com.fenmetec.corelibrary.utils.Envi;
import com.fenmetec.corelibrary.utils.FileUtil;
import com.fenmetec.corelibrary.utils.SPUtil;
import com.fenmetec.corelibrary.utils.StreamUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载服务：绑定时下载 extra "download_url" 到缓存目录，路径保存在 SP "download.path"；
 * 进度在主线程回调，0-1 为下载比例，2 表示下载完成
 */
public class DownloadService extends Service {
	private static final String TAG = DownloadService.class.getSimpleName();

	private final DownloadBinder binder = new DownloadBinder();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Activity targetActivity;
	private OnProgressListener onProgressListener;
	/**
	 * Below zero means nothing posted yet; otherwise the last value handed on, from 0 to 1 or 2
	 * once finished.
	 */
	private float lastFraction = -1;

	@Override
	public IBinder onBind(Intent intent) {
		// Every call to onBind starts a further download thread.
		download(intent.getStringExtra("download_url"));
		return binder;
	}

	public void setTargetActivity(Activity activity) {
		this.targetActivity = activity;
	}

	/**
	 * 设置时若已有进度（如已下载完成），立即回调最近一次进度
	 */
	public void setOnProgressListener(OnProgressListener listener) {
		this.onProgressListener = listener;
		if (lastFraction >= 0) {
			listener.onProgress(lastFraction);
		}
	}

	private void download(final String downloadUrl) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				InputStream in = null;
				FileOutputStream out = null;
				try {
					conn = (HttpURLConnection) new URL(Envi.url(downloadUrl)).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					// When the server gives no length this is -1, and only the final value 2 is
					// posted.
					int total = conn.getContentLength();
					// The file is named after the text following the last slash of the URL.
					String fileName = downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1);
					File file = FileUtil.getCacheFile("download", fileName);
					in = conn.getInputStream();
					out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					long read = 0;
					int lastPercent = -1;
					for (int n; (n = in.read(buffer)) > -1;) {
						out.write(buffer, 0, n);
						read += n;
						// Posting only when the whole percent changes limits updates to about 101:
						// with 1,000,000 bytes, 8,192 read gives 0, 16,384 gives 1.
						if (total > 0 && (int) (read * 100 / total) != lastPercent) {
							lastPercent = (int) (read * 100 / total);
							postProgress((float) read / total);
						}
					}
					out.flush();
					// The path is stored before the finishing value 2 is posted, so a listener
					// reacting to 2 can read it.
					SPUtil.put("download.path", file.getAbsolutePath());
					postProgress(2);
				} catch (Exception e) {
					// Errors are only logged; no progress value is posted for them.
					DLog.e(TAG, e);
				} finally {
					StreamUtil.closeStream(in);
					StreamUtil.closeStream(out);
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	private void postProgress(final float fraction) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				lastFraction = fraction;
				if (onProgressListener != null) {
					onProgressListener.onProgress(fraction);
				}
			}
		});
	}

	public class DownloadBinder extends Binder {
		public DownloadService getService() {
			return DownloadService.this;
		}
	}

	public interface OnProgressListener {
		void onProgress(float fraction);
	}
}
