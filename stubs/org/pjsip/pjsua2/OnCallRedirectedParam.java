// Stand-in for pjsua2, the native pjsip library (not served; see README): where a call is redirected to.
package org.pjsip.pjsua2;

public class OnCallRedirectedParam {
    private final String targetUri;

    OnCallRedirectedParam(String targetUri) {
        this.targetUri = targetUri;
    }

    public String getTargetUri() {
        return targetUri;
    }
}
