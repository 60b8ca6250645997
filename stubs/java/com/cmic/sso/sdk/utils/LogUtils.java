/*
 * Stand-in for China Mobile one-key login's LogUtils: debug lines go to the log in debug mode.
 */
package com.cmic.sso.sdk.utils;

import android.util.Log;

public class LogUtils {
    private static boolean debug;

    public static void setDebug(boolean on) {
        debug = on;
    }

    public static void debug(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }
}
