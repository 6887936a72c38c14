// Stand-in for pjsua2, the native pjsip library (not served; see README): an account's NAT settings.
package org.pjsip.pjsua2;

public class AccountNatConfig {
    private boolean iceEnabled;

    public void setIceEnabled(boolean enabled) {
        iceEnabled = enabled;
    }
}
