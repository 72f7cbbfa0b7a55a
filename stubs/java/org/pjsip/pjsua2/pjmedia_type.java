// Stand-in for the pjsua2 SIP stack's pjmedia_type (native library not available here): the kind
// of a call's media stream.
package org.pjsip.pjsua2;

public enum pjmedia_type {
    PJMEDIA_TYPE_AUDIO(1);

    private final int value;

    pjmedia_type(int value) {
        this.value = value;
    }

    public final int swigValue() {
        return value;
    }
}
