// Stand-in for the pjsua2 SIP stack's StringVector (native library not available here): a list of
// strings, such as an account's proxies.
package org.pjsip.pjsua2;

import java.util.ArrayList;

public class StringVector extends ArrayList<String> {

    public StringVector() {
    }
}
