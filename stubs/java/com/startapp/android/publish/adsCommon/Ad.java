// Stand-in for StartApp SDK's Ad (com.startapp.android.publish.adsCommon): an ad that loads
// through its own loader and reports to an AdEventListener.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;
import com.startapp.android.publish.common.model.AdPreferences;

public abstract class Ad {

    protected final Context context;

    public Ad(Context context) {
        this.context = context;
    }

    public abstract void load(AdPreferences adPreferences, AdEventListener adEventListener);
}
