// Stand-in for the pjsua2 SIP stack's Account (native library not available here): a SIP account
// kept in process with no network. create and modify register it when a registrar is set, and
// setRegistration renews or ends the registration; each reaches onRegState asynchronously as the
// stack's callback does (the configured expiry, or 0 after unregistering), with the status the
// operator's switch gives (stubs.backend.SipSwitch: 200, or 403 for another registrar or
// credentials it did not issue). What the network would bring is delivered by the host:
// deliverIncomingCall (onIncomingCall), deliverHangup (the far end ends a call) and
// deliverInstantMessage (onInstantMessage); what the far end received is read by the host with
// sentInstantMessages.
package org.pjsip.pjsua2;

import java.util.ArrayList;
import java.util.List;

import stubs.backend.SipSwitch;

public class Account {

    private AccountConfig cfg;
    private volatile boolean valid;
    private final List<String> sent = new ArrayList<String>();

    public Account() {
    }

    public void create(AccountConfig acc_cfg) throws Exception {
        if (valid)
            throw new Exception("create: account already created");
        cfg = acc_cfg;
        valid = true;
        register(true);
    }

    public void modify(AccountConfig acc_cfg) throws Exception {
        checkValid();
        cfg = acc_cfg;
        register(true);
    }

    public void setRegistration(boolean renew) throws Exception {
        checkValid();
        register(renew);
    }

    public void delete() {
        valid = false;
    }

    public void onRegState(OnRegStateParam prm) {
    }

    public void onIncomingCall(OnIncomingCallParam prm) {
    }

    public void onInstantMessage(OnInstantMessageParam prm) {
    }

    public void onInstantMessageStatus(OnInstantMessageStatusParam prm) {
    }

    /**
     * For the host (tests, examples): an INVITE from fromUri reaches this account, as the network
     * would bring it. Returns the new call's id, which onIncomingCall receives.
     */
    public int deliverIncomingCall(String fromUri) throws Exception {
        checkValid();
        final CallRecord record = CallRecord.create(pjsip_role_e.PJSIP_ROLE_UAS, fromUri,
                pjsip_inv_state.PJSIP_INV_STATE_INCOMING);
        post(new Runnable() {
            @Override
            public void run() {
                onIncomingCall(new OnIncomingCallParam(record.id));
            }
        });
        return record.id;
    }

    /**
     * For the host (tests, examples): the far end hangs up the call with this id (a BYE reaches
     * it); the call ends as the stack reports it.
     */
    public void deliverHangup(int callId) throws Exception {
        checkValid();
        CallRecord record = CallRecord.find(callId);
        if (record == null || record.ending)
            throw new Exception("deliverHangup: no such call or call already ended");
        record.end();
        record.post(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, 0);
    }

    /**
     * For the host (tests, examples): a MESSAGE request from fromUri with a text/plain body
     * reaches this account, as the network would bring it.
     */
    public void deliverInstantMessage(final String fromUri, final String body) throws Exception {
        checkValid();
        final String toUri = cfg.getIdUri();
        post(new Runnable() {
            @Override
            public void run() {
                onInstantMessage(new OnInstantMessageParam(fromUri, toUri, fromUri, "text/plain",
                        body));
            }
        });
    }

    /**
     * For the host (tests, examples): the bodies of the MESSAGE requests sent from this account,
     * in the order the far end received them.
     */
    public synchronized List<String> sentInstantMessages() {
        return new ArrayList<String>(sent);
    }

    boolean isValid() {
        return valid;
    }

    /** The SIP user name of the account's first credential, or null. */
    String user() {
        AuthCredInfoVector creds = cfg.getSipConfig().getAuthCreds();
        return creds.isEmpty() ? null : creds.get(0).username;
    }

    /** A MESSAGE sent from this account (through a Buddy) is answered 200 OK by the far end. */
    synchronized void messageSent(final String toUri, final String body) {
        sent.add(body);
        post(new Runnable() {
            @Override
            public void run() {
                onInstantMessageStatus(new OnInstantMessageStatusParam(toUri, body,
                        pjsip_status_code.PJSIP_SC_OK, "OK"));
            }
        });
    }

    private void register(boolean renew) {
        String registrar = cfg.getRegConfig().getRegistrarUri();
        if (registrar == null || registrar.length() == 0)
            return;
        AuthCredInfoVector creds = cfg.getSipConfig().getAuthCreds();
        boolean ok = !creds.isEmpty() && SipSwitch.register(registrar, creds.get(0).username, creds.get(0).data);
        final OnRegStateParam prm = new OnRegStateParam(ok ? pjsip_status_code.PJSIP_SC_OK
                : pjsip_status_code.PJSIP_SC_FORBIDDEN, ok ? "OK" : "Forbidden",
                renew ? cfg.getRegConfig().getTimeoutSec() : 0);
        post(new Runnable() {
            @Override
            public void run() {
                onRegState(prm);
            }
        });
    }

    private void post(final Runnable callback) {
        Worker.post(new Runnable() {
            @Override
            public void run() {
                if (valid)
                    callback.run();
            }
        }, 0);
    }

    private void checkValid() throws Exception {
        if (!valid)
            throw new Exception("account is not valid");
    }
}
