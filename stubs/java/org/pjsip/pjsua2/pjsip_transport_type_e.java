// Stand-in for the pjsua2 SIP stack's pjsip_transport_type_e (native library not available here):
// SIP transport types, with the stack's values.
package org.pjsip.pjsua2;

public enum pjsip_transport_type_e {
    PJSIP_TRANSPORT_UDP(1);

    private final int value;

    pjsip_transport_type_e(int value) {
        this.value = value;
    }

    public final int swigValue() {
        return value;
    }
}
