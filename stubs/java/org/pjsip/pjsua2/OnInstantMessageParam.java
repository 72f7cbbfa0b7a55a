// Stand-in for the pjsua2 SIP stack's OnInstantMessageParam (native library not available here):
// what Account.onInstantMessage receives for an incoming MESSAGE request.
package org.pjsip.pjsua2;

public class OnInstantMessageParam {

    private final String fromUri;
    private final String toUri;
    private final String contactUri;
    private final String contentType;
    private final String msgBody;

    OnInstantMessageParam(String fromUri, String toUri, String contactUri, String contentType,
            String msgBody) {
        this.fromUri = fromUri;
        this.toUri = toUri;
        this.contactUri = contactUri;
        this.contentType = contentType;
        this.msgBody = msgBody;
    }

    public String getFromUri() {
        return fromUri;
    }

    public String getToUri() {
        return toUri;
    }

    public String getContactUri() {
        return contactUri;
    }

    public String getContentType() {
        return contentType;
    }

    public String getMsgBody() {
        return msgBody;
    }
}
