/*
 * Measures and empties the app's internal and external cache directories. getCacheSize sums file
 * lengths recursively over both trees and formats the total with the platform Formatter.
 * clearCache deletes everything inside both directories but keeps the directories themselves.
 */
package com.zenbetec.maixiaopu.util;

import android.content.Context;
import android.text.format.Formatter;

import java.io.File;

/**
 * 应用缓存(内部及外部cache目录)的大小与清理
 */
public class CacheUtil {

	public static String getCacheSize(Context context) {
		long size = getSize(context.getCacheDir()) + getSize(context.getExternalCacheDir());
		return Formatter.formatFileSize(context, size);
	}

	public static void clearCache(Context context) {
		deleteContents(context.getCacheDir());
		deleteContents(context.getExternalCacheDir());
	}

	private static long getSize(File file) {
		// getExternalCacheDir can return null when external storage is unavailable; that counts as
		// 0 bytes instead of failing.
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getSize(child);
			}
		}
		return size;
	}

	private static void deleteContents(File dir) {
		File[] children = dir == null ? null : dir.listFiles();
		if (children != null) {
			for (File child : children) {
				// The child is emptied first because File.delete fails on a directory that still
				// has entries.
				deleteContents(child);
				child.delete();
			}
		}
	}
}
