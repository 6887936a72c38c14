// Stand-in for pjsua2, the native pjsip library (not served; see README): the library's life cycle, its one worker thread, on which every callback comes, and its log.
package org.pjsip.pjsua2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Endpoint {
    /// guards the switch: accounts, calls and ports
    static final Object lock = new Object();
    static Endpoint instance;
    private ExecutorService worker;
    private Thread workerThread;
    private LogWriter writer;
    private final Set<Thread> threads = new HashSet<>();
    private final AudDevManager audDevManager = new AudDevManager();

    public void libCreate() throws Exception {
        synchronized (lock) {
            if (instance != null) {
                throw new Exception("library already created");
            }
            instance = this;
            threads.add(Thread.currentThread());
            worker = Executors.newSingleThreadExecutor(r -> workerThread = new Thread(r, "pjsua-worker"));
        }
    }

    public void libInit(EpConfig cfg) throws Exception {
        writer = cfg.getLogConfig().getWriter();
        log("pjsua initialized");
    }

    public int transportCreate(int type, TransportConfig cfg) throws Exception {
        log("SIP UDP transport created on port " + cfg.getPort());
        return 0;
    }

    public void libStart() throws Exception {
        log("pjsua started");
    }

    /// ends every call and account of this process
    public void libDestroy() throws Exception {
        synchronized (lock) {
            log("pjsua destroyed");
            worker.shutdownNow();
            Account.accounts.clear();
            Account.registered.clear();
            Call.legs.clear();
            instance = null;
        }
    }

    /// re-registers every account
    public void handleIpChange(IpChangeParam prm) throws Exception {
        synchronized (lock) {
            log("IP address change");
            for (Account acc : new ArrayList<>(Account.accounts)) {
                acc.register();
            }
        }
    }

    public AudDevManager audDevManager() {
        return audDevManager;
    }

    public boolean libIsThreadRegistered() {
        return Thread.currentThread() == workerThread || threads.contains(Thread.currentThread());
    }

    public void libRegisterThread(String name) throws Exception {
        threads.add(Thread.currentThread());
    }

    /// runs an event on the worker thread, after the call that caused it
    static void post(final Runnable event) {
        final Endpoint ep = instance;
        if (ep == null) {
            return;
        }
        ep.worker.execute(() -> {
            synchronized (lock) {
                if (instance == ep) {
                    event.run();
                }
            }
        });
    }

    static void log(String msg) {
        Endpoint ep = instance;
        if (ep != null && ep.writer != null) {
            ep.writer.write(new LogEntry(msg));
        }
    }
}
