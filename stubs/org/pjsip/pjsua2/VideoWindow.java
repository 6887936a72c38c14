// Stand-in for pjsua2, the native pjsip library (not served; see README): a video window.
package org.pjsip.pjsua2;

public class VideoWindow {
    public VideoWindow(int id) {
    }
}
