/*
 * Keeps the app's small persistent values in Android SharedPreferences, spread over five named
 * files: registration, roaming, currency, sync and settings. Every method is static and takes a
 * Context. Getters open the named file on each call and return a fixed default when the key is
 * absent: null, 0 or false, and true for the notification and Celsius flags. Savers open an
 * editor, put one or more values and commit synchronously. Some keys have more than one writer, so
 * the last write wins: saveProfileInfo and saveRegistrationInfo both write the display name, email
 * and birthdate, and saveRegistrationInfo and saveServerInfo both write the server value.
 */
package com.renvenor.app.Utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvenor.app.myprofile.ProfileModel;
import com.renvenor.app.myprofile.User;
import com.renvenor.app.settings.NotificationModel;
import com.renvenor.app.subscription.SwitchDetail;
import com.renvenor.app.versionupdates.NewVersion;

/**
 * Holds no instance state. Everything lives in the preference files, so values survive process
 * restarts, and any Context of the app reaches the same file for a given name.
 */
public class AppSharedPreferences {

	/**
	 * Log tag used by the balance and new-version methods.
	 */
	private static final String TAG = "AppSharedPreferences";
	/**
	 * Name of the registration preferences file, which holds most keys in this class: credentials,
	 * server, balance, profile fields, version detail and several flags. Renaming this string, or
	 * any key string below, leaves values already saved on a device under the old name, where no
	 * getter reads them.
	 */
	private static String REGISTRATION_PREFERENCES = "registration_preferences";
	private static String REGISTRATION_STATUS = "registration_status";
	private static String USER_ID = "user_id";
	private static String PASSWORD = "password";
	private static String SERVER = "server";
	private static String DISPLAY_NAME = "user_display_name";
	private static String Email = "user_email";
	private static String USER_OPERATOR = "user_operator";
	/**
	 * Key under which the balance float is stored. saveBalance and saveRegistrationInfo both write
	 * it.
	 */
	private static String BALANCE = "balence";
	private static String COUNTRY_ISO = "countryiso";
	private static String CALL_THROUGH_NUMBER = "Call_through";
	private static String ROAMING_CALL_THROUGH_NUMBER = "Call_through_roaming";
	private static String ROAMING_COST = "roaming_cost";
	private static String GCM_STATUS = "gcm_status";
	private static String SYNCED_PHONE_IDS = "synced_phone_ids";
	private static String BIRTHDATE = "birthdate";
	private static String ROAMING_DIALOG = "roaming_dialog";
	private static String VERSION_NAME = "version_name";
	private static String VERSION_TYPE = "version_type";
	private static String USER_TYPE = "userType";
	private static String UNIQUE_IMEI = "uniqueImei";
	private static String CALLER_ID = "callerID";
	private static String REFERRAL_CODE = "referralCode";
	/**
	 * Name of the roaming preferences file. It holds call priority, the DID and USSD numbers, the
	 * traveling country number, test forwarding status, the verification failure count, roaming
	 * availability and the unsubscribe flag.
	 */
	private static String ROAMING_PREFERENCES = "roaming_preferences";
	private static String ROAMING_AVAILABILITY = "RoamingAvailability";
	private static String CALL_PRIORITY = "call_priority";
	private static String DID_NUMBER = "did_number";
	private static String FORWARDING_STATUS = "forwarding_status";
	private static String USSD_NUMBER = "ussd_number";
	private static String UPDATE_TRAVELING_COUNTRY_NUMBER = "update_traveling_country_number";
	private static String TEST_CALL_FORWARDING_STATUS = "test_call_forwarding_status";
	private static String TEST_DEVICE_VERIFICATION_STATUS = "test_call_forwarding_status";
	private static String VERIFICATION_FAILED_COUNT = "verification_failed_count";
	/**
	 * Name of the currency preferences file, holding code, symbol and rate as three separate
	 * strings.
	 */
	private static String CURRENCY_PREFERENCE = "currency_preferences";
	private static String CURRENCY_CODE = "currency_code";
	private static String CURRENCY_SYMBOL = "currency_symbol";
	private static String CURRENCY_RATE = "currency_rate";
	/**
	 * Name of the sync preferences file. It holds the update-available flags, the renewal message
	 * and the last synced app and OS version strings.
	 */
	private static String SYNC_PREFERENCE = "server_Sync_preferences";
	private static String SYNC_OUTGOING_RATES = "outgoing_rates";
	private static String SYNC_ROAMING_RATES = "roaming_rates";
	private static String SYNC_COUNTRY_LIST = "currency_list";
	private static String SYNC_SWITCH_INFO = "switch_info";
	private static String SYNC_APP_UPDATE = "app_update";
	private static String SYNC_RENEWAL_INFO = "renewal_info";
	private static String SYNC_PROFILE_PIC = "profile_pic";
	private static String SYNC_APP_VERSION = "app_version";
	private static String SYNC_OS_VERSION = "os_version";
	private static String SYNC_SUBSCRIBER_DETAILS = "subscriber_details";
	private static String RENEWAL_MSG = "renewal_message";
	private static String CONTACT_SYNCED_FIRST_TIME = "renewal_messag";
	private static String CONTACT_LIST_REFRESHED_ONCE = "ContactListRefreshedOnce";
	private static String IS_PROFILE_MANDATORY = "profile_manadatory";
	private static String IS_SHOW_OPERATOR = "show_operator";
	private static String ROAMING_DEVICE = "roaming_device";
	private static String IS_UNSUBSCRIBE_ROAMING_CALLED = "is_unsbscibe_roaming_called";
	/**
	 * Name of the settings preferences file, holding notification flags, caller ID, caller ID
	 * status and the language.
	 */
	private static String SETTINGS_PREFERENCE = "settings_preferences";
	private static String NOTIFICATION_GENERAL = "notif_general";
	private static String NOTIFICATION_IMPORTANT = "notif_important";
	private static String NOTIFICATION_SUPPORT = "notif_support";
	private static String CALLER_ID_STATUS = "callerIdStatus";
	
