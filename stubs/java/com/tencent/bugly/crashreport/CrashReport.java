/*
 * Stand-in for the Bugly crash reporter: no crash server is reached; the user id and user data
 * that crash reports would carry are kept and logged.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class CrashReport {
    private static String userId;
    /**
     * Kept in memory only; no crash report carries them.
     */
    private static final Map<String, String> userData = new HashMap<>();

    public static void setUserId(String id) {
        userId = id;
        Log.i("CrashReport", "userId=" + userId);
    }

    public static void putUserData(Context context, String key, String value) {
        userData.put(key, value);
        Log.i("CrashReport", key + "=" + value);
    }
}
