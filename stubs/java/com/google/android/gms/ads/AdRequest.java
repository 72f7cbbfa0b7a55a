// Stand-in for Google Mobile Ads' AdRequest (play-services-ads): a request carries nothing,
// as the stand-in ad views never reach an ad server.
package com.google.android.gms.ads;

public final class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
