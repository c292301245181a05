/*
 * Thin wrappers over android.util.Log; the error form logs a null message as an empty string and
 * keeps the throwable.
 */
package com.galtenor.lbsdk.k;

import android.util.Log;

public class LogUtil {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg == null ? "" : msg, tr);
    }
}
