// Stand-in for Tapdaq's TapdaqAdEventHandler (com.tapdaq.sdk.listeners): hands an adapter's ad
// events to the app's listener on the main thread.
package com.tapdaq.sdk.listeners;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tapdaq.sdk.adnetworks.TapdaqAd;
import com.tapdaq.sdk.common.TMAdError;
import com.tapdaq.sdk.model.launch.TMReward;
import com.tapdaq.sdk.model.rewards.TDReward;

public class TapdaqAdEventHandler {

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void OnDidLoad(Context context, TapdaqAd ad, final TMAdListenerBase listener) {
        post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.didLoad();
                }
            }
        });
    }

    public static void OnDidFailToLoad(Context context, TapdaqAd ad, final TMAdError error, final TMAdListenerBase listener) {
        post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.didFailToLoad(error);
                }
            }
        });
    }

    public static void OnDidDisplay(Context context, TapdaqAd ad, final TMAdListenerBase listener) {
        post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.didDisplay();
                }
            }
        });
    }

    public static void OnDidClick(Context context, TapdaqAd ad, final TMAdListenerBase listener) {
        post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.didClick();
                }
            }
        });
    }

    public static void OnDidClose(Context context, TapdaqAd ad, final TMAdListenerBase listener) {
        post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.didClose();
                }
            }
        });
    }

    public static void OnRewardVerified(Context context, TapdaqAd ad, final TMReward reward, final boolean verified, final TMRewardAdListenerBase listener) {
        post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.didVerify(new TDReward(reward.getName(), reward.getValue(), verified));
                }
            }
        });
    }

    /** No listener is given with this event, so there is no one to tell. */
    public static void OnVideoComplete(Context context, TapdaqAd ad) {
    }
}
