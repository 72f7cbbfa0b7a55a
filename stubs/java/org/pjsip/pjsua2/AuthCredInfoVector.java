// Stand-in for the pjsua2 SIP stack's AuthCredInfoVector (native library not available here): an
// account's list of credentials.
package org.pjsip.pjsua2;

import java.util.ArrayList;

public class AuthCredInfoVector extends ArrayList<AuthCredInfo> {

    public AuthCredInfoVector() {
    }
}
