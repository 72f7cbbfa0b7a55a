// Stand-in for the pjsua2 SIP stack's CallMediaInfo (native library not available here): one media
// stream of a call, its type and status.
package org.pjsip.pjsua2;

public class CallMediaInfo {

    private final pjmedia_type type;
    private final pjsua_call_media_status status;

    CallMediaInfo(pjmedia_type type, pjsua_call_media_status status) {
        this.type = type;
        this.status = status;
    }

    public pjmedia_type getType() {
        return type;
    }

    public pjsua_call_media_status getStatus() {
        return status;
    }
}
