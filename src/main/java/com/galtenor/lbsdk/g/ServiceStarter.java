/*
 * Starts an Android service from an Intent and retries if the start throws. start makes one
 * immediate attempt through tryStart. If that fails on the main thread, a RetryTask keeps retrying
 * through a Handler; on any other thread it sleeps and retries in place. startService picks
 * startForegroundService or startService from the API level, the target SDK and the optional
 * ForegroundListener.
 */
package com.galtenor.lbsdk.g;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.galtenor.lbsdk.k.LogUtil;

public class ServiceStarter {
    /**
     * May be null, in which case the app counts as not in the foreground, so API 26+ targets take
     * the foreground-service path.
     */
    private ForegroundListener listener;

    public ServiceStarter() {
        this(null);
    }

    public ServiceStarter(ForegroundListener listener) {
        this.listener = listener;
    }

    // Retries starting the service on the main thread, once per second
    private class RetryTask implements Runnable {
        Context context;
        private Handler handler;
        Intent intent;
        int retries;

        public RetryTask(Context context, Intent intent) {
            this.context = context;
            this.intent = intent;
        }

        public void schedule() {
            if (this.handler == null) {
                // Created on the thread that first calls schedule, which start only reaches from
                // the main thread, so it posts to the main looper.
                this.handler = new Handler();
            }
            this.handler.postDelayed(this, 1000);
        }

        @Override
        public void run() {
            if (!ServiceStarter.this.tryStart(this.context, this.intent)) {
                // The post-increment passes for retries 0 through 4, so after the first delayed
                // attempt up to five more follow, six in all.
                if (this.retries++ < 5) {
                    schedule();
                }
            }
        }
    }


    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            LogUtil.e("ServiceStarter", "", e);
        }
    }

    private boolean isForeground(Context context) {
        if (this.listener != null) {
            return this.listener.isForeground(context);
        }
        return false;
    }

    private void startDelayed(Context context, Intent intent) {
        new RetryTask(context, intent).schedule();
    }

    private boolean tryStart(Context context, Intent intent) {
        try {
            // startService returns true or throws, so false here only comes from the caught
            // exception.
            return startService(context, intent);
        } catch (Exception e) {
            LogUtil.e("ServiceStarter", null, e);
            return false;
        }
    }


    private boolean startService(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O && !isForeground(context)) {
            try {
                LogUtil.d("ServiceStarter", "startForegroundService: ");
                // Set only on the startForegroundService path and removed again before the plain
                // startService fallback.
                intent.putExtra("startForground", true);
                context.startForegroundService(intent);
                return true;
            } catch (Exception e) {
                LogUtil.d("ServiceStarter", "startForegroundService err");
                LogUtil.e("ServiceStarter", null, e);
            }
        }
        intent.removeExtra("startForground");
        context.startService(intent);
        return true;
    }

    public void start(Context context, Intent intent) {

        boolean start = tryStart(context, intent);
        if (start) {
            return;
        }

        // Sleeping here would block the main thread, so retries are posted instead.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            startDelayed(context, intent);
            return;
        }
        // Up to five more attempts one second apart, then it returns without reporting failure.
        int i = 0;
        while (true) {
            if (i >= 5) {
                return;
            }
            if (!start) {
                sleep(1000);
                start = tryStart(context, intent);
                i++;
            } else {
                return;
            }
        }
    }
}
