package com.elvalio.revechatsdk.state;

/**
 * Whether the visitor is logged in on the chat socket. A login response 200 sets LOGGED_IN; a
 * closed or failed socket sets LOGGED_OUT.
 */
public enum LoginState {
    LOGGED_IN, LOGGED_OUT
}
