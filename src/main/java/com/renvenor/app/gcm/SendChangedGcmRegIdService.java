/*
 * Handles a changed GCM registration id delivered in the start intent's registration_id extra:
 * when a user id is saved, it caches the id with the current app version and sends both to the
 * server.
 */
package com.renvenor.app.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.Logger;

public class SendChangedGcmRegIdService extends Service {

	public static final String TAG = "SendChangedGcmRegIdService";

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			String userId = AppSharedPreferences.getUserId(this);
			String regId = intent.getStringExtra("registration_id");
			Logger.logDebug(5, TAG, "regId:" + regId);
			// Both a saved user id and the extra are required; otherwise nothing is stored or
			// sent.
			if (userId != null && regId != null) {
				Logger.logDebug(5, TAG,
						"Registered,sending GCM Registration Id to server:");
				GetRegistrationId.storeRegistrationId(this, regId);
				new GCMRegistrationHTTPRequest(this).update(userId, regId);
			} else {
				Logger.logDebug(5, TAG,
						"Not resigered or GCM reg Id null,so not sending GCM Registration Id to server:");
			}
		} catch (Exception e) {
			Logger.logStackTrace(5, TAG, e);
		}
		// START_NOT_STICKY means the system does not recreate the service with this intent after
		// killing it.
		return START_NOT_STICKY;
	}

}
