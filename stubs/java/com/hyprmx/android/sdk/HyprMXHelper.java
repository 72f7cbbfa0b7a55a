// Stand-in for HyprMX's HyprMXHelper (com.hyprmx.android.sdk): initialised at once, as there is
// no HyprMX server to reach; no offer is ever shown, so activity results carry nothing to handle.
package com.hyprmx.android.sdk;

import android.app.Activity;
import android.content.Intent;

import com.hyprmx.android.sdk.api.data.Offer;

public class HyprMXHelper {

    private static HyprMXHelper sInstance;

    public static synchronized HyprMXHelper getInstance(Activity activity, String appId, String distributorId, String userId, boolean useCustomDialogs) {
        if (sInstance == null) {
            sInstance = new HyprMXHelper();
        }
        return sInstance;
    }

    public boolean isInitialized() {
        return true;
    }

    public static void processActivityResult(Activity activity, int requestCode, int resultCode, Intent intent, HyprMXListener listener) {
    }

    public interface HyprMXListener {

        void onOfferCompleted(Offer offer);

        void onOfferCancelled(Offer offer);

        void onNoContentAvailable();

        void onUserOptedOut();
    }
}
