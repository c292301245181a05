/*
 * Stand-in for the Facebook SDK (sign-in and app events), which is not rebuilt. It counts as
 * initialised from the start, as the real SDK does once its auto-initialisation has run.
 */
package com.facebook;

public final class FacebookSdk {
    public static boolean isInitialized() {
        return true;
    }

    public static String getSdkVersion() {
        // Fixed text, not the SDK's version.
        return "stand-in";
    }
}
