// Stand-in for HyprMX's HyprMXOfferHolder (com.hyprmx.android.sdk): holds the answer to whether an
// offer can be shown.
package com.hyprmx.android.sdk;

public class HyprMXOfferHolder {

    public interface OnCanShowAdListener {

        void onCanShowAd(boolean canShowAd);
    }
}
