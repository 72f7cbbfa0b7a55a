// Stand-in for the pjsua2 SIP stack's OnDtmfDigitParam (native library not available here): what
// Call.onDtmfDigit receives: the digit the remote side sent.
package org.pjsip.pjsua2;

public class OnDtmfDigitParam {

    private final String digit;

    OnDtmfDigitParam(String digit) {
        this.digit = digit;
    }

    public String getDigit() {
        return digit;
    }
}
