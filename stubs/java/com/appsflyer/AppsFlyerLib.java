/*
 * Stand-in for the AppsFlyer SDK: each event is logged with its values instead of being sent.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class AppsFlyerLib {
    private static AppsFlyerLib instance;

    public static synchronized AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        // Logs only, never sends; AppsFlyer queues the event for its servers.
        Log.i("AppsFlyer", eventName + " " + new TreeMap<>(eventValues));
    }
}
