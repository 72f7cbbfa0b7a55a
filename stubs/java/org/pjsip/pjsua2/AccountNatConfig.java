// Stand-in for the pjsua2 SIP stack's AccountNatConfig (native library not available here): an
// account's NAT traversal switches (ICE).
package org.pjsip.pjsua2;

public class AccountNatConfig {

    private boolean iceEnabled;

    AccountNatConfig() {
    }

    public void setIceEnabled(boolean iceEnabled) {
        this.iceEnabled = iceEnabled;
    }

    void read(ContainerNode node) throws Exception {
        ContainerNode n = node.readContainer("AccountNatConfig");
        iceEnabled = n.readBool("iceEnabled");
    }

    void write(ContainerNode node) throws Exception {
        ContainerNode n = node.writeNewContainer("AccountNatConfig");
        n.writeBool("iceEnabled", iceEnabled);
    }
}
