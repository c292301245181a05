package com.galtenor.lbsdk.g;

import android.content.Context;

public interface a_2 {
    boolean a(Context context);
}
