// Stand-in for pjsua2, the native pjsip library (not served; see README): a call of the in-process switch,
// which carries calls between the accounts registered in this process, as the PBX would.
package org.pjsip.pjsua2;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.pjsip.pjsua2.pjsip_inv_state.*;
import static org.pjsip.pjsua2.pjsua_call_media_status.*;

public class Call {
    private static final Pattern URI = Pattern.compile("<?sip:(?:([^@>;:\\s]*)@)?([^>;:@\\s]+)(:\\d+)?>?");
    /// call id -> one side of a dialog; a leg is freed once its DISCONNECTED has been told
    static final Map<Integer, Leg> legs = new HashMap<>();
    private static int nextId = 0;

    static class Leg {
        final int id = nextId++;
        final Account acc;
        final String localUri;
        String remoteUri;
        String callId;
        Call call;
        Leg peer;
        boolean incoming;
        boolean ending;
        int state = PJSIP_INV_STATE_NULL;
        int code = 0;
        int media = PJSUA_CALL_MEDIA_NONE;
        final AudioMedia audio = new AudioMedia();

        Leg(Account acc, String remoteUri, String callId) {
            this.acc = acc;
            this.localUri = "<sip:" + acc.user + "@" + acc.host + ">";
            this.remoteUri = remoteUri;
            this.callId = callId;
            legs.put(id, this);
        }
    }

    private final Account account;
    private Leg leg;

    public Call(Account acc, int callId) {
        account = acc;
        synchronized (Endpoint.lock) {
            leg = legs.get(callId);
            if (leg != null) {
                leg.call = this;
            }
        }
    }

    public int getId() {
        return leg == null ? -1 : leg.id;
    }

    /// frees this object; the call goes on without it
    public void delete() {
        synchronized (Endpoint.lock) {
            if (leg != null && leg.call == this) {
                leg.call = null;
            }
        }
    }

    public CallInfo getInfo() throws Exception {
        synchronized (Endpoint.lock) {
            return new CallInfo(live());
        }
    }

    public Media getMedia(int index) {
        return leg != null && index == 0 ? leg.audio : null;
    }

    /**
     * The call reaches only an account registered in this process and nothing goes over a network,
     * unlike pjsua2, which sends the INVITE through its SIP transport; prm is ignored, so the
     * audio and video counts in its CallSetting have no effect here.
     */
    public void makeCall(String dstUri, CallOpParam prm) throws Exception {
        synchronized (Endpoint.lock) {
            if (leg != null || account == null || account.user == null) {
                throw new Exception("call already made or no account");
            }
            String[] to = parseUri(dstUri);
            Leg a = leg = new Leg(account, uri(to), UUID.randomUUID() + "@" + to[1]);
            a.call = this;
            a.state = PJSIP_INV_STATE_CALLING;
            Endpoint.post(() -> {
                setState(a, PJSIP_INV_STATE_CALLING, 0);
                route(a, to);
            });
        }
    }

    /// 1xx rings, 2xx connects, 3xx redirects to the op param's txOption targetUri, 4xx-6xx rejects
    public void answer(CallOpParam prm) throws Exception {
        synchronized (Endpoint.lock) {
            Leg b = live();
            int code = prm.getStatusCode();
            if (!b.incoming || b.ending || b.state > PJSIP_INV_STATE_EARLY || code < 100 || code > 699) {
                throw new Exception("invalid answer " + code + " in state " + b.state);
            }
            String[] target = code >= 300 && code < 400 ? parseUri(prm.getTxOption().getTargetUri()) : null;
            b.ending = code >= 300;
            Endpoint.post(() -> answered(b, code, target));
        }
    }

    public void hangup(CallOpParam prm) throws Exception {
        synchronized (Endpoint.lock) {
            Leg l = live();
            if (l.ending) {
                return;
            }
            l.ending = true;
            // A status of 0 becomes 200 in every state in this stub, while pjsua picks 603 for an
            // unanswered incoming call and 487 for an unanswered outgoing one; the far leg is
            // ended with the same code.
            int code = prm.getStatusCode() == 0 ? pjsip_status_code.PJSIP_SC_OK : prm.getStatusCode();
            Endpoint.post(() -> {
                end(l, code);
                end(l.peer, code);
            });
        }
    }

    /// here LOCAL_HOLD, there REMOTE_HOLD
    public void setHold(CallOpParam prm) throws Exception {
        synchronized (Endpoint.lock) {
            Leg l = confirmed();
            Endpoint.post(() -> setMedia(l, PJSUA_CALL_MEDIA_LOCAL_HOLD, PJSUA_CALL_MEDIA_REMOTE_HOLD));
        }
    }

