package com.startapp.android.publish.ads.c.a;

import android.content.Context;

import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;
import com.startapp.android.publish.adsCommon.b_2;
import com.startapp.android.publish.common.model.AdPreferences;
import com.startapp.android.publish.common.model.GetAdRequest;
import com.startapp.android.publish.common.model.SodaPreferences;

/**
 * Handles the inApp offerwall with HTML.
 *
 * @see com.startapp.android.publish.html.a 
 */
public class a extends com.startapp.android.publish.html.a {
	
	/**
	 * @see com.startapp.android.publish.html.a 
	 */
	public a(Context context, b parentAd, AdPreferences adPreferences,
			SodaPreferences sodaPreferences, AdEventListener adEventListener) {
		// Fixes the placement to INAPP_OFFER_WALL instead of taking it from the caller.
		super(context, parentAd, adPreferences, sodaPreferences, adEventListener, AdPreferences.Placement.INAPP_OFFER_WALL, true);
	}
	
	/**
	 * Passes the load result to the base class and then to the boolean variant.
	 * @see com.startapp.android.publish.html.a
	 * @param response
	 */
	@Override
	protected void a(Boolean response){
		super.a(response);
		// The base class handles the result first; a null response then throws
		// NullPointerException on unboxing.
		a(response.booleanValue());
	}
	
    @Override
    protected GetAdRequest b() {
    	GetAdRequest request = super.b();
    	// A null request from the base class is passed through, so the ad count is set only on a
    	// built request.
    	if(request == null){
    		return null;
    	}
    	request.setAdsNumber(b_2.a().g());
    	
    	return request;
    }
}
