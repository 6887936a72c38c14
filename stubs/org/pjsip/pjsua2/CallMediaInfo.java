// Stand-in for pjsua2, the native pjsip library (not served; see README): one medium of a call.
package org.pjsip.pjsua2;

public class CallMediaInfo {
    private final int type;
    private final int status;

    CallMediaInfo(int type, int status) {
        this.type = type;
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public int getVideoIncomingWindowId() {
        return -1;
    }

    public int getVideoCapDev() {
        return -1;
    }
}
