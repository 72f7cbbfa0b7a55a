// Stand-in for StartApp SDK's internal HTML ad loader (com.startapp.android.publish.html.a): c()
// builds the request with b() and, there being no ad server, answers a(Boolean) with no fill,
// which reports to the AdEventListener; a(boolean) is the HTML step after the answer, with no
// HTML to prepare here. The last constructor flag is not used by the stand-in.
package com.startapp.android.publish.html;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;
import com.startapp.android.publish.common.model.AdPreferences;
import com.startapp.android.publish.common.model.GetAdRequest;
import com.startapp.android.publish.common.model.SodaPreferences;

public abstract class a {

    protected final Ad ad;
    protected final AdEventListener adEventListener;

    public a(Context context, Ad ad, AdPreferences adPreferences, SodaPreferences sodaPreferences,
            AdEventListener adEventListener, AdPreferences.Placement placement, boolean flag) {
        this.ad = ad;
        this.adEventListener = adEventListener;
    }

    public void c() {
        b();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                a(Boolean.FALSE);
            }
        });
    }

    protected GetAdRequest b() {
        return new GetAdRequest();
    }

    protected void a(Boolean response) {
        if (Boolean.TRUE.equals(response)) {
            adEventListener.onReceiveAd(ad);
        } else {
            adEventListener.onFailedToReceiveAd(ad);
        }
    }

    protected void a(boolean success) {
    }
}
