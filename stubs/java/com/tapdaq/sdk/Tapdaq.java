// Stand-in for the Tapdaq mediation SDK's entry point (com.tapdaq.sdk.Tapdaq): initialize finds the
// mediation adapters the app holds by their class names, as the SDK does, registers them with
// network keys of the stand-in's own making (there being no Tapdaq server to hand out the real
// ones) and initialises them; a rewarded video loads through the adapters able to, one after the
// other while each answers no fill, and shows through the first one ready; with none able, or all
// answering no fill, the load answers no fill through TMAdListenerBase.didFailToLoad.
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

import java.util.List;
import java.util.UUID;

public class Tapdaq {

    private static Tapdaq sInstance;

    public static synchronized Tapdaq getInstance() {
        if (sInstance == null) {
            sInstance = new Tapdaq();
        }
        return sInstance;
    }

    /** The adapters' class names the SDK looks for in the app. */
    private static final String[] ADAPTERS = {"com.tapdaq.adapters.TMHyprMXAdapter", "com.tapdaq.adapters.TMReceptivAdapter"};

    public void initialize(Activity activity, String applicationId, String clientKey, TapdaqConfig config, final TMInitListener listener) {
        for (String name : ADAPTERS) {
            try {
                TMAdapter adapter = (TMAdapter) Class.forName(name).newInstance();
                adapter.setKeys("key-a", "key-b", "key-c", "key-d", "key-e");
                TMService.getInstance().registerAdapter(adapter);
            } catch (Exception e) {
                // the app holds no such adapter
            }
        }
        for (TMAdapter adapter : TMService.getInstance().getAdapters()) {
            adapter.initialise(activity);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.didInitialise();
            }
        });
    }

    public void loadRewardedVideo(Activity activity, String placementTag, TMAdListenerBase listener) {
        load(activity, placementTag, listener, 0, new TMAdError(0, "No fill"));
    }

    /** Loads through the adapters from index on; each no fill passes on to the next adapter. */
    private void load(final Activity activity, final String placementTag, final TMAdListenerBase listener,
                      final int index, final TMAdError error) {
        List<TMAdapter> adapters = TMService.getInstance().getAdapters();
        for (int i = index; i < adapters.size(); i++) {
            if (adapters.get(i).canDisplayRewardedVideo(activity)) {
                final int next = i + 1;
                adapters.get(i).loadRewardedVideo(activity, placementTag, UUID.randomUUID().toString(), new TMAdListenerBase() {
                    public void didLoad() {
                        listener.didLoad();
                    }

                    public void didFailToLoad(TMAdError e) {
                        load(activity, placementTag, listener, next, e);
                    }
                });
                return;
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.didFailToLoad(error);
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
