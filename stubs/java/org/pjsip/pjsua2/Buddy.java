// Stand-in for the pjsua2 SIP stack's Buddy (native library not available here): a peer of an
// account. sendInstantMessage sends a MESSAGE to the buddy's URI; the far end's 200 OK reaches
// the account's onInstantMessageStatus asynchronously, as with the stack. No presence is
// reported (there is no network), so onBuddyState is not called.
package org.pjsip.pjsua2;

public class Buddy {

    private Account account;
    private BuddyConfig cfg;

    public Buddy() {
    }

    public void create(Account acc, BuddyConfig cfg) throws Exception {
        if (acc == null || !acc.isValid())
            throw new Exception("create: account is not valid");
        account = acc;
        this.cfg = cfg;
    }

    public void subscribePresence(boolean subscribe) throws Exception {
        checkValid();
    }

    public void sendInstantMessage(SendInstantMessageParam prm) throws Exception {
        checkValid();
        account.messageSent(cfg.getUri(), prm.getContent());
    }

    public void onBuddyState() {
    }

    public void delete() {
        account = null;
    }

    private void checkValid() throws Exception {
        if (account == null || !account.isValid())
            throw new Exception("buddy is not valid");
    }
}
