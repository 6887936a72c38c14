// Stand-in for pjsua2, the native pjsip library (not served; see README): the IP change event.
package org.pjsip.pjsua2;

public class IpChangeParam {
}
