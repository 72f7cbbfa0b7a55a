// Stand-in for StartApp SDK's in-app HTML offer wall ad (com.startapp.android.publish.ads.c.a.b):
// loads through its loader a, which answers no fill.
package com.startapp.android.publish.ads.c.a;

import android.content.Context;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;
import com.startapp.android.publish.common.model.AdPreferences;
import com.startapp.android.publish.common.model.SodaPreferences;

public class b extends Ad {

    public b(Context context) {
        super(context);
    }

    @Override
    public void load(AdPreferences adPreferences, AdEventListener adEventListener) {
        new a(context, this, adPreferences, new SodaPreferences(), adEventListener).c();
    }
}
