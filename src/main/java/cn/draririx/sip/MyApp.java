/*
 * Starts and stops the SIP library and keeps the accounts created through it. init must run first:
 * it sets the static observer and ep that MyAccount and MyCall use from their callbacks, creates
 * the library with a log writer, opens a UDP transport on port 5060 and starts it. Accounts are
 * then added and dropped with addAcc and delAcc, network changes are passed on, and deinit clears
 * the list and destroys the library.
 */
package cn.draririx.sip;

import android.util.Log;

import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.EpConfig;
import org.pjsip.pjsua2.IpChangeParam;
import org.pjsip.pjsua2.TransportConfig;
import org.pjsip.pjsua2.pjsip_transport_type_e;

import java.util.ArrayList;
import java.util.List;

/// SIP库的初始化、账号管理
public class MyApp {
    private final static String TAG = MyApp.class.getSimpleName();
    public static final int SIP_PORT = 5060;
    /**
     * Null before init and after deinit; deinit and handleNetworkChange then fail inside their try
     * blocks, and the failure is only logged.
     */
    public static Endpoint ep = null;
    /// 回调通知对象，MyAccount、MyCall使用
    public static MyAppObserver observer;
    public List<MyAccount> accList = new ArrayList<>();
    private MyLogWriter logWriter;

    public void init(MyAppObserver obs, String app_dir) {
        observer = obs;
        // Any failure in these steps is only logged, so init returns normally even if the library
        // was created but never started.
        try {
            ep = new Endpoint();
            ep.libCreate();
            EpConfig epConfig = new EpConfig();
            logWriter = new MyLogWriter();
            // The writer is kept in a field, so it stays referenced for as long as this MyApp is.
            epConfig.getLogConfig().setWriter(logWriter);
            ep.libInit(epConfig);
            TransportConfig sipTpConfig = new TransportConfig();
            sipTpConfig.setPort(SIP_PORT);
            ep.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_UDP, sipTpConfig);
            ep.libStart();
        } catch (Exception e) {
            Log.e(TAG, "init: ", e);
        }
    }

    public void deinit() {
        // This only drops the Java references; it does not call delete on the accounts before the
        // library is destroyed.
        accList.clear();
        try {
            ep.libDestroy();
        } catch (Exception e) {
            Log.e(TAG, "deinit: ", e);
        }
        ep = null;
    }

    public MyAccount addAcc(AccountConfig cfg) {
        MyAccount acc = new MyAccount();
        try {
            acc.create(cfg);
        } catch (Exception e) {
            Log.e(TAG, "addAcc: ", e);
            // Returns null when create fails, so callers must check before using the account.
            return null;
        }
        accList.add(acc);
        return acc;
    }

    public void delAcc(MyAccount acc) {
        // Only removes the account from the list; the account object itself is not deleted here.
        accList.remove(acc);
    }

    public void handleNetworkChange() {
        try {
            ep.handleIpChange(new IpChangeParam());
        } catch (Exception e) {
            Log.e(TAG, "handleNetworkChange: ", e);
        }
    }
}
