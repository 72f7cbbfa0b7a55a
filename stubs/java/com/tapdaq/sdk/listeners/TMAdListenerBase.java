// Stand-in for Tapdaq's TMAdListenerBase (com.tapdaq.sdk.listeners): the events of an ad.
package com.tapdaq.sdk.listeners;

import com.tapdaq.sdk.common.TMAdError;

public class TMAdListenerBase {

    public void didLoad() {
    }

    public void didFailToLoad(TMAdError error) {
    }

    public void didDisplay() {
    }

    public void didClick() {
    }

    public void didClose() {
    }
}
