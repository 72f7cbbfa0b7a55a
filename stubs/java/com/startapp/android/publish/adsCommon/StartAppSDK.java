// Stand-in for StartApp SDK's StartAppSDK (com.startapp.android.publish.adsCommon): nothing to
// initialise, the stand-in ads never reach an ad server.
package com.startapp.android.publish.adsCommon;

import android.app.Activity;

public class StartAppSDK {

    public static void init(Activity activity, String appId, boolean returnAdsEnabled) {
    }
}
