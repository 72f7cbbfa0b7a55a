// Stand-in for Facebook Audience Network's NativeAdView (com.facebook.ads): renders an ad as an
// empty view, the stand-in ads having no content.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static View render(Context context, NativeAd nativeAd, Type type) {
        return new NativeAdView(context);
    }

    public enum Type {
        HEIGHT_100
    }
}