    /// with the unhold flag: ACTIVE on both sides
    public void reinvite(CallOpParam prm) throws Exception {
        synchronized (Endpoint.lock) {
            Leg l = confirmed();
            // Without the unhold flag this stub sends nothing and tells no event, unlike pjsua2,
            // where reinvite always sends a re-INVITE with the given settings.
            if ((prm.getOpt().getFlag() & 1) != 0) {
                Endpoint.post(() -> setMedia(l, PJSUA_CALL_MEDIA_ACTIVE, PJSUA_CALL_MEDIA_ACTIVE));
            }
        }
    }

    public void dialDtmf(String digits) throws Exception {
        synchronized (Endpoint.lock) {
            Leg l = confirmed();
            for (char c : digits.toCharArray()) {
                if ("0123456789*#ABCDabcd".indexOf(c) < 0) {
                    throw new Exception("invalid DTMF digit: " + c);
                }
            }
            Endpoint.post(() -> {
                for (char c : digits.toCharArray()) {
                    tell(l.peer, call -> call.onDtmfDigit(new OnDtmfDigitParam(String.valueOf(c))));
                }
            });
        }
    }

    /// blind transfer: the far end calls dest; this call hears 200, or 404 when nobody is there
    public void xfer(String dest, CallOpParam prm) throws Exception {
        synchronized (Endpoint.lock) {
            Leg l = confirmed();
            String[] to = parseUri(dest);
            Endpoint.post(() -> {
                Leg p = l.peer;
                if (gone(l) || gone(p)) {
                    return;
                }
                Endpoint.log("REFER " + p.localUri + " to " + uri(to));
                Leg n = new Leg(p.acc, uri(to), UUID.randomUUID() + "@" + to[1]);
                new Call(p.acc, n.id);
                setState(n, PJSIP_INV_STATE_CALLING, 0);
                int status = route(n, to) ? pjsip_status_code.PJSIP_SC_OK : pjsip_status_code.PJSIP_SC_NOT_FOUND;
                tell(l, call -> call.onCallTransferStatus(new OnCallTransferStatusParam(status)));
            });
        }
    }

    /// attended transfer: this call's far end takes over dest's far-end dialog, which is replaced
    public void xferReplaces(Call dest, CallOpParam prm) throws Exception {
        synchronized (Endpoint.lock) {
            Leg t = live();
            Leg d = dest.live();
            if (t == d || t.peer == null || d.peer == null || t.ending || d.ending) {
                throw new Exception("invalid state for transfer");
            }
            Endpoint.post(() -> {
                Leg p = t.peer;
                Leg q = d.peer;
                if (gone(t) || gone(d) || gone(p) || gone(q)) {
                    return;
                }
                Endpoint.log("REFER " + p.localUri + " to " + q.localUri + " replacing " + q.callId);
                Leg np = new Leg(p.acc, q.localUri, UUID.randomUUID() + "@" + q.acc.host);
                Leg nq = new Leg(q.acc, p.localUri, np.callId);
                nq.incoming = q.incoming;
                np.incoming = !q.incoming;
                np.peer = nq;
                nq.peer = np;
                new Call(p.acc, np.id);
                OnCallReplacedParam replaced = new OnCallReplacedParam();
                replaced.setNewCallId(nq.id);
                tell(q, call -> call.onCallReplaced(replaced));
                if (q.state == PJSIP_INV_STATE_CONFIRMED) {
                    np.media = nq.media = PJSUA_CALL_MEDIA_ACTIVE;
                }
                setState(np, q.state, q.code);
                setState(nq, q.state, q.code);
                if (q.state == PJSIP_INV_STATE_CONFIRMED) {
                    mediaChanged(np, nq);
                }
                end(q, pjsip_status_code.PJSIP_SC_OK);
                end(d, pjsip_status_code.PJSIP_SC_OK);
                tell(t, call -> call.onCallTransferStatus(new OnCallTransferStatusParam(pjsip_status_code.PJSIP_SC_OK)));
            });
        }
    }

    public void onCallState(OnCallStateParam prm) {
    }

    public void onCallMediaState(OnCallMediaStateParam prm) {
    }

    public void onCallTransferStatus(OnCallTransferStatusParam prm) {
    }

    public void onCallReplaced(OnCallReplacedParam prm) {
    }

    public int onCallRedirected(OnCallRedirectedParam prm) {
        return pjsip_redirect_op.PJSIP_REDIRECT_REJECT;
    }

