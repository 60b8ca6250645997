/*
 * Wraps android.util.Log so that each message is written only while NetConsts.ifDebugServer is
 * true, under one fixed tag and framed by a separator on both sides. The short aliases delegate to
 * the info or debug variants, and logMap prints one info line per entry.
 */
package com.zenbetec.maixiaopu.util;

import android.util.Log;

import com.zenbetec.maixiaopu.model.NetConsts;

import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * <ul>
 * <strong>LogUtil</strong> 打印調試信息
 * </ul>
 */
public class LogUtil {
	private static final String TAG = "Minimart";
	private static final String SEPARATOR = "===== =====";

    public static void d2(String log) {
		if (NetConsts.ifDebugServer) {
			Log.d(TAG, TAG + SEPARATOR + log + SEPARATOR);
		}
	}

    public static void i(String log) {
		if (NetConsts.ifDebugServer) {
			Log.i(TAG, TAG + SEPARATOR + log + SEPARATOR);
		}
	}

    public static void w(String log) {
		if (NetConsts.ifDebugServer) {
			Log.w(TAG, TAG + SEPARATOR + log + SEPARATOR);
		}
	}

    public static void e(String log) {
		if (NetConsts.ifDebugServer) {
			Log.e(TAG, TAG + SEPARATOR + log + SEPARATOR);
		}
	}

	public static void log(String log) { i(log); }

	public static void info(String log) { i(log); }

	public static void d(String log) { d2(log); }

	public static void debug(String log) { d2(log); }

	/**
	 * The map is read only when debug logging is on, and each entry is logged as key:value.
	 */
	public static void logMap(Map<String, String> map) {
		if (NetConsts.ifDebugServer) {
			Set<Entry<String, String>> entrySet = map.entrySet();

			for (Entry<String, String> entry : entrySet) {
				i(entry.getKey() + ":" + entry.getValue());
			}
		}
	}
}
