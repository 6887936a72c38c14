/*
 * Callback interface through which the SIP layer hands registration, call, media, buddy, network
 * change, transfer and redirect events to the app or view.
 */
package cn.draririx.sip;

import org.pjsip.pjsua2.OnCallTransferStatusParam;

/*
 * Interface as observer/listener for the App/View
 */
interface MyAppObserver {
    void notifyRegState(int code, String reason, long expiration);
    void notifyIncomingCall(MyCall call);
    void notifyCallState(MyCall call);
    void notifyCallMediaState(MyCall call);
    void notifyBuddyState(MyBuddy buddy);
    void notifyCallReplaced(MyCall newCall);
    void notifyChangeNetwork();
    /**
     * Receives the raw pjsua2 transfer-status parameter instead of a MyCall.
     */
    void notifyCallTransfer(OnCallTransferStatusParam prm);
    void notifyCallRedirected(MyCall call);
}
