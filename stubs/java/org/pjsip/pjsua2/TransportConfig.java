// Stand-in for the pjsua2 SIP stack's TransportConfig (native library not available here): the
// local SIP port (0 lets the system choose), saved in and loaded from the settings file.
package org.pjsip.pjsua2;

public class TransportConfig extends PersistentObject {

    private long port;

    public TransportConfig() {
    }

    public void setPort(long port) {
        this.port = port;
    }

    @Override
    public void readObject(ContainerNode node) throws Exception {
        ContainerNode n = node.readContainer("TransportConfig");
        port = n.readNumber("port");
    }

    @Override
    public void writeObject(ContainerNode node) throws Exception {
        ContainerNode n = node.writeNewContainer("TransportConfig");
        n.writeNumber("port", port);
    }
}
