// Stand-in for the pjsua2 SIP stack's OnCallStateParam (native library not available here): what
// Call.onCallState receives; the new state is read with Call.getInfo.
package org.pjsip.pjsua2;

public class OnCallStateParam {

    OnCallStateParam() {
    }
}
