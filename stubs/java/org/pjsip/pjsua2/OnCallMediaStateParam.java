// Stand-in for the pjsua2 SIP stack's OnCallMediaStateParam (native library not available here):
// what Call.onCallMediaState receives; the media are read with Call.getInfo.
package org.pjsip.pjsua2;

public class OnCallMediaStateParam {

    OnCallMediaStateParam() {
    }
}
