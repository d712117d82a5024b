package com.vellatra.recointelligence.util;

import android.util.Log;

/**
 * The SDK's log calls over android.util.Log: di info, dw warning, de and e error.
 */
public class Logger {
    public static void di(String tag, String message) {
        Log.i(tag, message);
    }

    public static void dw(String tag, String message) {
        Log.w(tag, message);
    }

    public static void de(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
