// Stand-in for pjsua2, the native pjsip library (not served; see README): options of a SIP request or answer.
package org.pjsip.pjsua2;

public class SipTxOption {
    private String targetUri = "";

    public void setTargetUri(String uri) {
        targetUri = uri;
    }

    public String getTargetUri() {
        return targetUri;
    }
}
