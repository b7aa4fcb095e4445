/*
 * Reads this app's own version from the package manager and downloads an update package to
 * external storage. If the package lookup fails, the version getters return an empty name or -1.
 * The download blocks on the network, which Android forbids on the main thread. While streaming,
 * it reports its byte count to a ProgressDialog that the caller creates and passes in.
 */
package com.alvilix.driver.utility;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本信息与新版本下载
 * 
 */
public class UpdateHelper {
	/**
	 * 当前版本名称
	 */
	public static String getVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 当前版本号
	 */
	@SuppressWarnings("deprecation")
	public static int getVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			return -1;
		}
	}

	/**
	 * 下载新版本（https）到外部存储，进度显示在pd上；失败时抛出异常
	 */
	public static File getFileFromServer(String path, ProgressDialog pd) throws IOException {
		// Other schemes are rejected before any connection opens, so a plain-http link fails with
		// an IOException and nothing is written.
		if (!path.startsWith("https://")) { // 安装包只经https下载
			throw new IOException("not https: " + path);
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(30000);
		try {
			// Any status other than 200, including redirects, aborts with the status code in the
			// message.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			// The dialog's maximum is the length the server advertises, and the progress set in
			// the loop below counts bytes read against it.
			pd.setMax(conn.getContentLength());
			// The file name is the text after the last slash, so .../pkg/app.apk gives app.apk. A
			// trailing slash or a query string falls back to update.apk.
			String name = path.substring(path.lastIndexOf('/') + 1);
			if (name.length() == 0 || name.contains("?")) {
				name = "update.apk";
			}
			File dir = Environment.getExternalStorageDirectory();
			dir.mkdirs();
			File file = new File(dir, name);
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[4096];
				int len, total = 0;
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					total += len;
					pd.setProgress(total);
				}
			} finally {
				// Both streams are closed whether the copy loop ends normally or throws.
				fos.close();
				is.close();
			}
			return file;
		} finally {
			// The connection is released on every path, including the exception thrown for a bad
			// status.
			conn.disconnect();
		}
	}
}
