// Stand-in for the pjsua2 SIP stack's CallSetting (native library not available here): the flags
// of a call operation (pjsua_call_flag bits).
package org.pjsip.pjsua2;

public class CallSetting {

    private long flag;

    CallSetting() {
    }

    public void setFlag(long flag) {
        this.flag = flag;
    }

    long getFlag() {
        return flag;
    }
}
