/*
 * Callback contract that reports whether a permission request was granted or denied.
 */
package com.fenmetec.corelibrary.tools.permission;

public interface PermissionListener {
	public void onGranted();
	
	public void onDenied();
}
