/*
 * Two independent static helpers for signing. JoinUtil turns a parameter map into one string in a
 * fixed order, and md5 turns any string into a lowercase hex digest.
 */
package com.alvilix.driver.utility;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * 签名工具
 * 
 */
public class EncodeUtility {
	/**
	 * 参数按键名排序后拼接为 key=value&key=value
	 */
	public static String JoinUtil(Map<String, String> map) {
		StringBuilder sb = new StringBuilder();
		// Copying into a TreeMap sorts entries by key in natural String order, so the same
		// parameters always join the same way whatever order the input map has; {b=2, a=1} gives
		// a=1&b=2. Values are appended without escaping, and a null key makes the copy throw.
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(map).entrySet()) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(entry.getKey()).append("=").append(entry.getValue());
		}
		return sb.toString();
	}

	/**
	 * MD5 摘要(十六进制)
	 */
	public static String md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff maps the signed byte to 0–255, so %02x gives exactly two
				// digits: -1 becomes ff and 10 becomes 0a. A 16-byte digest therefore yields 32
				// characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Both checked exceptions are rethrown unchecked, because the Java platform is
			// required to provide MD5 and UTF-8.
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
