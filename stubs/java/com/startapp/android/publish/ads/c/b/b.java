// Stand-in for StartApp SDK's in-app 3D-list offer wall ad (com.startapp.android.publish.ads.c.b.b):
// loads through its loader a, which answers no fill, so it holds no ads; a() is the key of its
// list renderer, b() its ads.
package com.startapp.android.publish.ads.c.b;

import android.content.Context;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;
import com.startapp.android.publish.common.model.AdDetails;
import com.startapp.android.publish.common.model.AdPreferences;
import com.startapp.android.publish.common.model.SodaPreferences;

import java.util.List;
import java.util.UUID;

public class b extends Ad {

    private final String listKey = UUID.randomUUID().toString();

    public b(Context context) {
        super(context);
    }

    @Override
    public void load(AdPreferences adPreferences, AdEventListener adEventListener) {
        new a(context, this, adPreferences, new SodaPreferences(), adEventListener).c();
    }

    public String a() {
        return listKey;
    }

    public List<AdDetails> b() {
        return null;
    }
}
