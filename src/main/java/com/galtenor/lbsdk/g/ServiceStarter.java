package com.galtenor.lbsdk.g;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.galtenor.lbsdk.k.b;

/**
 * Tries once, then retries at one-second intervals. It posts retries when on the main thread and
 * sleeps otherwise.
 */
public class ServiceStarter {
    private a_2 listener;

    public ServiceStarter() {
        this((a_2) null);
    }

    public ServiceStarter(a_2 listener) {
        this.listener = listener;
    }

    // Retries starting the service on the main thread, once per second
    private class RetryTask implements Runnable {
        Context context;
        private Handler handler;
        Intent intent;
        int retries;

        public RetryTask(Context context2, Intent intent2) {
            this.context = context2;
            this.intent = intent2;
        }

        public void schedule() {
            if (this.handler == null) {
                // The Handler binds to the looper of the calling thread. schedule is first reached
                // from start only on the main thread.
                this.handler = new Handler();
            }
            this.handler.postDelayed(this, 1000);
        }

        @Override
        public void run() {
            if (!ServiceStarter.this.tryStart(this.context, this.intent)) {
                int i = this.retries;
                this.retries = i + 1;
                // Post-increment: runs with retries 0 to 4 reschedule, so up to six delayed
                // attempts follow the first failure.
                if (i < 5) {
                    schedule();
                }
            }
        }
    }


    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            b.e("ServiceStarter", "", e, new Object[0]);
        }
    }

    private boolean isForeground(Context context) {
        a_2 listener = this.listener;
        if (listener != null) {
            return listener.a(context);
        }
        return false;
    }

    private void startDelayed(Context context, Intent intent) {
        new RetryTask(context, intent).schedule();
    }

    private boolean tryStart(Context context, Intent intent) {
        try {
            return startService(context, intent);
        } catch (Exception e) {
            b.e("ServiceStarter", null, e, new Object[0]);
            return false;
        }
    }


    private boolean startService(Context context, Intent intent) {
        // On API 26+ with target 26+, unless the listener reports foreground, the foreground start
        // is used. With no listener, isForeground is always false.
        if (Build.VERSION.SDK_INT >= 26 && context.getApplicationInfo().targetSdkVersion >= 26 && !isForeground(context)) {
            try {
                b.b("ServiceStarter", "startForegroundService: ");
                intent.putExtra("startForground", true);
                context.startForegroundService(intent);
                return true;
            } catch (Exception e) {
                b.b("ServiceStarter", "startForegroundService err");
                b.e("ServiceStarter", null, e, new Object[0]);
            }
        }
        // Removes the flag a failed foreground attempt may have added, so a plain start never
        // carries it.
        intent.removeExtra("startForground");
        context.startService(intent);
        // Returns true or throws; tryStart turns a throw into false.
        return true;
    }

    public void start(Context context, Intent intent) {

        boolean start = tryStart(context, intent);
        if (start) {
            return;
        }

        // On the main thread, retries are posted rather than slept, so the looper is not blocked.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            startDelayed(context, intent);
            return;
        }
        int i = 0;
        while (true) {
            int i2 = i + 1;
            // A worker thread gets at most five retries after the first attempt.
            if (i >= 5) {
                return;
            }
            if (!start) {
                sleep(1000);
                start = tryStart(context, intent);
                i = i2;
            } else {
                return;
            }
        }
    }
}
