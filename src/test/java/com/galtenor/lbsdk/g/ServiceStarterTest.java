/*
 * Checks how ServiceStarter launches a service: from the background it adds the "startForground"
 * extra, when the given listener reports foreground it starts plainly, and a start that throws is
 * tried again from the main looper. Robolectric records each started intent, so the tests read the
 * intent back instead of running a service.
 */
package com.galtenor.lbsdk.g;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class ServiceStarterTest {
    private final Application application = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApplication = shadowOf(application);

    /**
     * Names the service class by string, so only the recorded intent matters and the class is
     * never loaded.
     */
    private Intent service() {
        return new Intent().setClassName(application, "com.galtenor.lbsdk.DownloadService");
    }

    @Test
    public void backgroundStartIsForeground() {
        new ServiceStarter().start(application, service());

        // With no listener given, the app counts as background; the key must match
        // ServiceStarter's spelling exactly, since a missing extra reads as false.
        assertTrue(shadowApplication.getNextStartedService().getBooleanExtra("startForground", false));
    }

    @Test
    public void foregroundAppStartsPlainly() {
        new ServiceStarter(context -> true).start(application, service());

        assertFalse(shadowApplication.getNextStartedService().hasExtra("startForground"));
    }

    @Test
    public void failedStartIsRetriedOnMainLooper() {
        ContextWrapper failingOnce = new ContextWrapper(application) {
            // The counter is shared by both start methods, so the first two start calls throw
            // whichever method ServiceStarter picks, and later ones reach the application.
            int failures = 2;

            @Override
            public ComponentName startForegroundService(Intent service) {
                if (failures-- > 0) {
                    throw new IllegalStateException("not allowed yet");
                }
                return super.startForegroundService(service);
            }

            @Override
            public ComponentName startService(Intent service) {
                if (failures-- > 0) {
                    throw new IllegalStateException("not allowed yet");
                }
                return super.startService(service);
            }
        };

        new ServiceStarter().start(failingOnce, service());
        // Nothing is recorded yet: the failed attempts neither started the service nor succeeded
        // on an immediate retry.
        assertNull(shadowApplication.getNextStartedService());

        // idleFor runs tasks posted up to one second ahead, so the retry must be scheduled within
        // that delay to be seen here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadowApplication.getNextStartedService().getBooleanExtra("startForground", false));
    }
}
