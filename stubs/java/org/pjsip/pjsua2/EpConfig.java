// Stand-in for the pjsua2 SIP stack's EpConfig (native library not available here): the
// endpoint's user agent and log settings, saved in and loaded from the settings file.
package org.pjsip.pjsua2;

public class EpConfig extends PersistentObject {

    private final UaConfig uaConfig = new UaConfig();
    private final LogConfig logConfig = new LogConfig();

    public EpConfig() {
    }

    public UaConfig getUaConfig() {
        return uaConfig;
    }

    public LogConfig getLogConfig() {
        return logConfig;
    }

    @Override
    public void readObject(ContainerNode node) throws Exception {
        ContainerNode n = node.readContainer("EpConfig");
        uaConfig.read(n);
        logConfig.read(n);
    }

    @Override
    public void writeObject(ContainerNode node) throws Exception {
        ContainerNode n = node.writeNewContainer("EpConfig");
        uaConfig.write(n);
        logConfig.write(n);
    }
}
