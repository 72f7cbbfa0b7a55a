/*
 * Holds the app's fixed configuration: build and server flags, switches for analytics and ad
 * services, server address parts, notification ids, call-type values, log levels and a country
 * list. The flags form a chain: IS_RELEASE_VERSION sets ENABLE_LOGGING, and several service
 * switches copy ENABLE_LOGGING. Changing one upstream flag therefore moves all the flags that
 * depend on it.
 */
package com.renvenor.app;

import java.util.ArrayList;

public final class Constant {

	public static final boolean IS_RELEASE_VERSION = true;
	public static final boolean IS_TEST_SERVER = false;

	public static final boolean SEND_CRASH_REPORT = false;
	
	/**
	 * ENABLE_LOGGING copies IS_RELEASE_VERSION, so it is true in this build; the Flurry,
	 * Crashlytics, Localytics, AdMob, StartApp and Pollfish switches follow it.
	 */
	public static final boolean ENABLE_LOGGING = IS_RELEASE_VERSION ;
	public static final boolean ENABLE_FLURRY = ENABLE_LOGGING ;
	public static final boolean ENABLE_FACEBOOK_LOGGING = false;
	public static final boolean ENABLE_CRASHLYTICS_LOGGING = ENABLE_LOGGING ;
	public static final boolean ENABLE_FIREBASE_ANALYTICS = false;
	public static final boolean ENABLE_LOCALYTICS_LOGGING = ENABLE_LOGGING ;
	public static final boolean ENABLE_GOOGLE_LOGGING = false ;
	public static final boolean ENABLE_ADMOB = ENABLE_LOGGING ;
	public static final boolean ENABLE_STARTAPP = ENABLE_LOGGING ;
	public static final boolean ENABLE_POLLFISH = ENABLE_LOGGING ;
	public static final boolean MTU_ENABLE_STATUS = false ;

	public static final boolean ENABLE_ROAMING_TAB_FORCLEY = false;

	public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
	public static final String CERTIFICATE_FILE = "RenveNor.crt";

	public static final String IP = "voip-server.example";
	public static final String PORT = "8443";
	public static final String URL_SUB_PREFIX = "/service/rest/";
	public static final String OPCODE = "YOUR_OPCODE";


	public static final int MAX_PHONE_NUMBER_LENGTH = 15;

	public static final String OTP_SMS_SENDER_NUMBER = "RenveNor";
	public static final String OTP_SMS_SENDER_NUMBER_INTERNATIONAL = "59040";

	public static final int CALL_NOTIFICATION_ID = 1;
	public static final int MISSED_CALL_NOTIFICATION_ID = 2;
	public static final int SUPPORT_MESSAGE_NOTIFICATION_ID = 3;
	public static final int maxNameLength = 25;

	public static final String PACKAGE_NAME = "com.renvenor.app";

	public static final String CALL_TYPE = "call_type";
	public static final int GSM_CALL = 1;
	public static final int VOIP_CALL = 2;

	/**
	 * With IS_RELEASE_VERSION true this yields 0; a build with it false would yield 3, and the
	 * PJSIP level below would go from 0 to 4.
	 */
	public static final int MAX_LOG_LEVEL = IS_RELEASE_VERSION ? 0 : 3;
	public static final int LOG_LEVEL_PJSIP = IS_RELEASE_VERSION ? 0 : 4;

	public static final String REVE_CHAT_ACCOUNT_ID = "YOUR_REVE_CHAT_ACCOUNT_ID";

	// For enable or disable byte saver
	public static final boolean isByteSaverEnabled = true;
	 /**
	  * An anonymous ArrayList subclass whose instance initializer adds eight lowercase country
	  * names when the class is initialized.
	  */
	 public static final ArrayList<String> COUNTRY_LIST_DISTINCT_FLAG = new ArrayList<String>(){{
		 add("abkhazia");
		 add("azerbaijan");
		 add("georgia");
		 add("guadeloupe");
		 add("pridnestrovie (transnistria");
		 add("northern cyprus");
		 add("saint barthelemy");
		 add("somalia");
	 }};

	public static String MY_FLURRY_APIKEY="YOUR_FLURRY_API_KEY";

	public static String IRON_SOURCE_KEY = "YOUR_IRON_SOURCE_KEY";
}
