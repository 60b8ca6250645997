/*
 * Reports whether primary external storage is mounted for reading and writing; read-only media
 * counts as absent.
 */
package com.zenbetec.maixiaopu.util;

import android.os.Environment;

/**
 * 存储卡状态
 */
public class StorageUtils {

	public static boolean hasExternalStorage() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
