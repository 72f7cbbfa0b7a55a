/*
 * Buddy subclass that keeps its config so MyApp can save it; presence changes are only logged.
 */
package com.renvenor.app.dialer.myapp;

import android.content.Context;

import com.renvenor.app.Utility.Logger;

import org.pjsip.pjsua2.Buddy;
import org.pjsip.pjsua2.BuddyConfig;

/**
 * Class to manage buddies
 */
public class MyBuddy extends Buddy {
	Context context;
	/**
	 * Read by MyApp.buildAccConfigs when the account settings are saved.
	 */
	public BuddyConfig cfg;
	private static final String Tag = "MyBuddy";

	
	public MyBuddy(Context context, BuddyConfig config) {
		super();
		cfg = config;
		this.context = context;
	}
	
	/**
	 * Notify application about buddy's presence state.
	 */
	@Override
	public void onBuddyState () {
		Logger.logDebug(5,Tag,"notify Buddy state");
	}
	
}
