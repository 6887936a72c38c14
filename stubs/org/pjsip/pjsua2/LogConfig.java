// Stand-in for pjsua2, the native pjsip library (not served; see README): where the log goes.
package org.pjsip.pjsua2;

public class LogConfig {
    private LogWriter writer;

    public void setWriter(LogWriter writer) {
        this.writer = writer;
    }

    public LogWriter getWriter() {
        return writer;
    }
}
