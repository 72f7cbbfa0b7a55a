// Stand-in for the pjsua2 SIP stack's AuthCredInfo (native library not available here): one
// digest credential of an account (scheme, realm, user name, data type 0 = plain password, data).
package org.pjsip.pjsua2;

public class AuthCredInfo {

    final String scheme;
    final String realm;
    final String username;
    final int dataType;
    final String data;

    public AuthCredInfo(String scheme, String realm, String username, int dataType, String data) {
        this.scheme = scheme;
        this.realm = realm;
        this.username = username;
        this.dataType = dataType;
        this.data = data;
    }
}
