package com.fenmetec.corelibrary.activity;

/**
 * Lets the update screen start a download for a given URL.
 */
interface VersionUpdateImpl {

	/**
	 * 绑定下载服务
	 *
	 * @param downloadUrl 下载链接
	 */
	void bindService(String downloadUrl);

}
