// Stand-in for the pjsua2 SIP stack's CallInfo (native library not available here): a snapshot of
// a call taken by Call.getInfo: its role, state, remote URI, SIP Call-ID and media.
package org.pjsip.pjsua2;

public class CallInfo {

    private final pjsip_role_e role;
    private final pjsip_inv_state state;
    private final String remoteUri;
    private final String callIdString;
    private final CallMediaInfoVector media = new CallMediaInfoVector();

    CallInfo(CallRecord call) {
        role = call.role;
        state = call.state;
        remoteUri = call.remoteUri;
        callIdString = call.callIdString;
        if (call.state == pjsip_inv_state.PJSIP_INV_STATE_CONNECTING
                || call.state == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
            media.add(new CallMediaInfo(pjmedia_type.PJMEDIA_TYPE_AUDIO, call.held
                    ? pjsua_call_media_status.PJSUA_CALL_MEDIA_LOCAL_HOLD
                    : pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE));
        }
    }

    public pjsip_role_e getRole() {
        return role;
    }

    public pjsip_inv_state getState() {
        return state;
    }

    public String getRemoteUri() {
        return remoteUri;
    }

    public String getCallIdString() {
        return callIdString;
    }

    public CallMediaInfoVector getMedia() {
        return media;
    }
}
