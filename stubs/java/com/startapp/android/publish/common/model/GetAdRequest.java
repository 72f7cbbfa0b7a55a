// Stand-in for StartApp SDK's GetAdRequest (com.startapp.android.publish.common.model): the request
// an ad loader builds; the stand-in never sends it.
package com.startapp.android.publish.common.model;

public class GetAdRequest {

    private int adsNumber;

    public void setAdsNumber(int adsNumber) {
        this.adsNumber = adsNumber;
    }

    public int getAdsNumber() {
        return adsNumber;
    }
}
