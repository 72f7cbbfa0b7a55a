// Stand-in for the pjsua2 SIP stack's CallMediaInfoVector (native library not available here): the
// list of a call's media streams.
package org.pjsip.pjsua2;

import java.util.ArrayList;

public class CallMediaInfoVector extends ArrayList<CallMediaInfo> {

    CallMediaInfoVector() {
    }
}
