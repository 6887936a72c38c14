/*
 * Checks one call end to end: bridge calls return JSON replies, scripts reach the page in order,
 * and a far-end Phone answers, holds and hangs up. It covers outgoing and incoming calls, busy
 * handling, hold, mute, speaker and DTMF.
 */
package cn.draririx.smartphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import cn.draririx.sip.CallService;
import cn.draririx.sip.MyApp;

import org.junit.Test;
import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.CallOpParam;

/// JOBS 5-8: one call, from the page's bridge to the far-end phone and back to the page
public class CallTest extends AppTest {
    /**
     * Reply the bridge gives when a request fails.
     */
    static final String FAILED = "{\"code\":\"1\",\"msg\":\"execute failed\"}";
    /**
     * Reply the bridge gives when there is no current call.
     */
    static final String NO_CALL = "{\"code\":\"1\",\"msg\":\"current no call\"}";

    @Test
    public void outgoingCallRingsConnectsAndEnds() throws Exception {
        registerAgent();
        // A number containing a space is refused. Hold with no call gets its own refusal.
        assertEquals(FAILED, page.makeCall("10 5"));
        assertEquals("{\"code\":\"1\",\"msg\":\"call not exist\"}", page.hold());
        Phone p105 = new Phone("105");
        assertEquals("{\"code\":\"0\",\"msg\":\"makeCall\"}", page.makeCall("105"));
        expect("onCallState", "\"state\":\"calling\"", "\"type\":\"out\"", "\"dnis\":\"105\"");
        waitUntil("105 rings", () -> p105.call != null);
        // A SIP 180 answer turns the page's call state to early.
        p105.call.answer(code(180));
        expect("onCallState", "\"state\":\"early\"");
        // While one call is ringing, a second makeCall is refused.
        assertEquals("{\"code\":\"1\",\"msg\":\"正在通话中\"}", page.makeCall("106"));
        p105.call.answer(code(200));
        expect("onCallState", "\"state\":\"connected\"");
        expect("onCallMediaState", "\"state\":\"active\"");
        // Sleeping 1100 ms between connect and hangup makes the reported speakLength 1. The
        // ringing before connect lasted well under a second, so ringLength is 0.
        Thread.sleep(1100);
        p105.call.hangup(new CallOpParam());
        // releaseNumber names the party that hung up, here the far end 105.
        expect("onCallState", "\"state\":\"disconnected\"", "\"ringLength\":\"0\"", "\"speakLength\":\"1\"", "\"releaseNumber\":\"105\"");

        // No Phone exists for 999, so the call fails and the page gets a disconnect released by
        // 999.
        page.makeCall("999");
        expect("onCallState", "\"state\":\"disconnected\"", "\"releaseNumber\":\"999\"");
    }

    @Test
    public void incomingCallRingsAtOnceAndASecondCallerIsBusy() throws Exception {
        registerAgent();
        assertEquals(NO_CALL, page.answer());
        Phone p200 = new Phone("200");
        p200.dial("101");
        expect("onIncomingCall", "\"state\":\"incoming\"", "\"ani\":\"200\"", "\"dnis\":\"101\"");
        // The caller hears 180 while the page has not yet answered.
        p200.waitFor("EARLY 180");
        Phone p201 = new Phone("201");
        p201.dial("101");
        // A second caller gets 486 while the first is still ringing.
        p201.waitFor("DISCONNCTD 486");
        assertEquals("{\"code\":\"0\",\"msg\":\"\"}", page.answer());
        expect("onCallState", "\"state\":\"connected\"", "\"type\":\"in\"");
        p200.waitFor("CONFIRMED 200");
    }

    @Test
    public void agentHoldsRetrievesAndHangsUp() throws Exception {
        Phone p105 = talkTo("105");
        page.hold();
        expect("onCallMediaState", "\"state\":\"localHold\"");
        // The held far end logs media status 3.
        p105.waitFor("media 3");
        assertTrue(CallService.currentCallIsHold);
        // The log is cleared so that the media 1 entry from call setup cannot satisfy the next
        // wait.
        p105.log.clear();
        page.retrieve();
        expect("onCallMediaState", "\"state\":\"active\"");
        p105.waitFor("media 1");
        page.hangup();
        expect("onCallState", "\"state\":\"disconnected\"", "\"releaseNumber\":\"101\"");
        // The agent's hangup reaches the far end as 603.
        p105.waitFor("DISCONNCTD 603");
    }

    @Test
    public void muteSpeakerAndDtmf() throws Exception {
        Phone p105 = talkTo("105");
        AudioMedia capture = MyApp.ep.audDevManager().getCaptureDevMedia();
        int callPort = AudioMedia.typecastFromMedia(CallService.currentCall.getMedia(0)).getPortId();
        // Before mute, the call's audio port is a listener of the capture device. Mute removes it
        // and unmute adds it back.
        assertTrue(capture.getPortInfo().getListeners().contains(callPort));
        page.mute();
        assertFalse(capture.getPortInfo().getListeners().contains(callPort));
        page.unmute();
        assertTrue(capture.getPortInfo().getListeners().contains(callPort));

        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        page.openSpeaker();
        assertTrue(audio.isSpeakerphoneOn());
        page.closeSpeaker();
        assertFalse(audio.isSpeakerphoneOn());

        assertEquals("{\"code\":\"0\",\"msg\":\"\"}", page.dialDtmf("12#"));
        p105.waitFor("dtmf #");
        // The digits reach the far end in the order they were dialled.
        assertEquals("[dtmf 1, dtmf 2, dtmf #]", p105.log.stream().filter(l -> l.startsWith("dtmf")).toList().toString());
        // A string holding a character that is not a DTMF digit fails.
        assertEquals(FAILED, page.dialDtmf("1x"));

        page.hangup();
        expect("onCallState", "\"state\":\"disconnected\"");
        assertEquals(NO_CALL, page.mute());
        assertEquals(NO_CALL, page.dialDtmf("1"));
    }
}
