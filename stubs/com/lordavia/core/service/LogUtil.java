/* Stand-in for the maker's logging helper (not available here): writes to the Android log. */
package com.lordavia.core.service;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "Bass";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
