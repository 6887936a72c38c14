/*
 * Checks the push-message registration states reported to the page, and the CommonUtil helpers.
 * getHttp is checked against a local HTTP server and a port nothing listens on. Also covered: URL
 * parameter parsing, date formatting, emptiness checks, package lookup, the record list round
 * trip, alerts, bringing the app to the front, and the battery-optimization request.
 */
package cn.draririx.smartphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/// JOBS 13-14: push-message registration and the CommonUtil calls
public class UtilTest extends AppTest {

    @Test
    public void pushRegistrationReportsItsStates() {
        assertEquals("{\"code\":\"0\",\"msg\":\"\"}", page.registerMessage("agent1"));
        expect("onMessageRegState({\"code\":\"connecting\"");
        // Registration reports connecting and then success, in that order.
        expect("onMessageRegState({\"code\":\"success\"");
        assertEquals("{\"code\":\"1\",\"msg\":\"已注册\"}", page.registerMessage("agent1"));
        assertEquals("{\"code\":\"0\",\"msg\":\"\"}", page.unRegisterMessage());

        // The state code is reset by hand so the next registration is accepted, and the empty id
        // then ends in an error event.
        CommonUtil.messageRegState.code = "waiting";
        page.registerMessage("");
        expect("onMessageRegState({\"code\":\"error\"");
    }

    @Test
    public void getHttpHandsOnTheBodyOrEmptyOnFailure() throws Exception {
        // Port 0 binds a free port on the loopback address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/crm", exchange -> {
            byte[] body = "{\"ok\":1}\nline2".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        int closedPort;
        // A socket bound and closed at once gives a port with nothing listening.
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closedPort = s.getLocalPort();
        }
        List<Object> got = Collections.synchronizedList(new ArrayList<>());
        // Results come back as messages on the main looper, which waitUntil runs, and each msg.obj
        // is collected.
        Handler handler = new Handler(Looper.getMainLooper(), msg -> got.add(msg.obj));
        try {
            CommonUtil.getHttp(handler, "http://127.0.0.1:" + server.getAddress().getPort() + "/crm");
            waitUntil("the body", () -> got.size() == 1);
            CommonUtil.getHttp(handler, "http://127.0.0.1:" + closedPort + "/crm");
            waitUntil("the failure", () -> got.size() == 2);
        } finally {
            server.stop(0);
        }
        // The body's lines are joined without the newline, so "{\"ok\":1}\nline2" arrives as
        // "{\"ok\":1}line2". A refused connection gives "".
        assertEquals("{\"ok\":1}line2", got.get(0));
        assertEquals("", got.get(1));
    }

    @Test
    public void helpersAnswerAsCalled() {
        assertEquals("1", CommonUtil.getUrlParameter("http://h/p?a=1&b=", "a"));
        // A name with no '=' gives "", a name that is absent gives null, and a URL with no '?'
        // gives null.
        assertEquals("", CommonUtil.getUrlParameter("http://h/p?a=1&b", "b"));
        assertNull(CommonUtil.getUrlParameter("http://h/p?a=1", "c"));
        assertNull(CommonUtil.getUrlParameter("http://h/p", "a"));
        // An empty query after '?' gives "" for any name.
        assertEquals("", CommonUtil.getUrlParameter("http://h/p?", "a"));
        // A 19-character timestamp, such as 1970-01-01 00:00:00. Epoch 0 falls in 1969 or 1970,
        // depending on the time zone.
        assertEquals(19, CommonUtil.formatNow().length());
        assertTrue(CommonUtil.formatDate(new Date(0)).matches("19(69|70)-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(CommonUtil.isEmpty("") && CommonUtil.isEmpty(null) && CommonUtil.isNotEmpty("x"));
        assertTrue(CommonUtil.appIsExist(main, main.getPackageName()));
        // Both an unknown package and a blank name report as not installed.
        assertFalse(CommonUtil.appIsExist(main, "com.example.none") || CommonUtil.appIsExist(main, " "));

        page.saveRecordList("[{\"id\":\"1\"}]");
        assertEquals("[{\"id\":\"1\"}]", page.getRecordList());

        CommonUtil.alert(main, "hello");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("hello", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void setTopAppBringsTheAppBackAndFirstRunAsksForBatteryExemption() {
        shadowOf(main).clearNextStartedActivities();
        CommonUtil.setTopApp(main);
        // With the app already in front, nothing is started.
        assertNull("already in front", shadowOf(main).getNextStartedActivity());

        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(
                main.getApplicationInfo().processName, 1, null);
        // A process entry with IMPORTANCE_CACHED makes the app look as if it is in the background,
        // so setTopApp starts MainActivity.
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager am = (ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(background));
        MainActivity.appBackgroundDate = new Date(0);
        CommonUtil.setTopApp(main);
        Intent front = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), front.getComponent().getClassName());

        // A settings activity with a filter for the exemption action, default category and package
        // scheme, so the request intent resolves.
        ComponentName settings = new ComponentName("com.android.settings", "BatteryOptimization");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(settings);
        IntentFilter filter = new IntentFilter(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("package");
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(settings, filter);
        CommonUtil.ignoreBatteryOptimization(main);
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(main).getNextStartedActivity().getAction());
    }
}
