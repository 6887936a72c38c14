/*
 * Tests that need two calls or act on the far end: consultation, alternate and reconnect, attended
 * and blind transfer, and conference. Also covers blacklisted and IVR callers, a 302 redirect, and
 * the far end replacing the agent's call. consult() holds the first call and brings in 105. Each
 * test checks both the bridge replies and the call fields in CallService afterwards.
 */
package cn.draririx.smartphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.draririx.sip.CallService;

import org.junit.Test;
import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallOpParam;

/// JOBS 9-11: two calls and the far end
public class TransferTest extends AppTest {

    /**
     * Failure reply for a message, the same shape the bridge returns.
     */
    static String fail(String msg) {
        return "{\"code\":\"1\",\"msg\":\"" + msg + "\"}";
    }

    /// during a call with 200, the agent consults 105, who answers with code
    Phone consult(int code) throws Exception {
        Phone p105 = new Phone("105");
        assertEquals("{\"code\":\"0\",\"msg\":\"consultation\"}", page.consultation("105"));
        // Consultation holds the current call first, and the page sees localHold before the new
        // call rings.
        expect("onCallMediaState", "\"state\":\"localHold\"");
        waitUntil("105 rings", () -> p105.call != null);
        p105.call.answer(code(code));
        // A 200 answer reaches the page as connected, and any other code, such as 180, as early.
        expect("onCallState", code == 200 ? "\"state\":\"connected\"" : "\"state\":\"early\"", "\"dnis\":\"105\"");
        return p105;
    }

    @Test
    public void consultationAlternateAndReconnect() throws Exception {
        assertEquals(fail("当前没有通话"), page.consultation("105"));
        Phone p200 = callFrom("200");
        assertEquals(fail("execute failed"), page.consultation("10 5"));
        // A consultation refused for a bad number leaves the first call unheld.
        assertFalse(CallService.currentCallIsHold);
        assertEquals(fail("不存在2通电话"), page.alternate());
        // Before the real consultation, the page receives a localHold and then an active media
        // event for the first call. Both must be consumed here so that consult() waits for a later
        // localHold.
        expect("onCallMediaState", "\"state\":\"localHold\"");
        expect("onCallMediaState", "\"state\":\"active\"");
        Phone p105 = consult(200);
        p200.waitFor("media 3");
        // With two calls up, a third consultation is refused.
        assertEquals(fail("只允许2通电话"), page.consultation("106"));

        assertEquals("{\"code\":\"0\",\"msg\":\"alternate\"}", page.alternate());
        // After one alternate, the current call is unheld and the second is held. The far end 105
        // sees the hold.
        assertFalse(CallService.currentCallIsHold);
        assertTrue(CallService.secondCallIsHold);
        p105.waitFor("media 3");
        page.alternate();
        // A second alternate leaves the current call held.
        assertTrue(CallService.currentCallIsHold);

        assertEquals("{\"code\":\"0\",\"msg\":\"reconnect\"}", page.reconnect());
        expect("onCallState", "\"state\":\"disconnected\"", "\"dnis\":\"105\"");
        p105.waitFor("DISCONNCTD");
        // Reconnect ends the consultation. The test waits until secondCall is cleared and the
        // remaining call is taken off hold.
        waitUntil("200 back", () -> CallService.secondCall == null && !CallService.currentCallIsHold);
        assertEquals("200", CallService.currentRecordInfo.ani);
        assertEquals(fail("不存在2通电话"), page.alternate());
    }

    @Test
    public void transferJoinsTheTwoPartiesAndEndsTheAgentsCalls() throws Exception {
        callFrom("200");
        assertEquals(fail("通话不存在"), page.transfer());
        // The refusal is also sent to the page as an onCallTransfer event.
        expect("onCallTransfer", fail("通话不存在"));
        Phone p105 = consult(200);
        assertEquals("{\"code\":\"0\",\"msg\":\"transfer(0)\"}", page.transfer());
        expect("onCallTransfer({\"code\":\"0\"");
        expect("onCallState", "\"state\":\"disconnected\"", "\"releaseNumber\":\"101\"");
        // 105's call is replaced by one joined to 200, while the agent's calls end and callMap is
        // left empty.
        p105.waitFor("replaced");
        CallInfo joined = p105.call.getInfo();
        assertEquals("<sip:200@test.local>", joined.getRemoteUri());
        assertEquals("CONFIRMED", joined.getStateText());
        assertTrue(CallService.callMap.isEmpty());
    }

