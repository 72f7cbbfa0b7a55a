// Stand-in for StartApp SDK's AdEventListener (com.startapp.android.publish.adsCommon.adListeners):
// the answer of an ad load.
package com.startapp.android.publish.adsCommon.adListeners;

import com.startapp.android.publish.adsCommon.Ad;

public interface AdEventListener {

    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad);
}
