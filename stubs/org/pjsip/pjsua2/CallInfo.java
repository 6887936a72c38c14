// Stand-in for pjsua2, the native pjsip library (not served; see README): what a call is at one moment.
package org.pjsip.pjsua2;

public class CallInfo {
    private static final String[] STATE_TEXT = {"NULL", "CALLING", "INCOMING", "EARLY", "CONNECTING", "CONFIRMED", "DISCONNCTD"};
    private final int id;
    private final String callIdString;
    private final int state;
    private final int lastStatusCode;
    private final String localUri;
    private final String remoteUri;
    private final CallMediaInfoVector media = new CallMediaInfoVector();

    CallInfo(Call.Leg leg) {
        id = leg.id;
        callIdString = leg.callId;
        state = leg.state;
        lastStatusCode = leg.code;
        localUri = leg.localUri;
        remoteUri = leg.remoteUri;
        // This stub always reports a single audio medium, whereas pjsua2 lists each medium of the
        // call.
        media.add(new CallMediaInfo(pjmedia_type.PJMEDIA_TYPE_AUDIO, leg.media));
    }

    public int getId() {
        return id;
    }

    public String getCallIdString() {
        return callIdString;
    }

    public int getState() {
        return state;
    }

    public String getStateText() {
        return STATE_TEXT[state];
    }

    public int getLastStatusCode() {
        return lastStatusCode;
    }

    public String getLocalUri() {
        return localUri;
    }

    public String getRemoteUri() {
        return remoteUri;
    }

    /**
     * The stub returns the remote URI here; pjsua2 gives the remote party's Contact header
     * instead.
     */
    public String getRemoteContact() {
        return remoteUri;
    }

    public CallMediaInfoVector getMedia() {
        return media;
    }
}
