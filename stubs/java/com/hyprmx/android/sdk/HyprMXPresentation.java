// Stand-in for HyprMX's HyprMXPresentation (com.hyprmx.android.sdk): prepare answers with no offers
// available, so no offer can be shown and show has nothing to present.
package com.hyprmx.android.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.hyprmx.android.sdk.api.data.OffersAvailableResponse;
import com.hyprmx.android.sdk.utility.OnOffersAvailableResponseListener;

public class HyprMXPresentation {

    public void prepare(final OnOffersAvailableResponseListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onNoOffersAvailable(new OffersAvailableResponse());
            }
        });
    }

    public void canShowAd(final HyprMXOfferHolder.OnCanShowAdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onCanShowAd(false);
            }
        });
    }

    public void show(Activity activity) {
    }
}
