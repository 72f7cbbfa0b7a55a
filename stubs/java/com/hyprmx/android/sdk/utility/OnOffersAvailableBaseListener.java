// Stand-in for HyprMX's OnOffersAvailableBaseListener (com.hyprmx.android.sdk.utility).
package com.hyprmx.android.sdk.utility;

public interface OnOffersAvailableBaseListener {

    void onError(int code, Exception exception);
}
