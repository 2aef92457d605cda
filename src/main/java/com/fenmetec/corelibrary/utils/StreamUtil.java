/*
 * Copies one stream into another and closes streams while ignoring close errors.
 */
package com.fenmetec.corelibrary.utils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 流工具类
 */
public class StreamUtil {

	/**
	 * Leaves both streams open; the caller closes them.
	 */
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		// Reads 4 KB chunks until read returns -1 at end of stream.
		for (int n; (n = in.read(buffer)) > -1;) {
			out.write(buffer, 0, n);
		}
		out.flush();
	}

	/**
	 * Accepts null and swallows the IOException from close.
	 */
	public static void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}
	}
}
