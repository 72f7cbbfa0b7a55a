// Stand-in for the pjsua2 SIP stack's own record of a call (native library not available here):
// the call's id, role, state and remote party, held by the stack whether or not the app has a
// Call object for it yet, and the state changes delivered to that Call's callbacks. An outgoing
// call keeps its caller and the rate the switch gave it, and is charged when it ends answered.
package org.pjsip.pjsua2;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import stubs.backend.SipSwitch;

final class CallRecord {

    private static final Map<Integer, CallRecord> calls = new HashMap<Integer, CallRecord>();
    private static int nextId;

    final int id;
    final pjsip_role_e role;
    final String remoteUri;
    final String callIdString = UUID.randomUUID().toString();
    volatile pjsip_inv_state state;
    volatile Call call;
    volatile boolean ending;
    volatile boolean held;
    volatile boolean gone;
    String caller;
    Double rate;
    /** When the far end answered (uptime milliseconds, the clock of the posted changes); -1 unanswered. */
    volatile long answeredAt = -1;

    private CallRecord(int id, pjsip_role_e role, String remoteUri, pjsip_inv_state state) {
        this.id = id;
        this.role = role;
        this.remoteUri = remoteUri;
        this.state = state;
    }

    static synchronized CallRecord create(pjsip_role_e role, String remoteUri,
            pjsip_inv_state state) {
        CallRecord record = new CallRecord(nextId++, role, remoteUri, state);
        calls.put(record.id, record);
        return record;
    }

    static synchronized CallRecord find(int id) {
        return calls.get(id);
    }

    /** Delivers a change to newState after delayMillis, as the far end's answer would. */
    void post(final pjsip_inv_state newState, long delayMillis) {
        Worker.post(new Runnable() {
            @Override
            public void run() {
                change(newState);
            }
        }, delayMillis);
    }

    /** Puts the call's media on or off hold and reports the media change. */
    void postHold(final boolean hold) {
        Worker.post(new Runnable() {
            @Override
            public void run() {
                Call target = call;
                if (gone || ending)
                    return;
                held = hold;
                if (target != null)
                    target.onCallMediaState(new OnCallMediaStateParam());
            }
        }, 0);
    }

    /** The call ends for the switch now (a BYE sent or received): an answered outgoing call is charged. */
    void end() {
        ending = true;
        if (answeredAt >= 0)
            SipSwitch.charge(caller, rate, SystemClock.uptimeMillis() - answeredAt);
        answeredAt = -1;
    }

    /** Ends the call now without a callback (its Call object is being deleted). */
    void drop() {
        end();
        state = pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED;
        release();
    }

    private void change(pjsip_inv_state newState) {
        if (gone || (ending && newState != pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED))
            return;
        state = newState;
        if (newState == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED && rate != null)
            answeredAt = SystemClock.uptimeMillis();
        Call target = call;
        if (target != null) {
            target.onCallState(new OnCallStateParam());
            if (newState == pjsip_inv_state.PJSIP_INV_STATE_CONNECTING)
                target.onCallMediaState(new OnCallMediaStateParam());
        }
        if (newState == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED)
            release();
    }

    private void release() {
        gone = true;
        synchronized (CallRecord.class) {
            calls.remove(id);
        }
    }
}
