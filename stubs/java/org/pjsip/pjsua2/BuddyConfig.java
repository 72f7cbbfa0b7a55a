// Stand-in for the pjsua2 SIP stack's BuddyConfig (native library not available here): a buddy's
// URI and whether its presence is subscribed, saved in and loaded from the settings file.
package org.pjsip.pjsua2;

public class BuddyConfig extends PersistentObject {

    private String uri = "";
    private boolean subscribe;

    public BuddyConfig() {
    }

    String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public boolean getSubscribe() {
        return subscribe;
    }

    public void setSubscribe(boolean subscribe) {
        this.subscribe = subscribe;
    }

    @Override
    public void readObject(ContainerNode node) throws Exception {
        ContainerNode n = node.readContainer("BuddyConfig");
        uri = n.readString("uri");
        subscribe = n.readBool("subscribe");
    }

    @Override
    public void writeObject(ContainerNode node) throws Exception {
        ContainerNode n = node.writeNewContainer("BuddyConfig");
        n.writeString("uri", uri);
        n.writeBool("subscribe", subscribe);
    }
}