	/**
	 * Key for the authentication token, stored as a string in the registration file.
	 */
	private static final String AUTHENTICATION_TOKEN = "authentication_tocken";
	private static final String LANGUAGE = "language";
	private static final String WEATHER_CITY = "weather_city";
	private static final String SHOW_WEATHER_IN_CELSIUS = "show_weather_in_celcius";
	private static final String ASK_CITY_ONES = "ask_city_ones";
	private static final String GCM_REG_ID_CHANGED = "gcm_reg_id_changed";

	/**
	 * Returns false until saveAskLocationOnes has stored true, so a fresh install reads false.
	 */
	public static boolean getAskLocationOnes(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				REGISTRATION_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(ASK_CITY_ONES, false);
	}

	/**
	 * Returns null until saveAuthenticationTocken stores a token, and again after a null token has
	 * been saved.
	 */
	public static String getAuthenticationTocken(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				REGISTRATION_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getString(AUTHENTICATION_TOKEN, null);
	}

	/**
	 * Returns 0 when nothing has been saved, so a missing balance reads the same as a zero
	 * balance.
	 */
	public static float getBalance(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				REGISTRATION_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getFloat(BALANCE, 0);
	}

	/**
	 * Reads the roaming file. The default of 0 is returned both before any save and for a stored
	 * 0.
	 */
	public static int getCallPriority(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				ROAMING_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getInt(CALL_PRIORITY, 0);
	}

	/**
	 * Call-through number in the registration file. It is separate from the roaming call-through
	 * number and from the DID number kept in the roaming file.
	 */
	public static String getCallThroughDID(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				REGISTRATION_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getString(CALL_THROUGH_NUMBER, null);
	}

