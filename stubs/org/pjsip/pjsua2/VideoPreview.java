// Stand-in for pjsua2, the native pjsip library (not served; see README): a video preview.
package org.pjsip.pjsua2;

public class VideoPreview {
    public VideoPreview(int devId) {
    }
}
