// Stand-in for Vungle's VunglePub (com.vungle.publisher): loads nothing, so no ad is ever playable
// and playAd has nothing to play.
package com.vungle.publisher;

import android.content.Context;

public class VunglePub {

    private static VunglePub sInstance;

    public static synchronized VunglePub getInstance() {
        if (sInstance == null) {
            sInstance = new VunglePub();
        }
        return sInstance;
    }

    public void init(Context context, String appId) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public boolean isAdPlayable() {
        return false;
    }

    public void playAd() {
    }
}
