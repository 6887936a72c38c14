// Stand-in for pjsua2, the native pjsip library (not served; see README): SIP status codes.
package org.pjsip.pjsua2;

public class pjsip_status_code {
    public static final int PJSIP_SC_RINGING = 180;
    public static final int PJSIP_SC_OK = 200;
    public static final int PJSIP_SC_MOVED_TEMPORARILY = 302;
    public static final int PJSIP_SC_UNAUTHORIZED = 401;
    public static final int PJSIP_SC_NOT_FOUND = 404;
    public static final int PJSIP_SC_BUSY_HERE = 486;
    public static final int PJSIP_SC_DECLINE = 603;
}
