// Stand-in for the pjsua2 SIP stack's OnInstantMessageStatusParam (native library not available
// here): what Account.onInstantMessageStatus receives for a sent MESSAGE: its target, body, and
// the status code and reason of the answer.
package org.pjsip.pjsua2;

public class OnInstantMessageStatusParam {

    private final String toUri;
    private final String msgBody;
    private final pjsip_status_code code;
    private final String reason;

    OnInstantMessageStatusParam(String toUri, String msgBody, pjsip_status_code code, String reason) {
        this.toUri = toUri;
        this.msgBody = msgBody;
        this.code = code;
        this.reason = reason;
    }

    public String getToUri() {
        return toUri;
    }

    public String getMsgBody() {
        return msgBody;
    }

    public pjsip_status_code getCode() {
        return code;
    }

    public String getReason() {
        return reason;
    }
}
