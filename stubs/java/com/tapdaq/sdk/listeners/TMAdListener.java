// Stand-in for Tapdaq's TMAdListener (com.tapdaq.sdk.listeners): the listener an app extends.
package com.tapdaq.sdk.listeners;

public class TMAdListener extends TMRewardAdListenerBase {

    public void didComplete() {
    }

    public void didEngagement() {
    }

    public void didRefresh() {
    }

    public void onUserDeclined() {
    }

    public void willDisplay() {
    }
}
