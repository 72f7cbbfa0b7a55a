// Stand-in for the pjsua2 SIP stack's OnIncomingCallParam (native library not available here):
// what Account.onIncomingCall receives: the id of the new incoming call.
package org.pjsip.pjsua2;

public class OnIncomingCallParam {

    private final int callId;

    OnIncomingCallParam(int callId) {
        this.callId = callId;
    }

    public int getCallId() {
        return callId;
    }
}
