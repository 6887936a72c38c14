// Stand-in for pjsua2, the native pjsip library (not served; see README): how a transfer went.
package org.pjsip.pjsua2;

public class OnCallTransferStatusParam {
    private final int statusCode;

    OnCallTransferStatusParam(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
