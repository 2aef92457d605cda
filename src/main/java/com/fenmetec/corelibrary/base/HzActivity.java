/*
 * Each instance is registered with AppManager between onCreate and onDestroy, gets a loading
 * dialog, and plays slide animations when entering and finishing if a subclass turns them on. The
 * permission helper checks which requested permissions are missing, asks the system only for
 * those, and sends the answer to the one listener kept from the latest call.
 */
package com.fenmetec.corelibrary.base;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.fenmetec.corelibrary.R;
import com.fenmetec.corelibrary.activity.AppManager;
import com.fenmetec.corelibrary.tools.permission.PermissionListener;
import com.fenmetec.corelibrary.utils.MToast;
import com.fenmetec.corelibrary.widget.dialog.LoadDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity基类：TAG、mActivity、加载对话框、Toast、运行时权限；enableSlidingAnim()为true时使用滑入滑出动画
 */
public class HzActivity extends AppCompatActivity {
    private static final int REQUEST_CODE_PERMISSION = 0x100;

    /**
     * Built from the runtime class, so every subclass logs under its own name.
     */
    protected String TAG = getClass().getSimpleName();
    protected Activity mActivity;
    protected LoadDialog loadDialog;
    private PermissionListener mPermissionListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        loadDialog = new LoadDialog(this);
        // Paired with the removal in onDestroy; without both, AppManager would hold stale or
        // missing entries.
        AppManager.getAppManager().addActivity(this);
        if (enableSlidingAnim()) {
            overridePendingTransition(R.anim.anim_slide_in, 0);
        }
    }

    @Override
    protected void onDestroy() {
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation is set after finish, where it applies to the closing transition.
        if (enableSlidingAnim()) {
            overridePendingTransition(0, R.anim.anim_slide_out);
        }
    }

    /**
     * 是否使用滑入滑出的切换动画
     */
    protected boolean enableSlidingAnim() {
        return false;
    }

    public void showToast(String msg) {
        MToast.shortToast(msg);
    }

    /**
     * 申请运行时权限：都已授予时直接回调onGranted，否则申请后全部授予回调onGranted，否则onDenied
     */
    protected void onRequestPermissionResult(String[] permissions, PermissionListener listener) {
        // Only one listener is kept; a second request before the first answer replaces it.
        mPermissionListener = listener;
        List<String> deniedList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedList.add(permission);
            }
        }
        if (deniedList.isEmpty()) {
            // Nothing missing: no dialog is shown and the listener is called at once.
            listener.onGranted();
        } else {
            // Only the permissions not yet granted are requested.
            ActivityCompat.requestPermissions(this, deniedList.toArray(new String[deniedList.size()]), REQUEST_CODE_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Answers for other request codes are left to the superclass.
        if (requestCode != REQUEST_CODE_PERMISSION || mPermissionListener == null) {
            return;
        }
        // An empty result, as when the request is interrupted, counts as denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                // A single refusal makes the whole request denied.
                granted = false;
            }
        }
        if (granted) {
            mPermissionListener.onGranted();
        } else {
            mPermissionListener.onDenied();
        }
    }
}