    @Test
    public void conferenceBridgesBothParties() throws Exception {
        callFrom("200");
        assertEquals(fail("不存在2方通话"), page.conference());
        Phone p105 = consult(180);
        // With the consulted call only at 180, a conference is refused until 105 answers 200.
        assertEquals(fail("通话未建立，不允许会议"), page.conference());
        p105.call.answer(code(200));
        expect("onCallState", "\"state\":\"connected\"", "\"dnis\":\"105\"");
        assertEquals("{\"code\":\"0\",\"msg\":\"conference\"}", page.conference());
        expect("onCallConference({\"code\":\"0\"");
        assertTrue(CallService.currentRecordInfo.isConference);
        AudioMedia first = AudioMedia.typecastFromMedia(CallService.currentCall.getMedia(0));
        AudioMedia second = AudioMedia.typecastFromMedia(CallService.secondCall.getMedia(0));
        // Each call's audio port listens to the other's, so both parties hear each other.
        assertTrue(first.getPortInfo().getListeners().contains(second.getPortId()));
        assertTrue(second.getPortInfo().getListeners().contains(first.getPortId()));
    }

    @Test
    public void blindTransferSendsTheCallerOn() throws Exception {
        callFrom("200");
        Phone p105 = new Phone("105");
        page.blindTransfer("105");
        expect("onCallTransfer({\"code\":\"0\"");
        expect("onCallState", "\"state\":\"disconnected\"", "\"releaseNumber\":\"101\"");
        waitUntil("105 rings", () -> p105.call != null);
        // The call reaching 105 comes from 200, the original caller.
        assertEquals("<sip:200@test.local>", p105.call.getInfo().getRemoteUri());
    }

    @Test
    public void blacklistedCallerIsTransferredAndIvrCallerMarked() throws Exception {
        registerAgent();
        // 300 is the blacklisted caller and 105 the number it is sent to. The app calls 105 on its
        // own, with no bridge call.
        page.setBlackList("300", "105");
        Phone p105 = new Phone("105");
        new Phone("300").dial("101");
        expect("onIncomingCall", "\"ani\":\"300\"");
        waitUntil("105 consulted", () -> p105.call != null);
        p105.call.answer(code(180));
        // 105's ringing call is replaced by the transferred one, which it then answers and finds
        // connected to 300.
        p105.waitFor("replaced");
        expect("onCallTransfer({\"code\":\"0\"");
        p105.call.answer(code(200));
        p105.waitFor("CONFIRMED 200 <sip:300@test.local>");
        expect("onCallState", "\"state\":\"disconnected\"", "\"releaseNumber\":\"101\"");

        page.setIvrList("400");
        new Phone("400").dial("101");
        expect("onIncomingCall", "\"ani\":\"400\"");
        // A caller on the IVR list is marked on the current record as soon as the call comes in.
        assertTrue(CallService.currentRecordInfo.isIvrNumber);
    }

    @Test
    public void redirectedCallGoesOnToTheNewNumber() throws Exception {
        registerAgent();
        Phone p105 = new Phone("105");
        Phone p106 = new Phone("106");
        page.makeCall("105");
        waitUntil("105 rings", () -> p105.call != null);
        CallOpParam moved = code(302);
        // A 302 answer whose target is 106. The app follows it and the page sees the call
        // redirected to 106.
        moved.getTxOption().setTargetUri("sip:106@test.local");
        p105.call.answer(moved);
        expect("onCallRedirected", "\"dnis\":\"106\"");
        waitUntil("106 rings", () -> p106.call != null);
        p106.call.answer(code(200));
        expect("onCallState", "\"state\":\"connected\"", "\"dnis\":\"106\"");
    }

    @Test
    public void callReplacedByTheFarEndsTransferLeavesTheAgentWith300() throws Exception {
        Phone p200 = callFrom("200");
        // The call with the agent is kept before dial() overwrites p200.call.
        Call withAgent = p200.call;
        Phone p300 = new Phone("300");
        p200.dial("300");
        waitUntil("300 rings", () -> p300.call != null);
        p300.call.answer(code(200));
        p200.waitFor("CONFIRMED 200 <sip:300@test.local>");
        // 200 joins its call with 300 to the agent's call, so the agent's call is replaced by one
        // with 300 and 200's leg is released.
        p200.call.xferReplaces(withAgent, new CallOpParam());
        expect("onCallReplaced", "\"ani\":\"300\"");
        expect("onCallState", "\"state\":\"disconnected\"", "\"releaseNumber\":\"200\"");
        waitUntil("the agent with 300", () -> CallService.secondCall == null);
        assertEquals("300", CallService.currentRecordInfo.ani);
        // Once the second call is cleared, the agent's current call is with 300 and confirmed.
        assertEquals("CONFIRMED", CallService.currentCall.getInfo().getStateText());
    }
}
