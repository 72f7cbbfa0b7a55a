// Stand-in for the pjsua2 SIP stack's AccountRegConfig (native library not available here): the
// registrar URI and the registration's expiry in seconds (300 as the stack's default).
package org.pjsip.pjsua2;

public class AccountRegConfig {

    private String registrarUri = "";
    private long timeoutSec = 300;

    AccountRegConfig() {
    }

    public String getRegistrarUri() {
        return registrarUri;
    }

    public void setRegistrarUri(String registrarUri) {
        this.registrarUri = registrarUri;
    }

    public long getTimeoutSec() {
        return timeoutSec;
    }

    void read(ContainerNode node) throws Exception {
        ContainerNode n = node.readContainer("AccountRegConfig");
        registrarUri = n.readString("registrarUri");
        timeoutSec = n.readNumber("timeoutSec");
    }

    void write(ContainerNode node) throws Exception {
        ContainerNode n = node.writeNewContainer("AccountRegConfig");
        n.writeString("registrarUri", registrarUri);
        n.writeNumber("timeoutSec", timeoutSec);
    }
}
