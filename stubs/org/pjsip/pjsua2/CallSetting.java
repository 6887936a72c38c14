// Stand-in for pjsua2, the native pjsip library (not served; see README): a call's media counts and flags.
package org.pjsip.pjsua2;

public class CallSetting {
    /// pjsua_call_flag: 1 is PJSUA_CALL_UNHOLD
    private int flag;
    private int audioCount = 1;
    private int videoCount;

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getFlag() {
        return flag;
    }

    public void setAudioCount(int count) {
        audioCount = count;
    }

    public void setVideoCount(int count) {
        videoCount = count;
    }
}
