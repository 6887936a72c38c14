// Stand-in for pjsua2, the native pjsip library (not served; see README): media types.
package org.pjsip.pjsua2;

public class pjmedia_type {
    public static final int PJMEDIA_TYPE_NONE = 0;
    public static final int PJMEDIA_TYPE_AUDIO = 1;
    public static final int PJMEDIA_TYPE_VIDEO = 2;
}
