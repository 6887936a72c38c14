// Stand-in for pjsua2, the native pjsip library (not served; see README): the call that replaces a call.
package org.pjsip.pjsua2;

public class OnCallReplacedParam {
    private int newCallId = -1;

    public void setNewCallId(int id) {
        newCallId = id;
    }

    public int getNewCallId() {
        return newCallId;
    }
}
