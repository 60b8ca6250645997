/*
 * Stand-in for Umeng analytics (MobclickAgent, called here by its shrunk name c_2): session,
 * page and event calls are written to the debug log only; nothing is stored or sent.
 * a(Context)/b(Context) = onPause/onResume, a(String)/b(String) = onPageStart/onPageEnd,
 * c(Context, String) = onEvent.
 */
package com.umeng.a;

import android.content.Context;
import android.util.Log;

public class c_2 {
    private static final String TAG = "MobclickAgent";

    public static void a(Context context) {
        Log.d(TAG, "pause " + context.getClass().getSimpleName());
    }

    public static void b(Context context) {
        Log.d(TAG, "resume " + context.getClass().getSimpleName());
    }

    public static void a(String page) {
        Log.d(TAG, "page start " + page);
    }

    public static void b(String page) {
        Log.d(TAG, "page end " + page);
    }

    public static void c(Context context, String eventId) {
        Log.d(TAG, "event " + eventId);
    }
}
