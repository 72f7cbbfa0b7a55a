// Stand-in for the pjsua2 SIP stack's SendInstantMessageParam (native library not available here):
// the body of a MESSAGE request to send.
package org.pjsip.pjsua2;

public class SendInstantMessageParam {

    private String content = "";

    public SendInstantMessageParam() {
    }

    public void setContent(String content) {
        this.content = content;
    }

    String getContent() {
        return content;
    }
}
