// Stand-in for pjsua2, the native pjsip library (not served; see README): an account of the in-process switch: it registers its id URI when the registrar is that host and a credential for that user is given.
package org.pjsip.pjsua2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Account {
    static final List<Account> accounts = new ArrayList<>();
    /// user@host -> account
    static final Map<String, Account> registered = new HashMap<>();
    private AccountConfig cfg;
    String user;
    String host;

    public void create(AccountConfig cfg) throws Exception {
        synchronized (Endpoint.lock) {
            String[] aor = Call.parseUri(cfg.getIdUri());
            this.cfg = cfg;
            user = aor[0];
            host = aor[1];
            accounts.add(this);
            register();
        }
    }

    /**
     * The stub never sends a REGISTER and checks no password; it accepts the account when the
     * registrar is "sip:" plus the id's host and a credential's username matches the user, whereas
     * pjsua2 registers with a real server.
     */
    void register() {
        int code = pjsip_status_code.PJSIP_SC_OK;
        String reason = "OK";
        String registrar = cfg.getRegConfig().getRegistrarUri();
        boolean hasCred = false;
        for (AuthCredInfo cred : cfg.getSipConfig().getAuthCreds()) {
            hasCred |= user.length() > 0 && user.equals(cred.getUsername());
        }
        if (!registrar.equals("sip:" + host)) {
            code = pjsip_status_code.PJSIP_SC_NOT_FOUND;
            reason = "Not Found";
        } else if (!hasCred) {
            code = pjsip_status_code.PJSIP_SC_UNAUTHORIZED;
            reason = "Unauthorized";
        } else {
            registered.put(user + "@" + host, this);
        }
        Endpoint.log("REGISTER sip:" + user + "@" + host + ": " + code + " " + reason);
        final OnRegStateParam prm = new OnRegStateParam(code, reason, code == 200 ? 300 : 0);
        Endpoint.post(() -> {
            try {
                onRegState(prm);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        });
    }

    /// unregisters, with no callback
    public void delete() {
        synchronized (Endpoint.lock) {
            accounts.remove(this);
            if (user != null) {
                registered.remove(user + "@" + host, this);
            }
        }
    }

    public void onRegState(OnRegStateParam prm) {
    }

    public void onIncomingCall(OnIncomingCallParam prm) {
    }
}
