// Stand-in for ironSource's IronSource (com.ironsource.mediationsdk): loads nothing; after init the
// rewarded video listener is told no video is available, there is no offer wall, and a show with
// no video answers onRewardedVideoAdShowFailed. The stand-in writes no log lines.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.LogListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronSource {

    private static RewardedVideoListener sRewardedVideoListener;

    public static void setLogListener(LogListener listener) {
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        sRewardedVideoListener = listener;
    }

    public static void init(Activity activity, String appKey) {
        final RewardedVideoListener listener = sRewardedVideoListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    listener.onRewardedVideoAvailabilityChanged(false);
                }
            });
        }
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static boolean isRewardedVideoAvailable() {
        return false;
    }

    public static void showRewardedVideo() {
        final RewardedVideoListener listener = sRewardedVideoListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    listener.onRewardedVideoAdShowFailed(new IronSourceError(0, "No ads to show"));
                }
            });
        }
    }

    public static boolean isOfferwallAvailable() {
        return false;
    }

    public static void showOfferwall() {
    }
}
