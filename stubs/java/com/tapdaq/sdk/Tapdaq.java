// Stand-in for the Tapdaq mediation SDK's entry point (com.tapdaq.sdk.Tapdaq): the app registers
// the mediation adapters (with their network keys, there being no Tapdaq server) before
// initialize, which initialises them; rewarded videos load and show through the first adapter able
// to, and with none able to, a load answers no fill through TMAdListenerBase.didFailToLoad.
package com.tapdaq.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.tapdaq.sdk.adnetworks.TMService;
import com.tapdaq.sdk.common.TMAdError;
import com.tapdaq.sdk.common.TMAdapter;
import com.tapdaq.sdk.listeners.TMAdListenerBase;
import com.tapdaq.sdk.listeners.TMInitListener;
import com.tapdaq.sdk.listeners.TMRewardAdListenerBase;

import java.util.UUID;

public class Tapdaq {

    private static Tapdaq sInstance;

    public static synchronized Tapdaq getInstance() {
        if (sInstance == null) {
            sInstance = new Tapdaq();
        }
        return sInstance;
    }

    public void registerAdapter(TMAdapter adapter, String... keys) {
        adapter.setKeys(keys);
        TMService.getInstance().registerAdapter(adapter);
    }

    public void initialize(Activity activity, String applicationId, String clientKey, TapdaqConfig config, final TMInitListener listener) {
        for (TMAdapter adapter : TMService.getInstance().getAdapters()) {
            adapter.initialise(activity);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.didInitialise();
            }
        });
    }

    public void loadRewardedVideo(Activity activity, String placementTag, final TMAdListenerBase listener) {
        for (TMAdapter adapter : TMService.getInstance().getAdapters()) {
            if (adapter.canDisplayRewardedVideo(activity)) {
                adapter.loadRewardedVideo(activity, placementTag, UUID.randomUUID().toString(), listener);
                return;
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.didFailToLoad(new TMAdError(0, "No fill"));
            }
        });
    }

    public boolean isRewardedVideoReady(Activity activity, String placementTag) {
        for (TMAdapter adapter : TMService.getInstance().getAdapters()) {
            if (adapter.isRewardInterstitialReady(activity)) {
                return true;
            }
        }
        return false;
    }

    public void showRewardedVideo(Activity activity, String placementTag, TMRewardAdListenerBase listener) {
        for (TMAdapter adapter : TMService.getInstance().getAdapters()) {
            if (adapter.isRewardInterstitialReady(activity)) {
                adapter.showRewardedVideo(activity, placementTag, listener);
                return;
            }
        }
    }
}
