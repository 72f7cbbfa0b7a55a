// Stand-in for the SIP stack's tunnel settings (the byte-saver tunnel of the native library, not
// available here): holds the caller id the tunnel sends with its traffic.
package org.pjsip.pjsua2;

public class SettingsTunnel {

    private static String callerId;

    private SettingsTunnel() {
    }

    public static void setCallerId(String id) {
        callerId = id;
    }
}
