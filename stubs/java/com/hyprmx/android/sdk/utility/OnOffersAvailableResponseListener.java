// Stand-in for HyprMX's OnOffersAvailableResponseListener (com.hyprmx.android.sdk.utility): the
// answer of HyprMXPresentation.prepare.
package com.hyprmx.android.sdk.utility;

import com.hyprmx.android.sdk.api.data.OffersAvailableResponse;

public interface OnOffersAvailableResponseListener {

    void onOffersAvailable(OffersAvailableResponse response);

    void onNoOffersAvailable(OffersAvailableResponse response);
}
