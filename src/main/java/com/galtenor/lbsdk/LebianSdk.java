/*
 * Records in the app's private "lebian_sdk" preferences that the privacy check passed; apply
 * updates memory at once and writes to disk later.
 */
package com.galtenor.lbsdk;

import android.app.Application;
import android.content.Context;

public class LebianSdk {
    public static final String PREFS = "lebian_sdk";
    public static final String KEY_PRIVACY_CHECKED = "privacy_checked";

    public static void setPrivacyChecked(Application application) {
        application.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(KEY_PRIVACY_CHECKED, true)
                .apply();
    }
}
