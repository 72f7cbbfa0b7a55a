// Stand-in for StartApp SDK's SplashConfig (com.startapp.android.publish.ads.splash): the splash
// settings, unused as the stand-in shows no splash.
package com.startapp.android.publish.ads.splash;

public class SplashConfig {

    public SplashConfig setTheme(Theme theme) {
        return this;
    }

    public SplashConfig setAppName(String appName) {
        return this;
    }

    public SplashConfig setLogo(int logoResId) {
        return this;
    }

    public SplashConfig setOrientation(Orientation orientation) {
        return this;
    }

    public enum Theme {
        OCEAN
    }

    public enum Orientation {
        PORTRAIT
    }
}
