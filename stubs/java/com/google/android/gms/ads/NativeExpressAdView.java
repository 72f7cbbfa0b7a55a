// Stand-in for Google Mobile Ads' NativeExpressAdView (play-services-ads): shows nothing, every
// load reports no fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

public final class NativeExpressAdView extends BaseAdView {

    public NativeExpressAdView(Context context) {
        super(context);
    }

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void destroy() {
        setAdListener(null);
    }

    public void pause() {
    }

    public void resume() {
    }
}
