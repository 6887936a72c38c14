// Stand-in for pjsua2, the native pjsip library (not served; see README): what to do with a redirected call.
package org.pjsip.pjsua2;

public class pjsip_redirect_op {
    public static final int PJSIP_REDIRECT_REJECT = 0;
    public static final int PJSIP_REDIRECT_ACCEPT = 1;
    public static final int PJSIP_REDIRECT_ACCEPT_REPLACE = 2;
}
