// Stand-in for the pjsua2 SIP stack's pjsua_call_flag (native library not available here): flags
// of a call operation, with the stack's values.
package org.pjsip.pjsua2;

public enum pjsua_call_flag {
    PJSUA_CALL_UNHOLD(1);

    private final int value;

    pjsua_call_flag(int value) {
        this.value = value;
    }

    public final int swigValue() {
        return value;
    }
}
