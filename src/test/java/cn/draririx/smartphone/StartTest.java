/*
 * Checks the launch state left by AppTest.start(): the page loaded with JavaScript and the bridge,
 * CallService in the foreground with the SIP library up and a connectivity receiver, and
 * BackgroundService's sounds and notification. It also checks that destroying CallService undoes
 * this and a second create repeats it. It covers the pre-25 notification hiding, and a
 * connectivity broadcast leading to a new successful registration. The first test also prints a
 * summary of the started app.
 */
package cn.draririx.smartphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;

import cn.draririx.sip.CallService;
import cn.draririx.sip.MyApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowService;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;

/// JOBS 1-3, 12: the start, the services, the sounds, a network change. `mvn test -Dtest=StartTest` is the app's start.
public class StartTest extends AppTest {

    @Test
    public void appStartShowsThePageWithTheBridgeAndStartsTheServices() {
        // The WebView loaded the app's site URL.
        assertEquals(CommonUtil.SITE_URL, shadowOf(main.webView).getLastLoadedUrl());
        assertTrue(main.webView.getSettings().getJavaScriptEnabled());
        assertNotNull(page);
        assertSame(main, CallService.mainActivity);
        assertNotNull(CallService.eventHandler);
        assertEquals("1.0", VersionConfig.localVersion);
        // After a launch, the app no longer reports a first run.
        assertFalse(CommonUtil.isFirstRun(main));

        // CallService: SIP library up, connectivity receiver, foreground 789
        Context app = RuntimeEnvironment.getApplication();
        ShadowService callShadow = shadowOf(callService.get());
        assertNotNull(MyApp.ep);
        // A receiver for CONNECTIVITY_ACTION is registered on the application context, not on the
        // service.
        assertTrue(shadowOf((android.app.Application) app).hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
        assertEquals(789, callShadow.getLastForegroundNotificationId());
        assertNotNull(callShadow.getLastForegroundNotification().getSmallIcon());

        Notification shown = shadowOf(backgroundService.get()).getLastForegroundNotification();
        System.out.println("Started " + main.getClass().getSimpleName() + " from SplashActivity (version " + VersionConfig.localVersion + ")");
        System.out.println("Page: " + shadowOf(main.webView).getLastLoadedUrl());
        StringBuilder bridge = new StringBuilder();
        // Lists the bridge methods the page can call, those annotated @JavascriptInterface.
        for (Method m : JsInterface.class.getDeclaredMethods()) {
            if (m.isAnnotationPresent(android.webkit.JavascriptInterface.class)) bridge.append(' ').append(m.getName());
        }
        System.out.println("Bridge window.android:" + bridge);
        System.out.println("Notification " + shadowOf(backgroundService.get()).getLastForegroundNotificationId() + ": "
                + shown.extras.getString(Notification.EXTRA_TITLE) + " / " + shown.extras.getString(Notification.EXTRA_TEXT));
        System.out.println("CallService in the foreground (" + callShadow.getLastForegroundNotificationId() + "), SIP library up: " + (MyApp.ep != null));

        // onDestroy undoes it
        callService.destroy();
        // Set to null so stop() does not destroy the service a second time.
        callService = null;
        // Destroying CallService leaves MyApp.ep null, takes it out of the foreground and
        // unregisters the receiver.
        assertNull(MyApp.ep);
        assertTrue(callShadow.isForegroundStopped());
        assertFalse(shadowOf((android.app.Application) app).hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));

        // created again in the same process, it registers again and is destroyed cleanly
        callService = Robolectric.buildService(CallService.class).create();
        assertTrue(shadowOf((android.app.Application) app).hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
        callService.destroy();
        callService = null;
    }

    @Test
    public void backgroundServiceLoadsSoundsAndShowsTheAppNotification() {
        // BackgroundService loaded five sounds into the map.
        assertEquals(5, AudioUtil.soundMap.size());
        Notification n = shadowOf(backgroundService.get()).getLastForegroundNotification();
        assertEquals(789, shadowOf(backgroundService.get()).getLastForegroundNotificationId());
        assertEquals(main.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));

        page.playAudio(AudioUtil.SoundType.ring, 0);
        assertTrue(shadowOf(AudioUtil.soundPool).wasResourcePlayed(R.raw.ring));
        page.stopAudio();
        page.playAudio(AudioUtil.SoundType.dudu, 1);
        assertTrue(shadowOf(AudioUtil.soundPool).wasResourcePlayed(R.raw.dudu));

        // below SDK 25, HideNotifyService takes the notification away
        assertNull(shadowOf(main).peekNextStartedService());
        // SDK_INT is forced to 24 for this create only, and the finally block puts it back even if
        // create throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 24);
        try {
            Robolectric.buildService(BackgroundService.class).create();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        Intent hide = shadowOf(main).getNextStartedService();
        assertEquals(HideNotifyService.class.getName(), hide.getComponent().getClassName());
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification under id 789 is showing before the hiding service runs.
        assertNotNull(shadowOf(nm).getNotification(789));
        // Its onCreate goes foreground under the same id and leaves with removal, so the
        // notification is gone and the service has stopped itself.
        HideNotifyService hider = Robolectric.buildService(HideNotifyService.class, hide).create().get();
        assertNull(shadowOf(nm).getNotification(789));
        assertTrue(shadowOf(hider).isStoppedBySelf());
    }

    @Test
    public void networkChangeReRegisters() {
        registerAgent();
        // The broadcast reaches the connectivity receiver. A second success event, after the one
        // registerAgent consumed, shows the extension was registered again.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        expect("onCallRegState", "success");
    }
}
