/*
 * Runs when the device finishes booting and restores timed work for a signed-in user. It resets
 * every schedule, and it sets an alarm to free the DID only when a DID number is stored and test
 * forwarding is off.
 */
package com.renvenor.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.roaming.RoamingUtils;
import com.renvenor.app.roamingscheduling.SchedulingUtils;

public class DeviceBootReceiver extends BroadcastReceiver {

	private static final String TAG = "DeviceBootReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.logDebug(5, TAG, "On Receive");
		String action = intent.getAction();
		if (action.equals("android.intent.action.BOOT_COMPLETED")) {
			try {
				// A null user id means nobody is signed in, so nothing is rescheduled. Any
				// exception from the restore steps is caught and logged, so the receiver returns
				// normally.
				if (AppSharedPreferences.getUserId(context) != null) {
					SchedulingUtils.setAllSchedules(context);
					if (AppSharedPreferences.getDIDNumber(context) != null && !AppSharedPreferences.getTestForwardingStatus(context)) {
						RoamingUtils.setAlarmToFreeDID(context);
					}
				}
			} catch (Exception e) {
				Logger.logStackTrace(5, TAG, e);
			}
		}
	}

}
