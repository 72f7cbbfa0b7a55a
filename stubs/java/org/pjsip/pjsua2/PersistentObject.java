// Stand-in for the pjsua2 SIP stack's PersistentObject (native library not available here): a
// setting that reads itself from and writes itself to a ContainerNode.
package org.pjsip.pjsua2;

public abstract class PersistentObject {

    public abstract void readObject(ContainerNode node) throws Exception;

    public abstract void writeObject(ContainerNode node) throws Exception;
}