	/**
	 * Reads an int from the settings file, with 0 when absent. The values it can hold come from
	 * the callers of saveCallerIdStatus.
	 */
	public static int getCallerIdStatus(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SETTINGS_PREFERENCE, Context.MODE_PRIVATE);
		return sharedPreferences.getInt(CALLER_ID_STATUS, 0);
	}

	/**
	 * Also written by saveRegistrationInfo, but only when that User carries a non-null ISO.
	 */
	public static String getCountryISO(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				REGISTRATION_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getString(COUNTRY_ISO, null);
	}

	/**
	 * The three currency getters read independent keys, so a partially saved currency can return a
	 * code with a null symbol or rate.
	 */
	public static String getCurrencyCode(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				CURRENCY_PREFERENCE, Context.MODE_PRIVATE);
		return sharedPreferences.getString(CURRENCY_CODE, null);
	}

	/**
	 * The rate is kept as a string, and callers parse it themselves; null when it has never been
	 * saved.
	 */
	public static String getCurrencyRate(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				CURRENCY_PREFERENCE, Context.MODE_PRIVATE);
		return sharedPreferences.getString(CURRENCY_RATE, null);
	}

	public static String getCurrencySymbol(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				CURRENCY_PREFERENCE, Context.MODE_PRIVATE);
		return sharedPreferences.getString(CURRENCY_SYMBOL, null);
	}

	/**
	 * Reads the roaming file, not the registration file where the call-through numbers live.
	 */
	public static String getDIDNumber(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				ROAMING_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getString(DID_NUMBER, null);
	}

	/**
	 * Status is a free-form string; null until saveGCMRegistrationStatus has run.
	 */
	public static String getGCMRegistrationStatus(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				REGISTRATION_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getString(GCM_STATUS, null);
	}

	/**
	 * Reads an int under UNIQUE_IMEI, defaulting to 0 when none has been saved.
	 */
	public static int getImei(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				REGISTRATION_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getInt(UNIQUE_IMEI, 0);
	}

	/**
	 * Language is read from the settings file, null when never chosen.
	 */
	public static String getLanguagePreference(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SETTINGS_PREFERENCE, Context.MODE_PRIVATE);
		return sharedPreferences.getString(LANGUAGE, null);
	}

	/**
	 * Returns a NewVersion only when both the name and a non-zero type are stored. For example, a
	 * saved name with type 0 reads back as null, the same as no saved version at all.
	 */
	public static NewVersion getNewVersionDetail(Context context) {
		Logger.logInfo(5, TAG, "getNewVersionDetail");
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				REGISTRATION_PREFERENCES, Context.MODE_PRIVATE);
		String versionName = sharedPreferences.getString(VERSION_NAME, null);
		int versionType = sharedPreferences.getInt(VERSION_TYPE, 0);
		NewVersion result = null;
		if (versionName != null && versionType != 0)
			result = new NewVersion(versionName, versionType);
		return result;
	}

	/**
	 * Each of the three flags defaults to true, so before any save all notification kinds read as
	 * enabled.
	 */
	public static NotificationModel getNotificationStatus(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SETTINGS_PREFERENCE, Context.MODE_PRIVATE);
		boolean general = sharedPreferences.getBoolean(NOTIFICATION_GENERAL,
				true);
		boolean important = sharedPreferences.getBoolean(NOTIFICATION_IMPORTANT,
				true);
		boolean support = sharedPreferences.getBoolean(NOTIFICATION_SUPPORT,
				true);
		return new NotificationModel(general, important, support);

	}

	/**
	 * Returns null only when both display name and email are absent. Operator and birthdate may
	 * still be null inside a returned model. These keys are shared with the registration info, so
	 * saveRegistrationInfo also changes what this returns.
	 */
	public static ProfileModel getProfileInfo(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				REGISTRATION_PREFERENCES, Context.MODE_PRIVATE);
		String name = sharedPreferences.getString(DISPLAY_NAME, null);
		String email = sharedPreferences.getString(Email, null);
		String operator = sharedPreferences.getString(USER_OPERATOR, null);
		String birthdate = sharedPreferences.getString(BIRTHDATE, null);
		ProfileModel profileModel = null;
		if (name != null || email != null) {
			profileModel = new ProfileModel(name, email, operator, birthdate);
		}
		return profileModel;
	}

	public static String getReferralCode(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				REGISTRATION_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getString(REFERRAL_CODE, null);
	}
	
	/**
	 * Always returns a User, even on a fresh install where the user ID, password, server and ISO
	 * are null and the balance is 0.
	 */
	public static User getRegistrationInfo(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				REGISTRATION_PREFERENCES, Context.MODE_PRIVATE);
		String displayName = sharedPreferences.getString(DISPLAY_NAME, null);
		String userId = sharedPreferences.getString(USER_ID, null);
		String password = sharedPreferences.getString(PASSWORD, null);
		String server = sharedPreferences.getString(SERVER, null);
		float balance = sharedPreferences.getFloat(BALANCE, 0);
		String countryISO = sharedPreferences.getString(COUNTRY_ISO, null);
		String email = sharedPreferences.getString(Email, null);
		String dateOfBirth = sharedPreferences.getString(BIRTHDATE, null);
		// Mandatory fields go through the constructor; the optional ones below are applied only
		// when stored, so otherwise the User keeps whatever its own defaults are.
		User userDetail = new User(userId, password, server, balance,
				countryISO);
		if (displayName != null) {
			userDetail.setDisplayName(displayName);
		}
		if (email != null) {
			userDetail.setEmail(email);
		}
		if (dateOfBirth != null) {
			userDetail.setDateOfBirth(dateOfBirth);
		}
		return userDetail;
	}

	/**
	 * False until saveRegistrationStatus stores true.
	 */
	public static boolean getRegistrationStatus(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				REGISTRATION_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(REGISTRATION_STATUS, false);
	}

	/**
	 * Renewal message string from the sync file, null when none was stored.
	 */
	public static String getRenewalMessage(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SYNC_PREFERENCE, Context.MODE_PRIVATE);
		return sharedPreferences.getString(RENEWAL_MSG, null);
	}

	/**
	 * Roaming call-through number, stored in the registration file next to the regular
	 * call-through number.
	 */
	public static String getRoamingCallThroughDID(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				REGISTRATION_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getString(ROAMING_CALL_THROUGH_NUMBER, null);
	}

	/**
	 * The roaming cost is kept as a string, not a number, and is null when absent.
	 */
	public static String getSubscriberRoamingCost(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				REGISTRATION_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getString(ROAMING_COST, null);
	}

	/**
	 * Reads the roaming file with a default of false.
	 */
	public static boolean getTestForwardingStatus(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				ROAMING_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(TEST_CALL_FORWARDING_STATUS, false);
	}

	/**
	 * Traveling country number from the roaming file, null until saveTravelingCountryNumber runs.
	 */
	public static String getTravelingCountryNumber(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				ROAMING_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getString(UPDATE_TRAVELING_COUNTRY_NUMBER,
				null);
	}

	/**
	 * USSD number from the roaming file, null when absent.
	 */
	public static String getUSSDNUmber(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				ROAMING_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getString(USSD_NUMBER, null);
	}

	/**
	 * The caller ID string lives in the settings file, separate from the int caller ID status.
	 */
	public static String getUserCallerID(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SETTINGS_PREFERENCE, Context.MODE_PRIVATE);
		return sharedPreferences.getString(CALLER_ID, null);
	}

	/**
	 * The user ID is written both by saveUserId and by saveRegistrationInfo, and the latest of the
	 * two wins.
	 */
	public static String getUserId(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				REGISTRATION_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getString(USER_ID, null);
	}

	/**
	 * The operator is also part of the profile model, and saveProfileInfo overwrites it.
	 */
	public static String getUserOperator(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				REGISTRATION_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getString(USER_OPERATOR, null);
	}

	/**
	 * Int user type with default 0 when absent.
	 */
	public static int getUserType(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				REGISTRATION_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getInt(USER_TYPE, 0);
	}

	/**
	 * Only stores the counter. Incrementing takes a get followed by a save of count + 1; for
	 * example, a read of 2 is saved back as 3.
	 */
	public static int getVerificationFailedCount(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				ROAMING_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getInt(VERIFICATION_FAILED_COUNT, 0);
	}

	/**
	 * Weather city string, null until saveWeatherCity runs.
	 */
	public static String getWeatherCity(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				REGISTRATION_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getString(WEATHER_CITY, null);
	}

	/**
	 * Each sync flag is an independent boolean in the sync file. It stays false until its saver
	 * stores true, and it stays true until it is saved as false.
	 */
	public static boolean isAppUpdateAvailable(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SYNC_PREFERENCE, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(SYNC_APP_UPDATE, false);
	}

	/**
	 * Flag in the registration file, false before saveContactListRefreshedOnce stores true.
	 */
	public static boolean isContactListRefreshedOnce(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				REGISTRATION_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences
				.getBoolean(CONTACT_LIST_REFRESHED_ONCE, false);
	}

	/**
	 * Reads the flag written by saveContactSynced, with a default of false.
	 */
	public static boolean isContactSynced(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				REGISTRATION_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(CONTACT_SYNCED_FIRST_TIME, false);
	}

	public static boolean isCountryListUpdateAvailable(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SYNC_PREFERENCE, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(SYNC_COUNTRY_LIST, false);
	}

	/**
	 * Reads ROAMING_DEVICE from the registration file, not the roaming file. It pairs with
	 * saveRoamingDeviceAvailablity, which writes the same file.
	 */
	public static boolean isDeviceAvailable(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				REGISTRATION_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(ROAMING_DEVICE, false);

	}

	/**
	 * False until saveGcmRegIdChanged stores true.
	 */
	public static boolean isGcmRegIdChanged(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				REGISTRATION_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(GCM_REG_ID_CHANGED, false);
	}

	public static boolean isOutgoingRatesUpdateAvailable(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SYNC_PREFERENCE, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(SYNC_OUTGOING_RATES, false);
	}

	/**
	 * Profile-mandatory flag, false when never saved.
	 */
	public static boolean isProfileMandatory(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				REGISTRATION_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(IS_PROFILE_MANDATORY, false);
	}

	public static boolean isProfilePicAvailable(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SYNC_PREFERENCE, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(SYNC_PROFILE_PIC, false);
	}

	public static boolean isRenewalInfoAvailable(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SYNC_PREFERENCE, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(SYNC_RENEWAL_INFO, false);
	}

	/**
	 * Roaming availability lives in the roaming file and defaults to false.
	 */
	public static boolean isRoamingAvailable(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				ROAMING_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(ROAMING_AVAILABILITY, false);
	}

	public static boolean isRoamingRatesUpadeAvailable(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SYNC_PREFERENCE, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(SYNC_ROAMING_RATES, false);

	}

	/**
	 * Returns an int, not a boolean, with 0 when absent. Callers compare it against the values
	 * they saved with saveShowOperatorStatus.
	 */
	public static int isShowOperator(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				REGISTRATION_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getInt(IS_SHOW_OPERATOR, 0);
	}

	/**
	 * Defaults to true, so Celsius is shown until false is explicitly saved.
	 */
	public static boolean isShowWeatherInCelcius(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				REGISTRATION_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(SHOW_WEATHER_IN_CELSIUS, true);
	}

	public static boolean isSwitchInfoUpdateAvailable(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SYNC_PREFERENCE, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(SYNC_SWITCH_INFO, false);
	}

	/**
	 * Reads the roaming file, with a default of false.
	 */
	public static boolean isUnsubscibeRoamingCalled(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				ROAMING_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(IS_UNSUBSCRIBE_ROAMING_CALLED,
				false);
	}

	/**
	 * commit writes to disk before returning. Its boolean result is not used by any saver in this
	 * class.
	 */
	public static void saveAppUpdateAvailable(Context context, boolean status) {
		SharedPreferences.Editor sharedPreferences = context
				.getSharedPreferences(SYNC_PREFERENCE, Context.MODE_PRIVATE)
				.edit();
		sharedPreferences.putBoolean(SYNC_APP_UPDATE, status);
		sharedPreferences.commit();
	}

	/**
	 * Sets the flag read by getAskLocationOnes.
	 */
	public static void saveAskLocationOnes(Context context, boolean value) {
		SharedPreferences.Editor sharedPreferences = context
				.getSharedPreferences(REGISTRATION_PREFERENCES,
						Context.MODE_PRIVATE).edit();
		sharedPreferences.putBoolean(ASK_CITY_ONES, value);
		sharedPreferences.commit();
	}

	/**
	 * Passing null removes the key, after which getAuthenticationTocken returns null.
	 */
	public static void saveAuthenticationTocken(Context context, String token) {
		SharedPreferences.Editor sharedPreferences = context
				.getSharedPreferences(REGISTRATION_PREFERENCES,
						Context.MODE_PRIVATE).edit();
		sharedPreferences.putString(AUTHENTICATION_TOKEN, token);
		sharedPreferences.commit();

	}

	/**
	 * Logs the value before storing it, then commits the float to the registration file.
	 */
	public static void saveBalance(Context context, float balance) {
		Logger.logInfo(5, TAG, "save balance:" + balance);
		SharedPreferences.Editor sharedPreferences = context
				.getSharedPreferences(REGISTRATION_PREFERENCES,
						Context.MODE_PRIVATE).edit();
		sharedPreferences.putFloat(BALANCE, balance);
		sharedPreferences.commit();
	}

	/**
	 * Stores the int read by getCallPriority in the roaming file.
	 */
	public static void saveCallPriority(Context context, int priority) {
		SharedPreferences.Editor sharedPreferences = context
				.getSharedPreferences(ROAMING_PREFERENCES, Context.MODE_PRIVATE)
				.edit();
		sharedPreferences.putInt(CALL_PRIORITY, priority);
		sharedPreferences.commit();
	}

	/**
	 * A null number removes the key, after which the getter returns null.
	 */
	public static void saveCallThroughDID(Context context, String callThroughDID) {
		SharedPreferences.Editor sharedPreferences = context
				.getSharedPreferences(REGISTRATION_PREFERENCES,
						Context.MODE_PRIVATE).edit();
		sharedPreferences.putString(CALL_THROUGH_NUMBER, callThroughDID);
		sharedPreferences.commit();
	}

	/**
	 * Writes the int read by getCallerIdStatus.
	 */
	public static void saveCallerIdStatus(Context context, int status) {
		SharedPreferences.Editor sharedPreferences = context
				.getSharedPreferences(SETTINGS_PREFERENCE, Context.MODE_PRIVATE)
				.edit();
		sharedPreferences.putInt(CALLER_ID_STATUS, status);
		sharedPreferences.commit();
	}

	/**
	 * Sets the flag read by isContactListRefreshedOnce.
	 */
	public static void saveContactListRefreshedOnce(Context context,
			boolean status) {
		SharedPreferences.Editor sharedPreferences = context
				.getSharedPreferences(REGISTRATION_PREFERENCES,
						Context.MODE_PRIVATE).edit();
		sharedPreferences.putBoolean(CONTACT_LIST_REFRESHED_ONCE, status);
		sharedPreferences.commit();

	}

	/**
	 * Writes the key read by isContactSynced.
	 */
	public static void saveContactSynced(Context context, boolean contactSynced) {

		SharedPreferences.Editor sharedPreferences = context
				.getSharedPreferences(REGISTRATION_PREFERENCES,
						Context.MODE_PRIVATE).edit();
		sharedPreferences.putBoolean(CONTACT_SYNCED_FIRST_TIME, contactSynced);
		sharedPreferences.commit();

	}

	/**
	 * Overwrites the ISO that saveRegistrationInfo may also have written.
	 */
	public static void saveCountryISO(Context context, String isoCode) {
		SharedPreferences.Editor sharedPreferences = context
				.getSharedPreferences(REGISTRATION_PREFERENCES,
						Context.MODE_PRIVATE).edit();
		sharedPreferences.putString(COUNTRY_ISO, isoCode);
		sharedPreferences.commit();
	}

	/**
	 * Sets the sync flag read by isCountryListUpdateAvailable.
	 */
	public static void saveCountryListUpadeAvailable(Context context,
			boolean status) {
		SharedPreferences.Editor sharedPreferences = context
				.getSharedPreferences(SYNC_PREFERENCE, Context.MODE_PRIVATE)
				.edit();
		sharedPreferences.putBoolean(SYNC_COUNTRY_LIST, status);
		sharedPreferences.commit();
	}

	/**
	 * Stores only the code. The symbol and rate need their own saves, each with its own commit.
	 */
	public static void saveCurrencyCode(Context context, String code) {
		SharedPreferences.Editor sharedPreferences = context
				.getSharedPreferences(CURRENCY_PREFERENCE, Context.MODE_PRIVATE)
				.edit();
		sharedPreferences.putString(CURRENCY_CODE, code);
		sharedPreferences.commit();

	}

	public static void saveCurrencyRate(Context context, String rate) {
		SharedPreferences.Editor sharedPreferences = context
				.getSharedPreferences(CURRENCY_PREFERENCE, Context.MODE_PRIVATE)
				.edit();
		sharedPreferences.putString(CURRENCY_RATE, rate);
		sharedPreferences.commit();

	}

	public static void saveCurrencySymbol(Context context, String symbol) {
		SharedPreferences.Editor sharedPreferences = context
				.getSharedPreferences(CURRENCY_PREFERENCE, Context.MODE_PRIVATE)
				.edit();
		sharedPreferences.putString(CURRENCY_SYMBOL, symbol);
		sharedPreferences.commit();

	}

	public static void saveDIDNumber(Context context, String did) {
		SharedPreferences.Editor sharedPreferences = context
				.getSharedPreferences(ROAMING_PREFERENCES, Context.MODE_PRIVATE)
				.edit();
		sharedPreferences.putString(DID_NUMBER, did);
		sharedPreferences.commit();

	}

	/**
	 * The status string is stored as given, and null removes it.
	 */
	public static void saveGCMRegistrationStatus(Context context, String status) {
		SharedPreferences.Editor sharedPreferences = context
				.getSharedPreferences(REGISTRATION_PREFERENCES,
						Context.MODE_PRIVATE).edit();
		sharedPreferences.putString(GCM_STATUS, status);
		sharedPreferences.commit();

	}

	public static void saveGcmRegIdChanged(Context context, boolean value) {
		SharedPreferences.Editor sharedPreferences = context
				.getSharedPreferences(REGISTRATION_PREFERENCES,
						Context.MODE_PRIVATE).edit();
		sharedPreferences.putBoolean(GCM_REG_ID_CHANGED, value);
		sharedPreferences.commit();

	}

	/**
	 * Stored as an int under UNIQUE_IMEI.
	 */
	public static void saveImei(Context context, int imei) {
		SharedPreferences.Editor sharedPreferences = context
				.getSharedPreferences(REGISTRATION_PREFERENCES,
						Context.MODE_PRIVATE).edit();
		sharedPreferences.putInt(UNIQUE_IMEI, imei);
		sharedPreferences.commit();

	}

	/**
	 * Writes the language to the settings file, where getLanguagePreference reads it.
	 */
	public static void saveLanguagePreference(Context context, String language) {
		SharedPreferences.Editor sharedPreferences = context
				.getSharedPreferences(SETTINGS_PREFERENCE, Context.MODE_PRIVATE)
				.edit();
		sharedPreferences.putString(LANGUAGE, language);
		sharedPreferences.commit();

	}

	/**
	 * versionDetail must be non-null. Name and type are written in one commit, and a stored type
	 * of 0 makes getNewVersionDetail return null.
	 */
	public static void saveNewVersionDetail(Context context,
			NewVersion versionDetail) {
		Logger.logInfo(5, TAG, "saveNewVersionDetail");
		SharedPreferences.Editor sharedPreferences = context
				.getSharedPreferences(REGISTRATION_PREFERENCES,
						Context.MODE_PRIVATE).edit();
		sharedPreferences.putString(VERSION_NAME,
				versionDetail.getVersionName());
		sharedPreferences.putInt(VERSION_TYPE, versionDetail.getVersionType());
		sharedPreferences.commit();
	}

	/**
	 * All three flags go into one editor and one commit, so they are written together. model must
	 * be non-null.
	 */
	public static void saveNotificationStatus(Context context,
			NotificationModel model) {
		SharedPreferences.Editor sharedPreferences = context
				.getSharedPreferences(SETTINGS_PREFERENCE, Context.MODE_PRIVATE)
				.edit();
		sharedPreferences.putBoolean(NOTIFICATION_GENERAL, model.isGeneral());
		sharedPreferences
				.putBoolean(NOTIFICATION_IMPORTANT, model.isImportant());
		sharedPreferences.putBoolean(NOTIFICATION_SUPPORT, model.isSupport());
		sharedPreferences.commit();

	}

	public static void saveOutgoingRatesUpdateAvailable(Context context,
			boolean status) {
		SharedPreferences.Editor sharedPreferences = context
				.getSharedPreferences(SYNC_PREFERENCE, Context.MODE_PRIVATE)
				.edit();
		sharedPreferences.putBoolean(SYNC_OUTGOING_RATES, status);
		sharedPreferences.commit();
	}

	/**
	 * Updates only the password, leaving the other registration fields as they are.
	 */
	public static void savePassword(Context context, String password) {
		SharedPreferences.Editor sharedPreferences = context
				.getSharedPreferences(REGISTRATION_PREFERENCES,
						Context.MODE_PRIVATE).edit();
		sharedPreferences.putString(PASSWORD, password);
		sharedPreferences.commit();

	}

	/**
	 * profileInfo must be non-null. Any null field removes its key, so a profile saved with a null
	 * name and a null email later reads back as null from getProfileInfo.
	 */
	public static void saveProfileInfo(Context context, ProfileModel profileInfo) {
		SharedPreferences.Editor sharedPreferences = context
				.getSharedPreferences(REGISTRATION_PREFERENCES,
						Context.MODE_PRIVATE).edit();
		sharedPreferences.putString(DISPLAY_NAME, profileInfo.getUserName());
		sharedPreferences.putString(Email, profileInfo.getUserEmail());
		sharedPreferences
				.putString(USER_OPERATOR, profileInfo.getUserOperator());
		sharedPreferences.putString(BIRTHDATE, profileInfo.getBirthDate());
		sharedPreferences.commit();

	}

	/**
	 * Sets the flag read by isProfileMandatory.
	 */
	public static void saveProfileMandatoryStatus(Context context, boolean value) {
		SharedPreferences.Editor sharedPreferences = context
				.getSharedPreferences(REGISTRATION_PREFERENCES,
						Context.MODE_PRIVATE).edit();
		sharedPreferences.putBoolean(IS_PROFILE_MANDATORY, value);
		sharedPreferences.commit();
	}

	public static void saveProfilePicAvailability(Context context, boolean value) {
		SharedPreferences.Editor sharedPreferences = context
				.getSharedPreferences(SYNC_PREFERENCE, Context.MODE_PRIVATE)
				.edit();
		sharedPreferences.putBoolean(SYNC_PROFILE_PIC, value);
		sharedPreferences.commit();
	}

	/**
	 * Referral code in the registration file; null removes it.
	 */
	public static void saveReferralCode(Context context, String referralCode) {
		SharedPreferences.Editor sharedPreferences = context
				.getSharedPreferences(REGISTRATION_PREFERENCES,
						Context.MODE_PRIVATE).edit();
		sharedPreferences.putString(REFERRAL_CODE, referralCode);
		sharedPreferences.commit();
	}

	/**
	 * Writes the whole User in one commit. Null string fields remove their keys, which also clears
	 * the display name, email or birthdate previously saved through saveProfileInfo.
	 */
	public static void saveRegistrationInfo(Context context, User userDetail) {
		SharedPreferences.Editor sharedPreferences = context
				.getSharedPreferences(REGISTRATION_PREFERENCES,
						Context.MODE_PRIVATE).edit();
		sharedPreferences.putString(USER_ID, userDetail.getUserId());
		sharedPreferences.putString(PASSWORD, userDetail.getPassword());
		sharedPreferences.putString(SERVER, userDetail.getServer());
		sharedPreferences.putString(DISPLAY_NAME, userDetail.getDisplayName());
		sharedPreferences.putString(Email, userDetail.getEmail());
		sharedPreferences.putFloat(BALANCE, userDetail.getBalance());
		sharedPreferences.putString(BIRTHDATE, userDetail.getDateOfBirth());
		// A null ISO is skipped rather than written, so an ISO already stored, for example by
		// saveCountryISO, survives this save.
		if (userDetail.getCountryIso() != null) {
			sharedPreferences.putString(COUNTRY_ISO, userDetail.getCountryIso());
		}
		sharedPreferences.commit();
	}

	/**
	 * Sets the flag read by getRegistrationStatus.
	 */
	public static void saveRegistrationStatus(Context context, boolean status) {
		SharedPreferences.Editor sharedPreferences = context
				.getSharedPreferences(REGISTRATION_PREFERENCES,
						Context.MODE_PRIVATE).edit();
		sharedPreferences.putBoolean(REGISTRATION_STATUS, status);
		sharedPreferences.commit();

	}

	/**
	 * Sets the sync flag read by isRenewalInfoAvailable.
	 */
	public static void saveRenewalInfoAvailable(Context context, boolean status) {
		SharedPreferences.Editor sharedPreferences = context
				.getSharedPreferences(SYNC_PREFERENCE, Context.MODE_PRIVATE)
				.edit();
		sharedPreferences.putBoolean(SYNC_RENEWAL_INFO, status);
		sharedPreferences.commit();

	}

	/**
	 * Stored in the sync file alongside the renewal-info flag, but committed separately from it.
	 */
	public static void saveRenewalMessage(Context context, String renewalMessage) {
		SharedPreferences.Editor sharedPreferences = context
				.getSharedPreferences(SYNC_PREFERENCE, Context.MODE_PRIVATE)
				.edit();
		sharedPreferences.putString(RENEWAL_MSG, renewalMessage);
		sharedPreferences.commit();

	}

	/**
	 * Writes the roaming file, where isRoamingAvailable reads it.
	 */
	public static void saveRoamingAvailability(Context context, boolean status) {

		SharedPreferences.Editor sharedPreferences = context
				.getSharedPreferences(ROAMING_PREFERENCES, Context.MODE_PRIVATE)
				.edit();
		sharedPreferences.putBoolean(ROAMING_AVAILABILITY, status);
		sharedPreferences.commit();

	}

	/**
	 * A null number removes the key read by getRoamingCallThroughDID.
	 */
	public static void saveRoamingCallThroughDID(Context context,
			String roamingCallThroughDID) {
		SharedPreferences.Editor sharedPreferences = context
				.getSharedPreferences(REGISTRATION_PREFERENCES,
						Context.MODE_PRIVATE).edit();
		sharedPreferences.putString(ROAMING_CALL_THROUGH_NUMBER,
				roamingCallThroughDID);
		sharedPreferences.commit();

	}

	/**
	 * Writes ROAMING_DEVICE into the registration file, matching where isDeviceAvailable reads it.
	 */
	public static void saveRoamingDeviceAvailablity(Context context,
			boolean status) {
		SharedPreferences.Editor sharedPreferences = context
				.getSharedPreferences(REGISTRATION_PREFERENCES,
						Context.MODE_PRIVATE).edit();
		sharedPreferences.putBoolean(ROAMING_DEVICE, status);
		sharedPreferences.commit();

	}

	/**
	 * Sets the sync flag read by isRoamingRatesUpadeAvailable.
	 */
	public static void saveRoamingRatesUpadeAvailable(Context context,
			boolean status) {
		SharedPreferences.Editor sharedPreferences = context
				.getSharedPreferences(SYNC_PREFERENCE, Context.MODE_PRIVATE)
				.edit();
		sharedPreferences.putBoolean(SYNC_ROAMING_RATES, status);
		sharedPreferences.commit();
	}

	/**
	 * Builds the server value as host and port joined by a colon; for example, host "a" and port
	 * 5060 store "a:5060". switchDetail and its IP must be non-null.
	 */
	public static void saveServerInfo(Context context,
			SwitchDetail switchDetail) {
		SharedPreferences.Editor sharedPreferences = context
				.getSharedPreferences(REGISTRATION_PREFERENCES,
						Context.MODE_PRIVATE).edit();
		// An empty IP or a port of 0 stores an empty string instead of a malformed "host:0" or
		// ":port" value, replacing any earlier server.
		if (switchDetail.getSoftSwichIp().equals("")
				|| switchDetail.getSoftSwitchPort() == 0) {
			sharedPreferences.putString(SERVER, "");
		} else {
			sharedPreferences.putString(SERVER, switchDetail.getSoftSwichIp()
					+ ":" + switchDetail.getSoftSwitchPort());
		}
		sharedPreferences.commit();
	}

	/**
	 * Stores the int returned by isShowOperator.
	 */
	public static void saveShowOperatorStatus(Context context, int status) {
		SharedPreferences.Editor sharedPreferences = context
				.getSharedPreferences(REGISTRATION_PREFERENCES,
						Context.MODE_PRIVATE).edit();
		sharedPreferences.putInt(IS_SHOW_OPERATOR, status);
		sharedPreferences.commit();
	}

	/**
	 * Saving false is the only way to leave the true default of isShowWeatherInCelcius.
	 */
	public static void saveShowWeatherInCelcius(Context context,
			boolean showWeatherInCelcuis) {
		SharedPreferences.Editor sharedPreferences = context
				.getSharedPreferences(REGISTRATION_PREFERENCES,
						Context.MODE_PRIVATE).edit();
		sharedPreferences.putBoolean(SHOW_WEATHER_IN_CELSIUS,
				showWeatherInCelcuis);
		sharedPreferences.commit();

	}

	/**
	 * Records the app and OS versions in one commit. Until both match the current values,
	 * shouldUpdateSubscriberDetails keeps returning true.
	 */
	public static void saveSubscriberDetailsUpdated(Context context,
			String app_verison, String OS_Version) {
		SharedPreferences.Editor sharedPreferences = context
				.getSharedPreferences(SYNC_PREFERENCE, Context.MODE_PRIVATE)
				.edit();
		sharedPreferences.putString(SYNC_APP_VERSION, app_verison);
		sharedPreferences.putString(SYNC_OS_VERSION, OS_Version);
		sharedPreferences.commit();
	}

	/**
	 * Roaming cost is stored as the given string.
	 */
	public static void saveSubscriberRoamingCost(Context context,
			String roamingCost) {

		SharedPreferences.Editor sharedPreferences = context
				.getSharedPreferences(REGISTRATION_PREFERENCES,
						Context.MODE_PRIVATE).edit();
		sharedPreferences.putString(ROAMING_COST, roamingCost);
		sharedPreferences.commit();

	}

	/**
	 * Sets the sync flag read by isSwitchInfoUpdateAvailable.
	 */
	public static void saveSwitchInfoUpadeAvailable(Context context,
			boolean status) {
		SharedPreferences.Editor sharedPreferences = context
				.getSharedPreferences(SYNC_PREFERENCE, Context.MODE_PRIVATE)
				.edit();
		sharedPreferences.putBoolean(SYNC_SWITCH_INFO, status);
		sharedPreferences.commit();
	}

	/**
	 * Writes the key read by getTestForwardingStatus.
	 */
	public static void saveTestForwardingStatus(Context context, boolean status) {
		SharedPreferences.Editor sharedPreferences = context
				.getSharedPreferences(ROAMING_PREFERENCES, Context.MODE_PRIVATE)
				.edit();
		sharedPreferences.putBoolean(TEST_CALL_FORWARDING_STATUS, status);
		sharedPreferences.commit();

	}

	/**
	 * Traveling country number in the roaming file; null removes it.
	 */
	public static void saveTravelingCountryNumber(Context context,
			String countryNumber) {
		SharedPreferences.Editor sharedPreferences = context
				.getSharedPreferences(ROAMING_PREFERENCES, Context.MODE_PRIVATE)
				.edit();
		sharedPreferences
				.putString(UPDATE_TRAVELING_COUNTRY_NUMBER, countryNumber);
		sharedPreferences.commit();

	}

	/**
	 * USSD number in the roaming file; null removes it.
	 */
	public static void saveUSSDNumber(Context context, String USSDNumber) {
		SharedPreferences.Editor sharedPreferences = context
				.getSharedPreferences(ROAMING_PREFERENCES, Context.MODE_PRIVATE)
				.edit();
		sharedPreferences.putString(USSD_NUMBER, USSDNumber);
		sharedPreferences.commit();

	}

	/**
	 * Sets the roaming-file flag read by isUnsubscibeRoamingCalled.
	 */
	public static void saveUnsubscibeRoamingCalled(Context context,
			boolean called) {
		SharedPreferences.Editor sharedPreferences = context
				.getSharedPreferences(ROAMING_PREFERENCES, Context.MODE_PRIVATE)
				.edit();
		sharedPreferences.putBoolean(IS_UNSUBSCRIBE_ROAMING_CALLED, called);
		sharedPreferences.commit();
	}

	/**
	 * The caller ID goes to the settings file; null removes it.
	 */
	public static void saveUserCallerID(Context context, String number) {
		SharedPreferences.Editor sharedPreferences = context
				.getSharedPreferences(SETTINGS_PREFERENCE, Context.MODE_PRIVATE)
				.edit();
		sharedPreferences.putString(CALLER_ID, number);
		sharedPreferences.commit();

	}

	/**
	 * Overwrites the user ID that saveRegistrationInfo may also have written.
	 */
	public static void saveUserId(Context context, String userId) {
		SharedPreferences.Editor sharedPreferences = context
				.getSharedPreferences(REGISTRATION_PREFERENCES,
						Context.MODE_PRIVATE).edit();
		sharedPreferences.putString(USER_ID, userId);
		sharedPreferences.commit();
	}

	/**
	 * Writes the same key that saveProfileInfo uses for the operator.
	 */
	public static void saveUserOperator(Context context, String operator) {
		SharedPreferences.Editor sharedPreferences = context
				.getSharedPreferences(REGISTRATION_PREFERENCES,
						Context.MODE_PRIVATE).edit();
		sharedPreferences.putString(USER_OPERATOR, operator);
		sharedPreferences.commit();
	}

	/**
	 * Stores the int read by getUserType.
	 */
	public static void saveUserType(Context context, int userType) {
		SharedPreferences.Editor sharedPreferences = context
				.getSharedPreferences(REGISTRATION_PREFERENCES,
						Context.MODE_PRIVATE).edit();
		sharedPreferences.putInt(USER_TYPE, userType);
		sharedPreferences.commit();
	}

	/**
	 * Overwrites the counter with the given count. A count of 0 reads the same as never having
	 * saved one.
	 */
	public static void saveVerificationFailedCount(Context context, int count) {
		SharedPreferences.Editor sharedPreferences = context
				.getSharedPreferences(ROAMING_PREFERENCES, Context.MODE_PRIVATE)
				.edit();
		sharedPreferences.putInt(VERIFICATION_FAILED_COUNT, count);
		sharedPreferences.commit();
	}

	/**
	 * Weather city in the registration file; null removes it.
	 */
	public static void saveWeatherCity(Context context, String city) {
		SharedPreferences.Editor sharedPreferences = context
				.getSharedPreferences(REGISTRATION_PREFERENCES,
						Context.MODE_PRIVATE).edit();
		sharedPreferences.putString(WEATHER_CITY, city);
		sharedPreferences.commit();
	}

	/**
	 * Compares the app and OS versions last stored by saveSubscriberDetailsUpdated with the
	 * current ones from AppUtils.
	 */
	public static boolean shouldUpdateSubscriberDetails(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SYNC_PREFERENCE, Context.MODE_PRIVATE);
		String synced_App_Version = sharedPreferences.getString(
				SYNC_APP_VERSION, null);
		String os_version = sharedPreferences.getString(SYNC_OS_VERSION, null);
		// True when no app version is stored, when it differs, or when the OS version differs. For
		// example, a stored "2.1" with a current "2.2" gives true at the second test, and the OS
		// version is never compared. With no stored app version, the first test alone decides.
		return (synced_App_Version == null
				|| !synced_App_Version.equals(AppUtils.getAppVersion(context)) || !os_version
				.equals(AppUtils.getOSVersion()));

	}

}
