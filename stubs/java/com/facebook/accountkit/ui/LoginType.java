// Stand-in for Facebook Account Kit's LoginType (sign-in service; no sign-in here): how the user
// signs in.
package com.facebook.accountkit.ui;

public enum LoginType {
    PHONE
}
