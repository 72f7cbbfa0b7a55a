// Stand-in for Facebook Account Kit's AccessToken (sign-in service; no sign-in here): the token of
// a signed-in user. No one signs in here, so none is ever issued.
package com.facebook.accountkit;

public class AccessToken {

    private final String token;

    AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
