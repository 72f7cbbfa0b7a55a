/*
 * Drives call forwarding for roaming through the phone dialer and the contacts provider.
 * callForward saves the forwarding number as a contact under the activation name and dials it.
 * callUnforward removes that contact and dials a fixed code, and call dials any given code. Each
 * of these three registers a fresh PhoneCallListener first, so the app's launch activity reopens
 * once the call ends. The other static helpers record and broadcast the forwarding verification
 * result, schedule a one-time alarm for FreeingDIDBroadcastReceiver, and read the SIM operator
 * code.
 */
package com.renvenor.app.roaming;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.Logger;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

public class RoamingUtils {

	/**
	 * Public priority codes, 0 and 1, of the kind SendRoamingPriority posts in its "priority"
	 * field.
	 */
	public static final int PRIORTY_ON_VOIP = 0;
	public static final int PRIORTY_ON_GSM = 1;

	private static final String TAG = "RoamingUtils";

	private static final String DISPLAY_NAME_USSD_NUMBER = "Orvelo Activation";
	/**
	 * Minutes from scheduling until the free-DID alarm fires.
	 */
	private static final int MAX_TIME_FREE_ROAMING = 17;

	/**
	 * Saves contact as a phone contact under the activation display name and then dials it. A null
	 * or empty number does nothing at all. If saving the contact fails, the error is logged and
	 * the call is still placed. The listener is registered before dialing so that it sees the
	 * OFFHOOK state of this call.
	 */
	public static void callForward(Context context, String contact) {
		Logger.logDebug(5, TAG, "callForward");
		if (contact != null && !contact.equalsIgnoreCase("")) {
			Logger.logDebug(5, TAG,
                    "Contact number:" + contact);
            try {
				// addContact first deletes any contact already under this name, so repeated
				// forwards leave one activation entry.
				RoamingUtils.addContact(context, context.getString(R.string.ajuraActivation), contact);
            } catch (Exception e) {
				Logger.logStackTrace(5, TAG, e);
			}
            PhoneCallListener phoneListener = new PhoneCallListener(context);
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			telephonyManager.listen(phoneListener,
					PhoneStateListener.LISTEN_CALL_STATE);
            String ussdNumber = contact;
            Intent callIntent = new Intent(Intent.ACTION_CALL);
			// Uri.fromParts encodes the number as the scheme-specific part, so a code containing #
			// is not cut short as a URI fragment.
			callIntent.setData(Uri.fromParts("tel", ussdNumber, "#"));
			try {
				context.startActivity(callIntent);
			} catch (Exception e) {
				Logger.logStackTrace(5, TAG, e);
			}

		}
	}

