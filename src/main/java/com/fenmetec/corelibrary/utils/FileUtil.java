/*
 * File helpers for the app's cache and external storage, plus copying, recursive and age-based
 * deletion, appending one file to another, and sizing files referenced by a Uri. The path getters
 * choose external storage when it is mounted and internal cache otherwise, and they create
 * directories as a side effect. Stream handling goes through StreamUtil, and failures are reported
 * as false, null or 0 rather than thrown.
 */
package com.fenmetec.corelibrary.utils;

import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.fenmetec.corelibrary.tools.log.DLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * FileUtil:文件工具类
 */
public final class FileUtil {

	/**
	 * 当前使用的整理目录为cache
	 * 
	 * @param dir
	 * @return
	 */
	public static File getCacheDir(String dir) {
		// The return value of mkdirs is ignored, so the returned directory may still be missing if
		// creation failed.
		File file;
		if (sdcardAvailable()) {
			file = new File(Envi.appContext.getExternalCacheDir(), dir);
		} else {
			file = new File(Envi.appContext.getCacheDir(), dir);
		}
		file.mkdirs();
		return file;
	}

	/**
	 * 统一缓存文件路径
	 */
	public static File getCacheFile(String dir, String offsetPath) {
		// Only the parent directories are created; the file itself is left for the caller to
		// create or write.
		File file;
		if (sdcardAvailable()) {
			file = new File(Envi.appContext.getExternalCacheDir(), dir + "/" + offsetPath);
		} else {
			file = new File(Envi.appContext.getCacheDir(), dir + "/" + offsetPath);
		}
		file.getParentFile().mkdirs();
		return file;
	}

	/**
	 * 获取sd卡中可用目录地址
	 */
	public static File getSDCardDir(String relativePath) {
		// When storage is mounted, this resolves against the external storage root rather than the
		// app cache. Otherwise it falls back to a cache directory with the same relative path.
		if (sdcardAvailable()) {
			File file = new File(Environment.getExternalStorageDirectory(), relativePath);
			file.mkdirs();
			return file;
		} else {
			return getCacheDir(relativePath);
		}
	}

	/**
	 * 获取sd卡中可用文件地址
	 */
	public static File getSDCardFile(String relativePath) {
		if (sdcardAvailable()) {
			File file = new File(Environment.getExternalStorageDirectory(), relativePath);
			file.getParentFile().mkdirs();
			return file;
		} else {
			// With an empty dir, the path becomes "/" + relativePath; for example, "a/b.txt"
			// becomes "/a/b.txt", which File resolves as a child of the cache root.
			return getCacheFile("", relativePath);
		}
	}

	/**
	 * 创建临时文件，这个文件无法预知文件名
	 */
	public static File createTempFile(String suffix) {
		try {
			// The name starts with "tmp". A null suffix is replaced by "", so File.createTempFile
			// does not apply its default ".tmp". An IOException returns null.
			return File.createTempFile("tmp", suffix == null ? "" : suffix, getCacheDir("tmp"));
		} catch (IOException e) {
			return null;
		}
	}

	public static boolean sdcardAvailable() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static boolean copyFile(File from, File to) {
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			in = new FileInputStream(from);
			// FileOutputStream truncates an existing target, so the result is an exact copy. Both
			// streams are closed in finally even after a failure, and any exception yields false.
			if (!to.exists()) {
				to.createNewFile();
			}
			out = new FileOutputStream(to);
			StreamUtil.copyStream(in, out);
			return true;
		} catch (Exception e) {
			DLog.e("FileUtil",e);
		} finally {
			StreamUtil.closeStream(in);
			StreamUtil.closeStream(out);
		}
		return false;
	}

	public static final boolean deleteFile(File file) {
		boolean rt = true;
		if (file.isDirectory()) {
			File[] subFiles = file.listFiles();
			if (subFiles != null) {
				// rt &= keeps deleting the remaining children after one fails, but the whole call
				// then reports false.
				for (File f : subFiles) {
					rt &= deleteFile(f);
				}
			}
		}
		rt &= file.delete();
		return rt;
	}

	/**
	 * 删除文件时间超过指定时间的文件
	 */
	public static void deleteOldFile(File file, long maxTime) {
		try {
			// maxTime is in milliseconds and is compared with lastModified; for example, 86400000
			// removes files unmodified for over a day. Subdirectories are pruned first, so any
			// directory this pass leaves empty, including the starting one, is deleted. A null
			// listFiles throws, and the exception is silently swallowed.
			long curTime = System.currentTimeMillis();
			for (File f : file.listFiles()) {
				if (f.isDirectory()) {
					deleteOldFile(f, maxTime);
				} else if (curTime - f.lastModified() > maxTime) {
					f.delete();
				}
			}
			File[] subs = file.listFiles();
			if (subs != null && subs.length == 0) {
				// 当目录为空的时候删除空目录
				file.delete();
			}
		} catch (Throwable ignore) {
		}
	}

	/**
	 * 文件合并,from文件内容被合并到to文件后面
	 */
	public static boolean mergeFile(File from, File to) {
		FileInputStream f = null;
		RandomAccessFile o = null;
		try {
			f = new FileInputStream(from);
			o = new RandomAccessFile(to, "rw");
			// Seeking to the current length makes the writes append after the existing bytes. A
			// missing target is created empty by "rw" mode.
			o.seek(o.length());
			byte[] b = new byte[512];
			// read returns -1 only at end of stream, so the loop copies until the source is
			// exhausted.
			for (int n; (n = f.read(b)) > -1;) {
				o.write(b, 0, n);
			}
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			StreamUtil.closeStream(f);
			StreamUtil.closeStream(o);
		}
	}

	/**
	 * 文件来源类型
	 */
	public final static int FROM_TYPE_MEDIA = 1;// 来源于媒体库
	public final static int FROM_TYPE_STORE = 2;// 来源于store的

	/**
	 * 文件大小
	 */
	@SuppressWarnings("deprecation")
	public static long getFileSize(Uri fileUri, int fromType) {
		// A fromType other than the two constants, or a path that cannot be resolved, gives 0.
		// File.length also returns 0 for a missing file.
		long fileSize = 0;
		String filePath = null;
		switch (fromType) {
		case FROM_TYPE_MEDIA:
			// 来源于媒体库,查询真实路径
			filePath = getMediaRealPath(fileUri);
			break;
		case FROM_TYPE_STORE:
			// 来源于store的选择

			filePath = fileUri.getPath();
			break;
		default:
			break;
		}
		try {
			if (filePath != null) {
				File file = new File(filePath);
				fileSize = file.length();
			}
		} catch (Exception e) {
			fileSize = 0;
		}

		return fileSize;
	}

	/**
	 * Any failure, including a null cursor or an empty result where getString has no row to read,
	 * is caught and returns null. The cursor is closed in every case.
	 */
	public static String getMediaRealPath(Uri contentUri) {
		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = Envi.appContext.getContentResolver().query(contentUri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} catch (Exception e) {
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
