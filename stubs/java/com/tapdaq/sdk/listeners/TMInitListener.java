// Stand-in for Tapdaq's TMInitListener (com.tapdaq.sdk.listeners).
package com.tapdaq.sdk.listeners;

public class TMInitListener {

    public void didInitialise() {
    }
}
