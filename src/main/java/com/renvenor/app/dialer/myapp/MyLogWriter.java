/*
 * Prints each pjsua2 log entry's message text to standard output.
 */
package com.renvenor.app.dialer.myapp;

import org.pjsip.pjsua2.LogEntry;
import org.pjsip.pjsua2.LogWriter;

class MyLogWriter extends LogWriter {
    @Override
    public void write(LogEntry entry) {
        System.out.println(entry.getMsg());
    }
}
