// Stand-in for the pjsua2 SIP stack's AccountConfig (native library not available here): an
// account's identity URI, registration, credentials, proxies and NAT settings, saved in and
// loaded from the settings file.
package org.pjsip.pjsua2;

public class AccountConfig extends PersistentObject {

    private String idUri = "";
    private final AccountRegConfig regConfig = new AccountRegConfig();
    private final AccountSipConfig sipConfig = new AccountSipConfig();
    private final AccountNatConfig natConfig = new AccountNatConfig();

    public AccountConfig() {
    }

    public String getIdUri() {
        return idUri;
    }

    public void setIdUri(String idUri) {
        this.idUri = idUri;
    }

    public AccountRegConfig getRegConfig() {
        return regConfig;
    }

    public AccountSipConfig getSipConfig() {
        return sipConfig;
    }

    public AccountNatConfig getNatConfig() {
        return natConfig;
    }

    public void delete() {
    }

    @Override
    public void readObject(ContainerNode node) throws Exception {
        ContainerNode n = node.readContainer("AccountConfig");
        idUri = n.readString("idUri");
        regConfig.read(n);
        sipConfig.read(n);
        natConfig.read(n);
    }

    @Override
    public void writeObject(ContainerNode node) throws Exception {
        ContainerNode n = node.writeNewContainer("AccountConfig");
        n.writeString("idUri", idUri);
        regConfig.write(n);
        sipConfig.write(n);
        natConfig.write(n);
    }
}
