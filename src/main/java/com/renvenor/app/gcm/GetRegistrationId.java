/*
 * Obtains a Google Cloud Messaging registration id for this app and reports it to the server. The
 * constructor first checks Google Play Services. It then reads the cached id through
 * getRegistrationId, which returns it only when it was stored under the current app version code.
 * An empty result starts registerInBackground, which registers with the sender id off the main
 * thread and saves the id and version through storeRegistrationId. onRegistered then posts the id
 * with the saved user id through GCMRegistrationHTTPRequest. SendChangedGcmRegIdService uses the
 * same static store method and preferences file.
 */
package com.renvenor.app.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.renvenor.app.Constant;
import com.renvenor.app.MainActivity;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.Logger;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class GetRegistrationId {

	Activity activity;
	Context appContext;

	String regId;
	AtomicInteger messageCounter = new AtomicInteger();
	GoogleCloudMessaging gcmClient;
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	public static final String EXTRA_MESSAGE = "message";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	private static final String TAG = "GetRegistrationId";

	public static final String PROPERTY_REG_ID = "registration_id";

	public GetRegistrationId(Activity activity) {

		this.activity = activity;
		this.appContext = activity.getApplicationContext();

		// Nothing below runs unless Play Services is usable; on failure checkPlayServices has
		// already shown a dialog or finished the activity.
		if (checkPlayServices()) {
			gcmClient = GoogleCloudMessaging.getInstance(activity);
			regId = GetRegistrationId.getRegistrationId(appContext);
			Log.d("regId------>", regId);
			// An empty id means none is cached or the cached one belongs to another app version,
			// so a fresh registration is started.
			if (regId.length() == 0) {
				registerInBackground();
			}

		} else {
			if (regId != null) {
				Log.e("regid", regId);
			}
			Log.i(TAG, "No valid Google Play Services APK found.");

		}
	}

	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(appContext);
		// A recoverable error shows the Play Services dialog with the resolution request code; any
		// other error closes the activity. Both paths return false.
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i(TAG, "This device is not supported.");
				activity.finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * Gets the current registration ID for application on GCM service, if there
	 * is one.
	 * 
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID or the app version changed.
	 */

	public static String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGcmPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.length() == 0) {
			Log.i(TAG, "Registration not found.");
			return "";
		}

		// With Integer.MIN_VALUE as the version default, an id stored without a version counts as
		// stale. Example: an id saved at version 3 while the app is now at 4 yields an empty
		// string, so the caller registers again.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
				Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Log.i(TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * Stores the registration ID and the app versionCode in the application's
	 * shared preferences.
	 */
	public void registerInBackground() {
		// register is a blocking network call, so it runs in doInBackground; onPostExecute then
		// hands the message to onRegistered on the main thread.
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					// gcmClient is set by the constructor only when Play Services was available,
					// so it is created here if missing.
					if (gcmClient == null) {
						gcmClient = GoogleCloudMessaging
								.getInstance(appContext);
					}
					// On IOException nothing is stored and regId is not reassigned; the error text
					// becomes the message instead.
					regId = gcmClient.register(Constant.GCM_SENDER_ID);
					msg = "Device registered, registration ID=" + regId;
					storeRegistrationId(appContext, regId);

				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				onRegistered(msg);
			}

		}.execute(null, null, null);

	}

	protected void onRegistered(String msg) {
		Logger.logDebug(5, TAG, "Registration Id:" + msg);
		String userId = AppSharedPreferences.getUserId(appContext);
		// The id is uploaded only when a user id is saved and registration produced a non-empty
		// id; msg itself is only logged.
		if (userId != null && regId.length() != 0) {
			Logger.logDebug(5, TAG,
					"Registered,sending GCM Registration Id to server:");
			new GCMRegistrationHTTPRequest(appContext).update(userId, regId);
		} else {
			Logger.logDebug(5, TAG,
					"Not resigered,so not sending GCM Registration Id to server:");
		}
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * @return Application's {@code SharedPreferences}.
	 */
	private static SharedPreferences getGcmPreferences(Context context) {
		// The file name comes from MainActivity's simple name, so renaming that class would leave
		// the cached id in a file no longer read.
		return context.getSharedPreferences(MainActivity.class.getSimpleName(),
				Context.MODE_PRIVATE);
	}

	public static void storeRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = getGcmPreferences(context);
		int appVersion = getAppVersion(context);
		Log.i(TAG, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		// commit writes synchronously before returning, so the id and version are saved before any
		// upload starts.
		editor.commit();
	}

}
