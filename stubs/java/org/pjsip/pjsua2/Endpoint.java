// Stand-in for the pjsua2 SIP stack's Endpoint (native library not available here): the library
// life cycle (create, init, transport, start, destroy) kept in process, with no network.
package org.pjsip.pjsua2;

public class Endpoint {

    private boolean created;
    private EpConfig config;
    private int transports;
    private final AudDevManager audDevManager = new AudDevManager();

    public Endpoint() {
    }

    public void libCreate() throws Exception {
        if (created)
            throw new Exception("libCreate: library already created");
        created = true;
    }

    public void libInit(EpConfig prmEpConfig) throws Exception {
        checkCreated();
        config = prmEpConfig;
    }

    public int transportCreate(pjsip_transport_type_e type, TransportConfig cfg) throws Exception {
        checkCreated();
        return transports++;
    }

    public void libStart() throws Exception {
        checkCreated();
        if (config == null)
            throw new Exception("libStart: library not initialized");
    }

    public void libDestroy() throws Exception {
        created = false;
        config = null;
        transports = 0;
    }

    public Version libVersion() {
        return new Version("2.x (in-process stand-in)");
    }

    public AudDevManager audDevManager() {
        return audDevManager;
    }

    public void delete() {
        created = false;
    }

    private void checkCreated() throws Exception {
        if (!created)
            throw new Exception("pjsua library not created");
    }
}