    public void onDtmfDigit(OnDtmfDigitParam prm) {
    }

    private Leg live() throws Exception {
        if (gone(leg)) {
            throw new Exception("call not found: " + getId());
        }
        return leg;
    }

    private Leg confirmed() throws Exception {
        Leg l = live();
        if (l.state != PJSIP_INV_STATE_CONFIRMED || l.ending || l.peer == null) {
            throw new Exception("call not confirmed: " + l.id);
        }
        return l;
    }

    private static boolean gone(Leg l) {
        return l == null || legs.get(l.id) != l;
    }

    /// [user, host] of a sip URI
    static String[] parseUri(String uri) throws Exception {
        Matcher m = uri == null ? null : URI.matcher(uri.trim());
        if (m == null || !m.matches()) {
            throw new Exception("invalid URI: " + uri);
        }
        // The port group is dropped, so a call to the same user at the same host reaches the same
        // account whatever port is given, unlike pjsua2, which sends to the port named in the URI.
        return new String[]{m.group(1) == null ? "" : m.group(1), m.group(2)};
    }

    private static String uri(String[] aor) {
        return "<sip:" + aor[0] + "@" + aor[1] + ">";
    }

    /// the caller's INVITE reaches the account registered as user@host, or ends 404
    private static boolean route(Leg a, String[] to) {
        Account callee = Account.registered.get(to[0] + "@" + to[1]);
        if (callee == null) {
            end(a, pjsip_status_code.PJSIP_SC_NOT_FOUND);
            return false;
        }
        Endpoint.log("INVITE " + uri(to) + " from " + a.localUri);
        Leg b = new Leg(callee, a.localUri, a.callId);
        b.incoming = true;
        b.state = PJSIP_INV_STATE_INCOMING;
        a.peer = b;
        b.peer = a;
        try {
            callee.onIncomingCall(new OnIncomingCallParam(b.id));
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return true;
    }

    private static void answered(Leg b, int code, String[] target) {
        Leg a = b.peer;
        if (gone(b) || gone(a)) {
            return;
        }
        if (code < 200) {
            setState(b, PJSIP_INV_STATE_EARLY, code);
            setState(a, PJSIP_INV_STATE_EARLY, code);
        } else if (code < 300) {
            a.media = b.media = PJSUA_CALL_MEDIA_ACTIVE;
            setState(b, PJSIP_INV_STATE_CONFIRMED, code);
            setState(a, PJSIP_INV_STATE_CONFIRMED, code);
            mediaChanged(b, a);
        } else if (code < 400 && redirected(a, uri(target))) {
            end(b, code);
            route(a, target);
        } else {
            end(b, code);
            end(a, code);
        }
    }

    private static boolean redirected(Leg a, String target) {
        Endpoint.log("redirect " + a.localUri + " to " + target);
        try {
            int op = a.call == null ? pjsip_redirect_op.PJSIP_REDIRECT_REJECT : a.call.onCallRedirected(new OnCallRedirectedParam(target));
            return op == pjsip_redirect_op.PJSIP_REDIRECT_ACCEPT || op == pjsip_redirect_op.PJSIP_REDIRECT_ACCEPT_REPLACE;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void setMedia(Leg l, int here, int there) {
        if (gone(l) || gone(l.peer)) {
            return;
        }
        l.media = here;
        l.peer.media = there;
        mediaChanged(l, l.peer);
    }

    /// both sides of a dialog hear of its media
    private static void mediaChanged(Leg here, Leg there) {
        tell(here, call -> call.onCallMediaState(new OnCallMediaStateParam()));
        tell(there, call -> call.onCallMediaState(new OnCallMediaStateParam()));
    }

    private static void setState(Leg l, int state, int code) {
        l.state = state;
        l.code = code == 0 ? l.code : code;
        Endpoint.log("Call " + l.id + " " + l.localUri + " -> " + l.remoteUri + ": " + new CallInfo(l).getStateText() + " " + l.code);
        tell(l, call -> call.onCallState(new OnCallStateParam()));
    }

    private static void end(Leg l, int code) {
        if (gone(l)) {
            return;
        }
        l.media = PJSUA_CALL_MEDIA_NONE;
        l.audio.disconnect();
        setState(l, PJSIP_INV_STATE_DISCONNECTED, code);
        legs.remove(l.id);
    }

    /// a callback to the leg's Call object; what it throws is printed, as pjsua2 does
    private static void tell(Leg l, Consumer<Call> event) {
        if (l != null && l.call != null) {
            try {
                event.accept(l.call);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}
