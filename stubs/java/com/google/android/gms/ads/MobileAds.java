// Stand-in for Google Mobile Ads' MobileAds (play-services-ads): nothing to initialise, the
// stand-in ads never reach an ad server.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
    }
}
