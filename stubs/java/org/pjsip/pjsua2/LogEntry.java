// Stand-in for the pjsua2 SIP stack's LogEntry (native library not available here): one line of
// the stack's log as a LogWriter receives it.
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
