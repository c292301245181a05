/*
 * Single-method check, given a Context, of whether the app counts as running in the foreground.
 */
package com.galtenor.lbsdk.g;

import android.content.Context;

public interface ForegroundListener {
    boolean isForeground(Context context);
}
