/*
 * Passes this account's registration results and incoming calls to the shared MyApp.observer,
 * wrapping each incoming call id in a MyCall tied to this account, so MyApp.init must have set the
 * observer first.
 */
package cn.draririx.sip;

import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.OnIncomingCallParam;
import org.pjsip.pjsua2.OnRegStateParam;

/// SIP分机账号，注册状态和来电交给MyAppObserver
public class MyAccount extends Account {

    @Override
    public void onRegState(OnRegStateParam prm) {
        MyApp.observer.notifyRegState(prm.getCode(), prm.getReason(), prm.getExpiration());
    }

    @Override
    public void onIncomingCall(OnIncomingCallParam prm) {
        MyApp.observer.notifyIncomingCall(new MyCall(this, prm.getCallId()));
    }
}
