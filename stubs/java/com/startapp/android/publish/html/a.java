// Stand-in for StartApp SDK's internal HTML ad loader (com.startapp.android.publish.html.a): the
// list ad loader's request and no-fill answer (com.startapp.android.publish.a.a), with no ad to
// hand on; a(boolean) is the HTML step after the answer, with no HTML to prepare here. The last
// constructor flag is not used by the stand-in.
package com.startapp.android.publish.html;

import android.content.Context;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;
import com.startapp.android.publish.common.model.AdPreferences;
import com.startapp.android.publish.common.model.SodaPreferences;

public abstract class a extends com.startapp.android.publish.a.a {

    public a(Context context, Ad ad, AdPreferences adPreferences, SodaPreferences sodaPreferences,
            AdEventListener adEventListener, AdPreferences.Placement placement, boolean flag) {
        super(context, ad, adPreferences, sodaPreferences, adEventListener, placement);
    }

    @Override
    protected void a(Ad ad) {
    }

    protected void a(boolean success) {
    }
}
