// Stand-in for the pjsua2 SIP stack's CallOpParam (native library not available here): the
// status code that answer and hangup send, and the call setting flags (such as UNHOLD).
package org.pjsip.pjsua2;

public class CallOpParam {

    private pjsip_status_code statusCode;
    private final CallSetting opt = new CallSetting();

    public CallOpParam() {
    }

    public CallOpParam(boolean useDefaultCallSetting) {
    }

    public CallSetting getOpt() {
        return opt;
    }

    public void setStatusCode(pjsip_status_code statusCode) {
        this.statusCode = statusCode;
    }

    pjsip_status_code getStatusCode() {
        return statusCode;
    }

    public void delete() {
    }
}
