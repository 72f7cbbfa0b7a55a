// Stand-in for the pjsua2 SIP stack's LogConfig (native library not available here): log levels,
// line decoration and the writer that receives the stack's log.
package org.pjsip.pjsua2;

public class LogConfig {

    private long level = 5;
    private long consoleLevel = 4;
    private long decor = pj_log_decoration.PJ_LOG_HAS_NEWLINE.swigValue();
    private LogWriter writer;

    LogConfig() {
    }

    public void setLevel(long level) {
        this.level = level;
    }

    public void setConsoleLevel(long consoleLevel) {
        this.consoleLevel = consoleLevel;
    }

    public long getDecor() {
        return decor;
    }

    public void setDecor(long decor) {
        this.decor = decor;
    }

    public void setWriter(LogWriter writer) {
        this.writer = writer;
    }

    void read(ContainerNode node) throws Exception {
        ContainerNode n = node.readContainer("LogConfig");
        level = n.readNumber("level");
        consoleLevel = n.readNumber("consoleLevel");
        decor = n.readNumber("decor");
    }

    void write(ContainerNode node) throws Exception {
        ContainerNode n = node.writeNewContainer("LogConfig");
        n.writeNumber("level", level);
        n.writeNumber("consoleLevel", consoleLevel);
        n.writeNumber("decor", decor);
    }
}
