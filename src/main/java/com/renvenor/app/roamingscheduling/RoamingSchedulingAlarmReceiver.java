/*
 * Handles an alarm broadcast by logging it and starting SchedulingAlarmService. No extras from the
 * received intent are forwarded to the service.
 */
package com.renvenor.app.roamingscheduling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renvenor.app.Utility.Logger;

public class RoamingSchedulingAlarmReceiver extends BroadcastReceiver {
	String logTag = "RoamingSchedulingAlarmReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.logDebug(5, logTag, "Alarm Broadcast Receiver Called...");
		Intent serviceIntent = new Intent(context, SchedulingAlarmService.class);
		context.startService(serviceIntent);
	}
}
