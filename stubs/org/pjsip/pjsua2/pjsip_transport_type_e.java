// Stand-in for pjsua2, the native pjsip library (not served; see README): transport types.
package org.pjsip.pjsua2;

public class pjsip_transport_type_e {
    public static final int PJSIP_TRANSPORT_UDP = 1;
}
