// Stand-in for pjsua2, the native pjsip library (not served; see README): a medium.
package org.pjsip.pjsua2;

public class Media {
}
