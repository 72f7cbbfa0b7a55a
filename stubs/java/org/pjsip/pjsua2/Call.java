// Stand-in for the pjsua2 SIP stack's Call (native library not available here): a call kept in
// process with no network or sound. makeCall goes through CALLING, EARLY (the far end rings),
// CONNECTING with the media up and CONFIRMED (the far end answers) when the operator's switch
// (stubs.backend.SipSwitch) has a rate for the dialled number that the caller's balance covers for a
// minute, and else from CALLING to DISCONNECTED at once (the switch refuses it); when an answered
// call ends, the switch charges the caller its started minutes. answer moves an incoming call
// to EARLY (1xx), to CONNECTING and CONFIRMED (2xx) or ends it (3xx and up); hangup ends it with
// DISCONNECTED; setHold and reinvite (with the UNHOLD flag) put the media on and off hold. Each
// change reaches onCallState or onCallMediaState asynchronously, as the stack's callbacks do.
package org.pjsip.pjsua2;

import stubs.backend.SipSwitch;

public class Call {

    /** How long the far end of an outgoing call rings, and when it answers (milliseconds). */
    static final long RING_AFTER = 500;
    static final long ANSWER_AFTER = 2000;

    private final Account account;
    private CallRecord record;

    public Call(Account acc, int call_id) {
        account = acc;
        if (call_id >= 0) {
            record = CallRecord.find(call_id);
            if (record != null)
                record.call = this;
        }
    }

    public void makeCall(String dst_uri, CallOpParam prm) throws Exception {
        if (record != null)
            throw new Exception("makeCall: call object already in use");
        if (account == null || !account.isValid())
            throw new Exception("makeCall: account is not valid");
        record = CallRecord.create(pjsip_role_e.PJSIP_ROLE_UAC, dst_uri,
                pjsip_inv_state.PJSIP_INV_STATE_CALLING);
        record.call = this;
        record.post(pjsip_inv_state.PJSIP_INV_STATE_CALLING, 0);
        record.caller = account.user();
        record.rate = record.caller == null ? null
                : SipSwitch.callRate(record.caller, dst_uri.replaceFirst("^sip:([^@]*)@.*$", "$1"));
        if (record.rate == null) {
            record.post(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, 0);
            return;
        }
        record.post(pjsip_inv_state.PJSIP_INV_STATE_EARLY, RING_AFTER);
        record.post(pjsip_inv_state.PJSIP_INV_STATE_CONNECTING, ANSWER_AFTER);
        record.post(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, ANSWER_AFTER);
    }

    public void answer(CallOpParam prm) throws Exception {
        checkActive();
        if (record.role != pjsip_role_e.PJSIP_ROLE_UAS
                || record.state.swigValue() >= pjsip_inv_state.PJSIP_INV_STATE_CONNECTING.swigValue())
            throw new Exception("answer: not an incoming call waiting for an answer");
        int code = prm.getStatusCode() == null ? 200 : prm.getStatusCode().swigValue();
        if (code < 200) {
            record.post(pjsip_inv_state.PJSIP_INV_STATE_EARLY, 0);
        } else if (code < 300) {
            record.post(pjsip_inv_state.PJSIP_INV_STATE_CONNECTING, 0);
            record.post(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, 0);
        } else {
            record.end();
            record.post(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, 0);
        }
    }

    public void hangup(CallOpParam prm) throws Exception {
        checkActive();
        record.end();
        record.post(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, 0);
    }

    public void setHold(CallOpParam prm) throws Exception {
        checkConfirmed();
        record.postHold(true);
    }

    public void reinvite(CallOpParam prm) throws Exception {
        checkConfirmed();
        record.postHold(record.held
                && (prm.getOpt().getFlag() & pjsua_call_flag.PJSUA_CALL_UNHOLD.swigValue()) == 0);
    }

    public void dialDtmf(String digits) throws Exception {
        checkConfirmed();
    }

    public int getId() {
        return record == null ? -1 : record.id;
    }

    public CallInfo getInfo() throws Exception {
        if (record == null || record.gone)
            throw new Exception("getInfo: invalid call id");
        return new CallInfo(record);
    }

    public Media getMedia(long med_idx) {
        return new AudioMedia();
    }

    public void delete() {
        if (record != null && record.call == this) {
            record.call = null;
            if (!record.gone)
                record.drop();
        }
    }

    public void onCallState(OnCallStateParam prm) {
    }

    public void onCallMediaState(OnCallMediaStateParam prm) {
    }

    public void onDtmfDigit(OnDtmfDigitParam prm) {
    }

    private void checkConfirmed() throws Exception {
        checkActive();
        if (record.state != pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED)
            throw new Exception("the call is not confirmed");
    }

    private void checkActive() throws Exception {
        if (record == null || record.gone || record.ending)
            throw new Exception("invalid call id or call already ended");
    }
}
