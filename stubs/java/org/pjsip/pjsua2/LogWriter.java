// Stand-in for the pjsua2 SIP stack's LogWriter (native library not available here): the app's
// receiver of the stack's log lines, set on LogConfig.
package org.pjsip.pjsua2;

public class LogWriter {

    public LogWriter() {
    }

    public void write(LogEntry entry) {
    }
}
