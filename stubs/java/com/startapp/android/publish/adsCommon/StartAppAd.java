// Stand-in for StartApp SDK's StartAppAd (com.startapp.android.publish.adsCommon): there is no ad
// for the splash, so no splash is shown.
package com.startapp.android.publish.adsCommon;

import android.app.Activity;
import android.os.Bundle;

import com.startapp.android.publish.ads.splash.SplashConfig;

public class StartAppAd {

    public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig splashConfig) {
    }
}
