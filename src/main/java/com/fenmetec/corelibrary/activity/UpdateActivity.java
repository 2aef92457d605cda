/*
 * Presents an update dialog in which either confirm button hides the dialog, shows the progress
 * bar and binds DownloadService with the URL in the extra "download_url". Once connected, the
 * service receives this activity as its target and a progress listener that drives the bar and
 * unbinds on the finishing report. Before any of this, onCreate deletes an APK left at the path
 * saved under "download.path". Key presses are not passed on, and a reported outside touch closes
 * the screen.
 */
package com.fenmetec.corelibrary.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.fenmetec.corelibrary.R;
import com.fenmetec.corelibrary.tools.log.DLog;
import com.fenmetec.corelibrary.utils.SPUtil;
import com.fenmetec.corelibrary.utils.Util;
import com.fenmetec.corelibrary.widget.NumberProgressBar;
import com.fenmetec.corelibrary.utils.MToast;

import java.io.File;

/**
 * 版本更新对话框，绑定下载服务并显示下载进度
 */
public class UpdateActivity extends AppCompatActivity implements VersionUpdateImpl {
	final String TAG = UpdateActivity.class.getSimpleName();
	LinearLayout ll_dialog;
	NumberProgressBar progressBar;
	LinearLayout btn_double;
	LinearLayout btn_one;
	/**
	 * Set from the result of bindService and cleared on unbind, so the progress listener calls
	 * unbindService at most once per binding.
	 */
	private boolean isBindService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);
		ll_dialog = (LinearLayout) findViewById(R.id.ll_dialog);
		btn_double = (LinearLayout) findViewById(R.id.btn_double);
		btn_one = (LinearLayout) findViewById(R.id.btn_one);
		progressBar = (NumberProgressBar) findViewById(R.id.progressBar);
		// Runs before a new download can start, so only a file from an earlier run at the saved
		// path is removed.
		removeOldApk();
		btn_double.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		btn_double.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns early when Util.isFastClick reports true, so a quick repeated tap does
				// not call newVersion a second time.
				if (Util.isFastClick()) return;
				newVersion();
			}
		});

		btn_one.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Util.isFastClick()) return;
				newVersion();
			}
		});
	}

	void newVersion() {
		progressBar.setVisibility(View.VISIBLE);
		ll_dialog.setVisibility(View.GONE);
		bindService("https://app.example/test/android/officeb-degbug-3.1.81.apk");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Because super.onKeyDown is not called, the back key is not tracked and does not close
		// the dialog; the cancel button calls onBackPressed directly instead.
		return false;
	}


	@Override
	public void bindService(String downloadUrl) {
		// Binding goes ahead right after this call; on API 23 and above, a missing permission only
		// raises the system request with code 1.
		isStoragePermissionGranted();
		Intent intent = new Intent(this,DownloadService.class);
		intent.putExtra("download_url", downloadUrl);
		// BIND_AUTO_CREATE starts the service if it is not running, and the returned flag records
		// whether the bind was accepted.
		isBindService = bindService(intent, conn, BIND_AUTO_CREATE);
	}

	/**
	 * Returns true when WRITE_EXTERNAL_STORAGE is held or the device is below API 23, where
	 * permissions are granted at install; otherwise it requests the permission and returns false.
	 */
	public boolean isStoragePermissionGranted() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				DLog.v(TAG, "Permission is granted");
				return true;
			} else {
				DLog.v(TAG, "Permission is revoked");
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
				return false;
			}
		} else { //permission is automatically granted on sdk<23 upon installation
			DLog.v(TAG, "Permission is granted");
			return true;
		}
	}
	private void removeOldApk() {
		File file = new File(SPUtil.getString("download.path",""));
		DLog.i(TAG, "老APK的存储路径 =" + SPUtil.getString("download.path",""));
		// Both checks must pass, so a missing path or a directory is left untouched.
		if(file.exists()&&file.isFile()){
			file.delete();
			DLog.i(TAG, "存储器内存在老APK，进行删除操作");
		}

	}

	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceConnected(final ComponentName name, IBinder service) {
			DownloadService downloadService = ((DownloadService.DownloadBinder) service).getService();
			downloadService.setTargetActivity(UpdateActivity.this);
			downloadService.setOnProgressListener(new DownloadService.OnProgressListener() {
				@Override
				public void onProgress(float fraction) {
					DLog.i(TAG, "下载进度：" + fraction);
					// The fraction is scaled to a percentage, for example 0.42 becomes 42.
					progressBar.setProgress((int) (fraction * 100));
					// Unbinds only on a report of exactly 2 while still bound; clearing
					// isBindService keeps later reports from unbinding again.
					if (fraction == 2 && isBindService) {
						unbindService(conn);
						isBindService = false;
						MToast.shortToast("下载完成！");
					}
				}
			});
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	};



	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When the window delivers ACTION_OUTSIDE for a touch beyond the dialog, the activity
		// closes and the event counts as handled.
		if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
			finish();
			return true;
		}

		return super.onTouchEvent(event);
	}

}
