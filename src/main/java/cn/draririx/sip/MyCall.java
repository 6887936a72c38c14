/*
 * Represents one SIP call and passes each library callback to MyApp.observer: state and media
 * changes pass the call itself, and transfer status passes the library's parameter. A replacing
 * call is wrapped in a new MyCall on the same account. A redirect first stores the target's user
 * part in reDirectedNumber, then notifies the observer and accepts the redirect.
 */
package cn.draririx.sip;

import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.OnCallMediaStateParam;
import org.pjsip.pjsua2.OnCallRedirectedParam;
import org.pjsip.pjsua2.OnCallReplacedParam;
import org.pjsip.pjsua2.OnCallStateParam;
import org.pjsip.pjsua2.OnCallTransferStatusParam;
import org.pjsip.pjsua2.VideoPreview;
import org.pjsip.pjsua2.VideoWindow;
import org.pjsip.pjsua2.pjsip_redirect_op;

/// 一通电话，状态变化交给MyAppObserver
public class MyCall extends Call {
    /// 被重定向到的号码
    public String reDirectedNumber;
    public VideoWindow vidWin;
    public VideoPreview vidPrev;
    /**
     * Kept so onCallReplaced can build the replacing call on the same account.
     */
    private MyAccount account;

    public MyCall(MyAccount acc, int call_id) {
        super(acc, call_id);
        account = acc;
    }

    @Override
    public void onCallState(OnCallStateParam prm) {
        MyApp.observer.notifyCallState(this);
    }

    @Override
    public void onCallMediaState(OnCallMediaStateParam prm) {
        MyApp.observer.notifyCallMediaState(this);
    }

    @Override
    public void onCallTransferStatus(OnCallTransferStatusParam prm) {
        MyApp.observer.notifyCallTransfer(prm);
    }

    @Override
    public void onCallReplaced(OnCallReplacedParam prm) {
        MyApp.observer.notifyCallReplaced(new MyCall(account, prm.getNewCallId()));
    }

    @Override
    public int onCallRedirected(OnCallRedirectedParam prm) {
        // sip:106@domain -> 106
        String uri = prm.getTargetUri();
        // For "<sip:106@host>", indexOf gives 1, the substring from 5 is "106@host>", and
        // splitting at "@" leaves "106"; a URI without "@" keeps the rest of the text unchanged.
        reDirectedNumber = uri.substring(uri.indexOf("sip:") + 4).split("@")[0];
        MyApp.observer.notifyCallRedirected(this);
        // Accepting tells the library to follow the redirect to the new target.
        return pjsip_redirect_op.PJSIP_REDIRECT_ACCEPT;
    }
}
