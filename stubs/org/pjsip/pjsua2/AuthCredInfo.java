// Stand-in for pjsua2, the native pjsip library (not served; see README): a digest credential.
package org.pjsip.pjsua2;

public class AuthCredInfo {
    private final String username;

    public AuthCredInfo(String scheme, String realm, String username, int dataType, String data) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }
}
