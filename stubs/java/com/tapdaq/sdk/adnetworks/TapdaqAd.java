// Stand-in for Tapdaq's TapdaqAd (com.tapdaq.sdk.adnetworks): one ad request of an adapter.
package com.tapdaq.sdk.adnetworks;

import android.content.Context;

import com.tapdaq.sdk.listeners.TMAdListenerBase;

public class TapdaqAd {

    private final String mPlacementTag;
    private final int mType;
    private final String mSharedId;

    public TapdaqAd(String placementTag, int type, String sharedId, String networkName, boolean publisherKeys, int versionId) {
        mPlacementTag = placementTag;
        mType = type;
        mSharedId = sharedId;
    }

    /** The stand-in networks answer every load at once, so no load timeout is set. */
    public TapdaqAd withTimeout(Context context, TMAdListenerBase listener) {
        return this;
    }

    public String getPlacementTag() {
        return mPlacementTag;
    }

    public int getType() {
        return mType;
    }

    public String getSharedId() {
        return mSharedId;
    }
}
