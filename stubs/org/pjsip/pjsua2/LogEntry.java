// Stand-in for pjsua2, the native pjsip library (not served; see README): one line of the library's log.
package org.pjsip.pjsua2;

public class LogEntry {
    private final String msg;

    LogEntry(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