	/**
	 * Deletes the activation contact and dials the fixed code "#21#", using the same relaunch
	 * listener as callForward. Each step catches its own exception, so a failed contact deletion
	 * still lets the call go out. If building the intent fails, callIntent stays null and the
	 * resulting startActivity failure is only logged.
	 */
	public static void callUnforward(Context context) {
		try
        {
			RoamingUtils.deleteContact(context);
		} catch (Exception e) {
			Logger.logStackTrace(5, TAG, e);
		}
		Intent callIntent = null;
		try {
			PhoneCallListener phoneListener = new PhoneCallListener(context);
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			telephonyManager.listen(phoneListener,
					PhoneStateListener.LISTEN_CALL_STATE);

			callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.fromParts("tel", "#21#", "#"));
	    } catch (Exception e) {
		Logger.logStackTrace(4, TAG, e);
        }
   try {
       context.startActivity(callIntent);
   } catch (Exception e) {
       Logger.logStackTrace(5, TAG, e);

   }
  }

	/**
	 * Dials an arbitrary code or number with no contact bookkeeping. A failure to start the dialer
	 * is logged and swallowed.
	 */
	public static void call(Context context, String ussd) {
		PhoneCallListener phoneListener=new PhoneCallListener(context);
        TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(phoneListener,
				PhoneStateListener.LISTEN_CALL_STATE);

		Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.fromParts("tel", ussd, "#"));
		try {
			context.startActivity(callIntent);
		} catch (Exception e) {
			Logger.logStackTrace(5, TAG, e);
		}
	}

	/**
	 * Replaces every contact named displayName with one new local contact. That contact holds the
	 * name, the number as a home phone, and a photo when the app icon drawable loads. The inserts
	 * go out in one applyBatch call so the data rows can refer to the raw contact's new ID. A
	 * failure there is logged and the method returns.
	 */
	public static void addContact(Context context, String displayName,
			String number) {
		Logger.logDebug(5, TAG, "adding contact");
		Logger.logDebug(5, TAG, "displayName:" + displayName);
		ContentResolver cr = context.getContentResolver();
        ArrayList<ContentProviderOperation> op_batch = new ArrayList<ContentProviderOperation>();

        // The deletion pass runs before the insert so callForward does not pile up duplicate
        // activation contacts. A delete that throws only skips that one contact.
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                new String[] { ContactsContract.Contacts.LOOKUP_KEY },
				ContactsContract.Contacts.DISPLAY_NAME + "=?", new String[] { displayName }, null);
		if (cur != null) {
			Logger.logDebug(5, TAG, "count:" + cur.getCount());
			while (cur.moveToNext()) {
				String lookupKey;
				Uri uri;
				try {
					lookupKey = cur.getString(cur
							.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
					uri = Uri.withAppendedPath(
							ContactsContract.Contacts.CONTENT_LOOKUP_URI,
							lookupKey);
					Logger.logDebug(5, TAG, "The uri is " + uri.toString());
					cr.delete(uri, null, null);
				} catch (Exception e) {
					Log.e(TAG, "Exception", e);
				}
			}
			cur.close();
		} else {
			Logger.logDebug(5, number, "cur null");
		}
		Logger.logInfo(5, TAG, "adding raw contact");
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newInsert(ContactsContract.RawContacts.CONTENT_URI);
		// A null account type and name make a local device contact that is not tied to any sync
		// account.
		builder.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null);
		builder.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null);
		op_batch.add(builder.build());

		builder = ContentProviderOperation
				.newInsert(ContactsContract.Data.CONTENT_URI);
		// Back reference 0 fills RAW_CONTACT_ID with the ID produced by the first operation in the
		// batch, the raw contact insert. The phone and photo rows use the same index.
		builder.withValueBackReference(
				ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
				0);
		builder.withValue(ContactsContract.Data.MIMETYPE,
				ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
		builder.withValue(
				ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
				displayName);
		op_batch.add(builder.build());

		builder = ContentProviderOperation
				.newInsert(ContactsContract.Data.CONTENT_URI);
		builder.withValueBackReference(
				ContactsContract.Data.RAW_CONTACT_ID, 0);
		builder.withValue(ContactsContract.Data.MIMETYPE,
				ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
		builder.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,
				number);
		builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
				ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
		op_batch.add(builder.build());

		// The photo row is best effort. If the drawable can't be read or compressed, the exception
		// is printed and the contact is saved without a picture.
		try {
			Uri uri = Uri
					.parse("android.resource://"
							+ AppUtils.getMainPackageName(context)
							+ "/drawable/ic_app_user");
			Bitmap bitmap = MediaStore.Images.Media.getBitmap(
					context.getContentResolver(), uri);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// Compresses to JPEG at quality 100, the highest, into an in-memory byte array that
			// becomes the PHOTO blob.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			builder = ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI);
			builder.withValueBackReference(
					ContactsContract.CommonDataKinds.Photo.RAW_CONTACT_ID,
					0);
			builder.withValue(ContactsContract.Data.MIMETYPE,
					ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
			builder.withValue(
					ContactsContract.CommonDataKinds.Photo.PHOTO,
					stream.toByteArray());
			op_batch.add(builder.build());

		} catch (Exception e) {
			e.printStackTrace();
		}

		ContentProviderResult[] r;
		try {
			r = cr.applyBatch(ContactsContract.AUTHORITY, op_batch);
			// r[0] is the result of the raw contact insert, the first operation in the batch.
			if (r != null && r[0] != null) {
				Logger.logDebug(5, TAG,
                        "Inserted contact uri:"
						+ r[0].uri.getPath().substring(14));
			}
		} catch (Exception e) {
			Logger.logDebug(5, TAG,
                    "Exception:" + e.getMessage());
            e.printStackTrace();
		}
	}

	/**
	 * Private counterpart of the deletion pass in addContact, keyed to the activation name
	 * resource instead of a parameter; callUnforward is its only caller.
	 */
	private static void deleteContact(Context context) {
		Logger.logDebug(5, TAG, "deleting contact");
		ContentResolver cr = context.getContentResolver();
		// Removes every contact under the activation name callForward stores, deleting each
		// through its lookup URI. Finding none is only logged.
		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
				new String[] { ContactsContract.Contacts.LOOKUP_KEY },
				ContactsContract.Contacts.DISPLAY_NAME + "=?",
				new String[] { context.getString(R.string.ajuraActivation) }, null);
		if (cur != null) {
			Logger.logDebug(5, TAG, "count:" + cur.getCount());
			while (cur.moveToNext()) {
				String lookupKey;
				Uri uri;
				try {
					lookupKey = cur.getString(cur
							.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
					uri = Uri.withAppendedPath(
							ContactsContract.Contacts.CONTENT_LOOKUP_URI,
							lookupKey);
					System.out.println("The uri is " + uri.toString());
					cr.delete(uri, null, null);
				} catch (Exception e) {
					Log.e(TAG, "Exception", e);
				}
			}
			cur.close();
		} else {
			Logger.logDebug(5, TAG,
					"No contact available for Display Name" 
                            + DISPLAY_NAME_USSD_NUMBER);
		}

	}

	/**
	 * Records a forwarding verification result and notifies listeners, but only while a DID number
	 * is stored; with no DID nothing is saved or sent. The saved status only moves from false to
	 * true here. Once it is true, later calls leave it alone even when status is false, until
	 * UnsubscribeRoaming.unsubscribeFromLocal resets it.
	 */
	public static void notifyCallForwardingVerificationStatus(Context context,
			boolean status) {
		Logger.logDebug(5, TAG,
                "notifyCallForwardingVerificationStatus:" + status);
		String did = AppSharedPreferences.getDIDNumber(context);
		if (did != null) {
			if (!AppSharedPreferences.getTestForwardingStatus(context)) {
				AppSharedPreferences.saveTestForwardingStatus(context, status);
			}
            // Both broadcasts go out whether or not the status was written, so receivers must read
            // the stored value rather than assume it changed.
            Intent intent = new Intent("com.renvenor.app.ROAMINGSTATUSCHANGE");
            context.sendBroadcast(intent);
			intent = new Intent("com.renvenor.app.ACTION_CALL_FORWARDING_VERIFICATION");
			context.sendBroadcast(intent);
		}
	}

	/**
	 * Reopens the app after a call placed by this class ends. The flag makes IDLE count only after
	 * an OFFHOOK, so the IDLE state reported when listening starts does not trigger a relaunch.
	 */
	private static class PhoneCallListener extends PhoneStateListener {
		private boolean isPhoneCalling = false;
        Context context;
        public PhoneCallListener(Context context) {
			this.context = context;
		}

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {

			if (TelephonyManager.CALL_STATE_OFFHOOK == state) {
				// wait for phone to go offhook (probably set a boolean flag) so 
                // you know your app initiated the call.
				isPhoneCalling = true;
			}

			if (state == TelephonyManager.CALL_STATE_IDLE) {
				// when this state occurs, and your flag is set, restart your app
                if (isPhoneCalling) {
					// getLaunchIntentForPackage targets this app's launcher activity.
					// FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing instance
					// of it.
					Intent i = context.getPackageManager()
							.getLaunchIntentForPackage(context.getPackageName());
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(i);
                    // The listener then removes itself, so later calls don't relaunch the app.
                    isPhoneCalling = false;
                    TelephonyManager telephonyManager = (TelephonyManager) context
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
                }
			}
		}
	}

	/**
	 * Schedules one RTC_WAKEUP broadcast to FreeingDIDBroadcastReceiver, unless one is already
	 * pending. The check relies on FLAG_NO_CREATE returning null when no PendingIntent with
	 * request code 0 and a matching intent exists. A second call before then therefore keeps the
	 * original time rather than pushing it back.
	 */
	public static void setAlarmToFreeDID(Context context) {
		Intent myIntent = new Intent(context, FreeingDIDBroadcastReceiver.class);
		boolean alarmUp = (PendingIntent.getBroadcast(context, 0, myIntent,
				PendingIntent.FLAG_NO_CREATE) != null);

		if (alarmUp) {
			Logger.logDebug(4, TAG,
					"Alarm  Manager already set to free did:");
		} else {
			Logger.logDebug(4, TAG, "setting alarm manager");
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
					0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			calendar.add(Calendar.MINUTE, 1);
			AlarmManager alarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			// Called at 10:00, the alarm is due at 10:17, since 1000 * 60 * 17 = 1,020,000 ms
			// later.
			alarmManager.set(AlarmManager.RTC_WAKEUP,
					System.currentTimeMillis() + 1000 * 60 * MAX_TIME_FREE_ROAMING,
					pendingIntent);
		}
	}

	public static String getOperatorCode(Context context) {
		TelephonyManager telephonyManager = ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE));
		// Get the operator code of the active SIM (MCC + MNC)
		String operatorCode = telephonyManager.getSimOperator();
		return operatorCode;

	}
}
