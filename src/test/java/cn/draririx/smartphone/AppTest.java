/*
 * Base for the app's end-to-end tests. start() clears the app's statics, then brings up
 * SplashActivity, the MainActivity it starts, and the two services that MainActivity starts. It
 * also takes the bridge object registered on the WebView. Tests act through that bridge and
 * through far-end Phone accounts. waitUntil drives the main looper and records each script
 * evaluated in the WebView into events. expect then reads events in order, with seen as a cursor
 * shared across calls, so each test must expect events in the order the page receives them.
 */
package cn.draririx.smartphone;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import cn.draririx.sip.CallService;
import cn.draririx.sip.RegState;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AuthCredInfo;
import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.OnCallMediaStateParam;
import org.pjsip.pjsua2.OnCallReplacedParam;
import org.pjsip.pjsua2.OnCallStateParam;
import org.pjsip.pjsua2.OnCallTransferStatusParam;
import org.pjsip.pjsua2.OnDtmfDigitParam;
import org.pjsip.pjsua2.OnIncomingCallParam;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/// Starts the app as Android would (SplashActivity, MainActivity, the services it starts) and reads what the page gets.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String DOMAIN = "test.local";
    MainActivity main;
    /// the bridge, as the page calls it
    JsInterface page;
    /**
     * Tests that destroy callService themselves set it to null, so stop() does not destroy it
     * twice.
     */
    ServiceController<BackgroundService> backgroundService;
    ServiceController<CallService> callService;
    /// every script the page was given, in order
    final List<String> events = new ArrayList<>();
    /**
     * Index of the next event expect() examines. Events before it are used up, whether or not they
     * matched.
     */
    private int seen = 0;
    /**
     * Compared by identity: a new script evaluation counts as an event even if its text equals the
     * previous one, while the same unchanged object is recorded only once.
     */
    private String lastJs;

    @Before
    public void start() {
        // the app's statics outlive a test in Robolectric's sandbox
        CallService.receiver = null;
        CallService.account = null;
        CallService.currentCall = CallService.secondCall = null;
        CallService.currentRecordInfo = CallService.secondRecordInfo = null;
        CallService.currentCallIsHold = CallService.secondCallIsHold = CallService.isSelfHanghup = false;
        CallService.callMap.clear();
        CallService.callRegState = new RegState();
        CallService.blackList = new ArrayList<>();
        CallService.ivrList = new ArrayList<>();
        ReflectionHelpers.setStaticField(CallService.class, "isBlackNumber", false);
        ReflectionHelpers.setStaticField(CallService.class, "isIvrNumber", false);
        // The push registration starts in WAITING, so registerMessage in a test is not refused as
        // already registered.
        CommonUtil.messageRegState = new RegState(RegState.WAITING, "");

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The intent SplashActivity started is what opens MainActivity, so the launch runs as it
        // would on a device.
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        // The two getNextStartedService calls take the intents in the order MainActivity started
        // them: BackgroundService first, then CallService.
        backgroundService = Robolectric.buildService(BackgroundService.class, shadowOf(main).getNextStartedService()).create();
        callService = Robolectric.buildService(CallService.class, shadowOf(main).getNextStartedService()).create();
        // The object the page reaches as window.android.
        page = (JsInterface) shadowOf(main.webView).getJavascriptInterface("android");
    }

    @After
    public void stop() {
        if (callService != null) {
            // Destroying the services shuts down what they started, so the next test can create
            // them afresh.
            callService.destroy();
        }
        backgroundService.destroy();
    }

    /// runs the main looper, keeping each script the page gets, until cond holds (5 s at most)
    void waitUntil(String what, BooleanSupplier cond) {
        // Deadline of 5000 ms from now. After that the test fails and lists every event seen.
        long end = System.currentTimeMillis() + 5000;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (true) {
            // Tasks run one at a time because the shadow keeps only the last evaluated script. If
            // several tasks ran between reads, earlier scripts would be lost.
            while (!looper.isIdle()) {
                looper.runOneTask();
                String js = shadowOf(main.webView).getLastEvaluatedJavascript();
                if (js != lastJs) {
                    events.add(js);
                    lastJs = js;
                }
            }
            // The condition is checked only once the looper is idle, after all posted work has
            // produced its scripts.
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("no " + what + "; the page got " + events);
            }
            try {
                // The short sleep lets the SIP library's own threads finish work and post to the
                // main looper before the next pass.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /// waits for the page's next event holding all the parts, past those already expected
    String expect(String... parts) {
        // A one-element array carries the match out of the lambda.
        String[] found = new String[1];
        waitUntil(Arrays.toString(parts), () -> {
            // Every event examined is used up. Example: with events [calling, early],
            // expect("early") moves seen to 2, so a later expect("calling") times out.
            while (seen < events.size()) {
                String js = events.get(seen++);
                if (Arrays.stream(parts).allMatch(js::contains)) {
                    found[0] = js;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    void registerAgent() {
        // Comma form is domain,extension,password.
        page.registerCall(DOMAIN + ",101,pw");
        expect("onCallRegState", "success");
    }

    /// the agent calls number, which answers
    Phone talkTo(String number) throws Exception {
        registerAgent();
        // The Phone is created and registered before the call is placed, so it is there to receive
        // it.
        Phone phone = new Phone(number);
        page.makeCall(number);
        // onIncomingCall fills phone.call, which marks the ringing.
        waitUntil(number + " rings", () -> phone.call != null);
        phone.call.answer(code(200));
        expect("onCallMediaState", "active");
        return phone;
    }

    /// number calls the agent, who answers
    Phone callFrom(String number) throws Exception {
        registerAgent();
        Phone phone = new Phone(number);
        phone.dial("101");
        // Matching the JSON field "ani":"N" ties the event to this caller.
        expect("onIncomingCall", "\"ani\":\"" + number + "\"");
        page.answer();
        expect("onCallMediaState", "active");
        return phone;
    }

    /**
     * Wraps a SIP status code, such as 180, 200 or 302, for answer().
     */
    static CallOpParam code(int statusCode) {
        CallOpParam prm = new CallOpParam();
        prm.setStatusCode(statusCode);
        return prm;
    }

    /// a far-end phone: a plain Account and Call of the switch, on the same domain
    class Phone extends Account {
        final String number;
        Line call;
        /**
         * Call callbacks run on SIP library threads while the test reads the list on its own
         * thread, hence the synchronized list.
         */
        final List<String> log = Collections.synchronizedList(new ArrayList<>());

        Phone(String number) throws Exception {
            this.number = number;
            AccountConfig cfg = new AccountConfig();
            cfg.setIdUri("sip:" + number + "@" + DOMAIN);
            cfg.getRegConfig().setRegistrarUri("sip:" + DOMAIN);
            // Digest credentials for any realm ("*"), with the number as user name, plain-text
            // data type 0 and password pw.
            cfg.getSipConfig().getAuthCreds().add(new AuthCredInfo("Digest", "*", number, 0, "pw"));
            // Creating the account registers it with the registrar at the domain.
            create(cfg);
        }

        @Override
        public void onIncomingCall(OnIncomingCallParam prm) {
            // Only the latest incoming call is kept. A new one overwrites the reference.
            call = new Line(prm.getCallId());
        }

        void dial(String to) throws Exception {
            // A Call made with id -1 is not yet tied to a call, and makeCall then starts one.
            call = new Line(-1);
            call.makeCall("sip:" + to + "@" + DOMAIN, new CallOpParam());
        }

        /// waits until this phone's log has a line starting with entry
        void waitFor(String entry) {
            waitUntil(number + ": " + entry + " in " + log, () -> {
                // A synchronized list must be locked by hand while it is iterated, as the stream
                // does here.
                synchronized (log) {
                    return log.stream().anyMatch(l -> l.startsWith(entry));
                }
            });
        }

        class Line extends Call {
            Line(int id) {
                super(Phone.this, id);
            }

            @Override
            public void onCallState(OnCallStateParam prm) {
                try {
                    CallInfo ci = getInfo();
                    log.add(ci.getStateText() + " " + ci.getLastStatusCode() + " " + ci.getRemoteUri());
                } catch (Exception e) {
                    // A failure is logged rather than thrown, because it would be thrown on a
                    // library thread. The message then shows up in a waitFor timeout.
                    log.add(e.getMessage());
                }
            }

            @Override
            public void onCallMediaState(OnCallMediaStateParam prm) {
                try {
                    // The status of the call's first media, logged as a number.
                    log.add("media " + getInfo().getMedia().get(0).getStatus());
                } catch (Exception e) {
                    log.add(e.getMessage());
                }
            }

            @Override
            public void onDtmfDigit(OnDtmfDigitParam prm) {
                log.add("dtmf " + prm.getDigit());
            }

            @Override
            public void onCallReplaced(OnCallReplacedParam prm) {
                // The replacing call becomes this phone's call, so later checks read the joined
                // call and not the ended one.
                call = new Line(prm.getNewCallId());
                log.add("replaced");
            }

            @Override
            public void onCallTransferStatus(OnCallTransferStatusParam prm) {
                log.add("transfer " + prm.getStatusCode());
            }
        }
    }
}
