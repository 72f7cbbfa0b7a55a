package com.startapp.android.publish.ads.c.b;

import android.content.Context;

import com.startapp.android.publish.ads.list3d.e;
import com.startapp.android.publish.ads.list3d.f;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;
import com.startapp.android.publish.adsCommon.b_2;
import com.startapp.android.publish.common.model.AdDetails;
import com.startapp.android.publish.common.model.AdPreferences;
import com.startapp.android.publish.common.model.GetAdRequest;
import com.startapp.android.publish.common.model.SodaPreferences;

import java.util.List;

/**
 * Handles the inApp offerwall advertisement shown in the 3D list.
 *
 * @see com.startapp.android.publish.a.a
 */
public class a extends com.startapp.android.publish.a.a {
	
	/**
	 * @see com.startapp.android.publish.a.a 
	 */
	public a(Context context, b parentAd, AdPreferences adPreferences,
			SodaPreferences sodaPreferences, AdEventListener adEventListener) {
		super(context, parentAd, adPreferences, sodaPreferences, adEventListener, AdPreferences.Placement.INAPP_OFFER_WALL);
	}
	
	@Override
    protected void a(Ad ad) {
		// Throws ClassCastException if the ad given is not this package's b.
		b offerWallAd = (b) ad;
		List<AdDetails> ads = offerWallAd.b();
		// The renderer is looked up by the key returned from offerWallAd.a().
		e list3dRender = f.a().a(offerWallAd.a());
		// Runs before any ad is added, even when the ad list is null or empty.
		list3dRender.a();
		// A null list leaves the renderer without any ads.
		if (ads != null){
			for (AdDetails details : ads) {
				list3dRender.a(details);
			}
		}
    }
	
	/**
	 * Builds the advertisement request with the number of ads taken from b_2.
	 * @see com.startapp.android.publish.adsCommon.b_2#g()
	 * @see com.startapp.android.publish.common.model.GetAdRequest
	 * @return the built ad request, or null if none was built.
	 */
	@Override
    protected GetAdRequest b() {
    	GetAdRequest request = super.b();
    	// A null request is passed through, so the ad count from b_2 is set only on a built
    	// request.
    	if(request == null){
    		return null;
    	}
    	request.setAdsNumber(b_2.a().g());
    	
    	return request;
    }
}
