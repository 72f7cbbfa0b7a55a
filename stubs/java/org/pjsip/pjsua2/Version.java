// Stand-in for the pjsua2 SIP stack's Version (native library not available here): the library
// version text that Endpoint.libVersion gives.
package org.pjsip.pjsua2;

public class Version {

    private final String full;

    Version(String full) {
        this.full = full;
    }

    public String getFull() {
        return full;
    }
}
