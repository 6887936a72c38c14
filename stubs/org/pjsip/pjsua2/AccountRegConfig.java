// Stand-in for pjsua2, the native pjsip library (not served; see README): where an account registers.
package org.pjsip.pjsua2;

public class AccountRegConfig {
    private String registrarUri = "";

    public void setRegistrarUri(String uri) {
        registrarUri = uri;
    }

    public String getRegistrarUri() {
        return registrarUri;
    }
}
