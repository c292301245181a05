package com.galtenor.lbsdk.k;

import android.util.Log;

public class b {
    public static void b(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr, Object... args) {
        if (msg != null && args.length > 0) {
            msg = String.format(msg, args);
        }
        Log.e(tag, msg == null ? "" : msg, tr);
    }
}
