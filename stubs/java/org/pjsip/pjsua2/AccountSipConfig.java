// Stand-in for the pjsua2 SIP stack's AccountSipConfig (native library not available here): an
// account's credentials and outbound proxies.
package org.pjsip.pjsua2;

public class AccountSipConfig {

    private final AuthCredInfoVector authCreds = new AuthCredInfoVector();
    private final StringVector proxies = new StringVector();

    AccountSipConfig() {
    }

    public AuthCredInfoVector getAuthCreds() {
        return authCreds;
    }

    public StringVector getProxies() {
        return proxies;
    }

    void read(ContainerNode node) throws Exception {
        ContainerNode n = node.readContainer("AccountSipConfig");
        ContainerNode creds = n.readArray("authCreds");
        authCreds.clear();
        while (creds.hasUnread()) {
            ContainerNode c = creds.readContainer("AuthCredInfo");
            authCreds.add(new AuthCredInfo(c.readString("scheme"), c.readString("realm"),
                    c.readString("username"), (int) c.readNumber("dataType"), c.readString("data")));
        }
        ContainerNode proxyList = n.readArray("proxies");
        proxies.clear();
        while (proxyList.hasUnread()) {
            proxies.add(proxyList.readString("proxy"));
        }
    }

    void write(ContainerNode node) throws Exception {
        ContainerNode n = node.writeNewContainer("AccountSipConfig");
        ContainerNode creds = n.writeNewArray("authCreds");
        for (AuthCredInfo cred : authCreds) {
            ContainerNode c = creds.writeNewContainer("AuthCredInfo");
            c.writeString("scheme", cred.scheme);
            c.writeString("realm", cred.realm);
            c.writeString("username", cred.username);
            c.writeNumber("dataType", cred.dataType);
            c.writeString("data", cred.data);
        }
        ContainerNode proxyList = n.writeNewArray("proxies");
        for (String proxy : proxies) {
            proxyList.writeString("proxy", proxy);
        }
    }
}
