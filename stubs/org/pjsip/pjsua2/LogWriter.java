// Stand-in for pjsua2, the native pjsip library (not served; see README): the application's log writer.
package org.pjsip.pjsua2;

public abstract class LogWriter {
    public abstract void write(LogEntry entry);
}
