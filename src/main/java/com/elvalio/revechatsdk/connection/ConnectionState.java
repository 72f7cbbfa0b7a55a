package com.elvalio.revechatsdk.connection;

/**
 * Connection phases recorded by ConnectionManager; only DISCONNECTED allows a new connect.
 */
public enum ConnectionState {
    CONNECTING, CONNECTED, RECONNECTING, DISCONNECTED
}
