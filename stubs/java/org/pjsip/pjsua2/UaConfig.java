// Stand-in for the pjsua2 SIP stack's UaConfig (native library not available here): user agent
// name and threading of the stack.
package org.pjsip.pjsua2;

public class UaConfig {

    private String userAgent = "";
    private long threadCnt = 1;
    private boolean mainThreadOnly;

    UaConfig() {
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setThreadCnt(long threadCnt) {
        this.threadCnt = threadCnt;
    }

    public void setMainThreadOnly(boolean mainThreadOnly) {
        this.mainThreadOnly = mainThreadOnly;
    }

    void read(ContainerNode node) throws Exception {
        ContainerNode n = node.readContainer("UaConfig");
        userAgent = n.readString("userAgent");
        threadCnt = n.readNumber("threadCnt");
        mainThreadOnly = n.readBool("mainThreadOnly");
    }

    void write(ContainerNode node) throws Exception {
        ContainerNode n = node.writeNewContainer("UaConfig");
        n.writeString("userAgent", userAgent);
        n.writeNumber("threadCnt", threadCnt);
        n.writeBool("mainThreadOnly", mainThreadOnly);
    }
}
