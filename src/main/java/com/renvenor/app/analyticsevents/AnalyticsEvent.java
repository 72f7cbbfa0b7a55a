/*
 * Sends named analytics events, each with a map of string attributes, to up to four services:
 * Flurry, Localytics, Firebase and Facebook. A flag in Constant switches each service on or off.
 * addEvent is the only public entry point; it calls the per-service helpers in a fixed order
 * inside one try block. The Firebase and Facebook loggers are static fields that code outside this
 * class must assign before those services log the generic event. When a "Buy Credits" event has an
 * Action of "Success", the Localytics, Firebase and Facebook paths also record a USD purchase
 * before logging the event itself.
 */
package com.renvenor.app.analyticsevents;

import android.os.Bundle;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.localytics.android.Localytics;
import com.renvenor.app.Constant;
import com.renvenor.app.Utility.Logger;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Map;

public class AnalyticsEvent {

    /**
     * Tag passed to every Logger call in this class, so all analytics debug output can be filtered
     * together.
     */
    private static String TAG = "AnalyticsEvent";

    /**
     * Event names passed to addEvent. Flurry and Localytics receive them unchanged. The facebook
     * helper maps two of them to standard Facebook names, and the firebase helper turns each space
     * into an underscore, so "Buy Credits" is sent to Firebase as "Buy_Credits".
     */
    public static final String EVENT_REGISTRATION = "Registration";
    public static final String EVENT_HOME_MENU = "Home Menu";
    public static final String EVENT_CALLER_ID = "Caller Id";
    public static final String EVENT_SCHEDULE_ROAMING = "Schedule Roaming";
    public static final String EVENT_ROAMING = "Roaming";
    public static final String EVENT_FAMILY_SHARING = "Family Sharing";
    public static final String EVENT_DEVICE_ROAMING = "Device Roaming";
    public static final String EVENT_WEATHER = "Weather";
    public static final String EVENT_PROFILE = "Profile";
    public static final String EVENT_CHECK_RATES = "Check Rates";
    public static final String EVENT_BUY_CREDITS = "Buy Credits";
    public static final String EVENT_SETTINGS = "Settings";
    public static final String EVENT_SPEED_DIAL = "Speed Dial";
    public static final String EVENT_MTU = "MTU";
    public static final String EVENT_APPIRATOR = "Appirator";
    public static final String EVENT_SUPPORT_CHAT = "Support Chat";
    public static final String EVENT_ROAMING_PACKAGE = "Roaming Package";
    public static final String EVENT_OUTCALL_PACKAGES = "Outcall Packages";
    public static final String EVENT_CALL = "Call";
    public static final String EVENT_AJURA_GLOBAL_NUMBER = "Ajura Global Number";


    //Attributes key
    public static final String KEY_PAYMENT_METHOD = "Payment Method";
    /**
     * KEY_STATUS, KEY_MENU_ITEM and KEY_CALL_TYPE hold the same string "Action" as this key, so in
     * one params map they overwrite each other. The purchase checks in the three helpers read the
     * attribute under this key.
     */
    public static final String KEY_ACTION = "Action";
    public static final String KEY_NUMBER = "Number";
    public static final String KEY_PRIORITY = "Priority";
    public static final String KEY_DAYS = "Days";
    public static final String KEY_NAME = "Name";
    /**
     * For a "Buy Credits" event whose Action is "Success", the value under this key must be a
     * numeric string such as "4.99". Otherwise the parse in the first helper that reads it throws,
     * and addEvent catches the exception.
     */
    public static final String KEY_AMOUNT = "Amount";
    public static final String KEY_STATUS = "Action";
    public static final String KEY_USER_ID = "UserId";
    public static final String KEY_DID_NUMBER = "Did Number";
    public static final String KEY_TO_COUNTRY = "Calling To";
    public static final String KEY_FROM_COUNTRY = "Calling From";
    public static final String KEY_EMAIL = "Email";
    public static final String KEY_MENU_ITEM = "Action";
    public static final String KEY_GCM_STATUS = "Status";
    public static final String KEY_VALUE = "Value";
    public static final String KEY_CALL_TYPE = "Action";
    public static final String KEY_TYPE = "Type";
    public static final String KEY_FAILED_COUNT = "Failed Count";
    public static final String KEY_MOBILE_OPERATOR = "Mobile Operator";
    public static final String KEY_CITY_NAME = "City_Name";
    public static final String KEY_MODULE = "Module";
    public static final String KEY_COUNTRY_NAME = "Country Name";
    public static final String KEY_VISITING_COUNTRY_NAME = "Visiting Country Name";

    //Values key
    public static final String VALUE_BUY = "Buy";
    /**
     * Attribute values that callers put in the params map under the keys above.
     */
    public static final String VALUE_CANCEL = "Cancel";
    public static final String VALUE_UPDATE = "Update";
    public static final String VALUE_ACTIVATE = "Activate";
    public static final String VALUE_ACTIVATE_ROAMING = "Activate Roaming";
    public static final String VALUE_ACTIVATED_PACK = "Activated Package";
    public static final String VALUE_DELETE = "Delete";
    public static final String VALUE_ACTIVATED = "ACTIVATED";
    public static final String VALUE_DEVICE_VERIFICATION = "Device Verification";
    public static final String VALUE_FAMILY_SHARING = "Family Sharing";
    public static final String VALUE_SHARE = "Share";
    public static final String VALUE_CONTACT = "Contact";
    public static final String VALUE_MESSAGE_SENT = "Message Sent";
    public static final String VALUE_DID_RECEIVED = "Did Received";
    public static final String VALUE_GET_PACKAGES = "Get Packages";
    public static final String VALUE_PROFILE = "Profile";
    public static final String VALUE_OTP_SEND = "OTP Send";
    public static final String VALUE_OTP_RESEND = "Resend";
    public static final String VALUE_SEND_MANUAL = "Send Manual";
    public static final String VALUE_VERIFYING = "Verifying";
    public static final String VALUE_SUPPORT = "Support";
    public static final String VALUE_REQUEST_DID = "Request DID";
    public static final String VALUE_STATUS_RESPONSE = "Status Response";
    public static final String VALUE_SELECT_COUNTRY = "Select Country";
    public static final String VALUE_REQUEST_CALL = "Request Call";
    public static final String VALUE_ORDER_DEVICE = "No Place Order";
    public static final String VALUE_RENEW = "Renew";
    public static final String VALUE_UPDATE_FORWARDING_NUMBER = "Update Forwarding Number";
    public static final String VALUE_EDIT_NUMBER = "Edit Number";
    public static final String VALUE_TOGGLE_RENEWAL = "Toggle Renewal State";
    public static final String VALUE_CALL_FORWARDING = "Call forwarding";
    public static final String VALUE_FORWARD_TO_APP = "Forward to App";
    public static final String VALUE_SCHEDULE_ROAMING = "Schedule Roaming";
    public static final String VALUE_DIALPAD = "Dialpad";
    public static final String VALUE_POPULAR_PACK = "Popular Packages";
    public static final String VALUE_COUNTRY_PACK = "Country Packages";
    public static final String VALUE_OUTCALL_PACKAGE = "Outcall Packages";
    public static final String VALUE_MAKE_CALL = "Make Call";
    public static final String VALUE_FREE_CALL = "Free Call";
    public static final String VALUE_PACKAGE_CHOSEN = "Package Chosen";
    public static final String VALUE_START_PAYMENT = "Start Payment";
    public static final String VALUE_TOUR = "Tour";
    public static final String VALUE_PROCEED = "Proceed";
    public static final String VALUE_ROAMING_DEVICE = "Roaming Device";
    public static final String VALUE_MANUALLY = "Manually";
    public static final String VALUE_MY_SIM = "My SIM";
    public static final String VALUE_VERIFICATION_SUCCESS = "Verification Success";
    public static final String VALUE_VERIFICATION_FAILURE = "Verification Failed";
    public static final String VALUE_PENDING = "PENDING";
    public static final String VALUE_FAILED = "Failed";
    public static final String VALUE_COMPLETE = "Successful";
    public static final String VALUE_UNSUBSCRIBED = "Unsubscribed";
    public static final String VALUE_RECHARGE_VOUCHER = "Recharge Voucher";
    public static final String VALUE_BUY_CREDIT = "Buy Credits";
    public static final String VALUE_OFF = "Off";
    public static final String VALUE_ON = "On";
    public static final String VALUE_REMIND_LATER = "Remind Me Later";
    public static final String VALUE_NO = "No";
    public static final String VALUE_RATE_NOW = "Rate Now";
    public static final String VALUE_ADD_MORE_PACKAGES = "Add More Packages";
    public static final String VALUE_AJURA_GLOBAL_NUMBER = "Ajura Global Number";
    public static final String VALUE_GSM_CALLBACK = "GSM Callback";
    public static final String VALUE_GSM_CALLOUT = "GSM Callout";
    public static final String VALUE_UNAUTHORIZED = "Unauthorized";
    public static final String VALUE_ALLOCATED = "Allocated";
    public static final String VALUE_DEACTIVATE_ROAMING = "Deactivate Roaming";
    public static final String VALUE_INSUFFICIENT = "Insufficient Balance";
    public static final String VALUE_OUTGOING_RATES = "Outgoing";
    public static final String VALUE_FAVOURITES = "Favourites";
    public static final String VALUE_ROAMING_RATES = "Roaming";
    public static final String VALUE_SUBMIT = "Submit";
    public static final String VALUE_VOICEMAIL = "Voicemail";
    public static final String VALUE_AJURA_OUT = "Ajura Out";
    public static final String VALUE_LOW_BALANCE = "Low Balance";
    public static final String VALUE_CHECK_RATES = "Check Rates";
    public static final String VALUE_BUY_CREDITS = "Buy Credits";
    public static final String VALUE_SETTINGS = "App Settings";
    public static final String VALUE_REMOVE_VISITING_NUMBER = "Remove Visiting Number";
    public static final String VALUE_VISITING_COUNTRY_ADDED = "Add Visiting Country";
    public static final String VALUE_FAQ = "FAQ";
    public static final String VALUE_SPEED_DIAL = "Speed Dial";
    public static final String VALUE_ROAMING = "Roaming";
    public static final String VALUE_FAMILY_SHARING_ADDED = "Added New Member";
    public static final String VALUE_FAMILY_SHARING_DELETED = "Member Deleted";
    public static final String VALUE_CURRENT_CITY = "Current City";
    public static final String VALUE_ANOTHER_CITY = "Another City";
    public static final String VALUE_NOTIFICATION = "Notification";
    public static final String VALUE_NOTIFICATION_IMPORTANT = "Important Notification";
    public static final String VALUE_NOTIFICATION_GENERAL = "General Notification";
    public static final String VALUE_NOTIFICATION_SUPPORT = "Support Notification";
    public static final String VALUE_NOTIFICATION_ALL = "All Notifications";
    public static final String VALUE_LANGUAGE = "Language";
    public static final String VALUE_PRIORITY_CHANGED = "Priority Changed";
    public static final String VALUE_REGISTERED_NUMBER = "Registered Mobile Number";
    public static final String VALUE_ANOTHER_SIM = "Another SIM";
    public static final String VALUE_HISTORY = "History";
    /**
     * The purchase checks compare the Action value with this text, ignoring case, so "SUCCESS" and
     * "success" also count as a completed purchase.
     */
    public static final String VALUE_SUCCESS = "Success";
    public static final String VALUE_BACK_PRESSED = "Back pressed";
    public static final String VALUE_ALREADY_HAVE_DEVICE = "Yes Have device";
    public static final String VALUE_NUMBER_ENTERED = "Number Entered";
    public static final String VALUE_PICK_FROM_CONTACTS = "Pick from contact";

    /**
     * Assigned by code outside this class. While it is null, firebase() still builds its bundles
     * but sends nothing to Firebase.
     */
    public static FirebaseAnalytics firebaseAnalytics = null;

    /**
     * Runs Flurry, then Localytics, then Firebase, then Facebook, each only if its flag is on. One
     * try block wraps all four, so an exception in one service skips the services after it for
     * that event. For example, a bad amount string that fails in Localytics means Firebase and
     * Facebook never see the event. params must not be null whenever Localytics, Firebase or
     * Facebook is enabled, because those helpers read and iterate it.
     */
    public static final void addEvent(String eventName, Map<String, String> params) {
        try {
            if (Constant.ENABLE_FLURRY) {
                Logger.logDebug(5, TAG, "Logging in Flurry");
                // Flurry receives the caller's map exactly as given, with spaces kept in names and
                // values.
                FlurryAgent.logEvent(eventName, params);
            } else {
                Logger.logDebug(5, TAG, "Flurry event logging disabled");
            }

            if (Constant.ENABLE_LOCALYTICS_LOGGING) {
                Logger.logDebug(5, TAG, "Logging in Localytics Event");
                localytics(eventName, params);
            } else {
                Logger.logDebug(5, TAG, "Localytics event logging disabled");
            }

            if (Constant.ENABLE_FIREBASE_ANALYTICS) {
                Logger.logDebug(5, TAG, "Logging in Firebase Event");
                firebase(eventName, params);
            } else {
                Logger.logDebug(5, TAG, "Firebase event logging disabled");
            }


            // There is no debug line before this call because facebook() logs its own start
            // message.
            if (Constant.ENABLE_FACEBOOK_LOGGING) {
                facebook(eventName, params);
            } else {
                Logger.logDebug(5, TAG, "Facebook event logging disabled");
            }

        } catch (Exception e) {

            // The exception only goes to the debug log and is never rethrown, so a failed
            // analytics call cannot interrupt the caller.
            Logger.logStackTrace(5, TAG, e);
        }
    }


    /**
     * Picks the Facebook event name, records a purchase when the event is a successful credit
     * purchase, then logs the generic event with every attribute copied into a Bundle.
     */
    private static void facebook(String eventName, Map<String, String> events) {
        Logger.logDebug(5, TAG, "Logging in Facebook");
        // "Registration" becomes the standard completed-registration event and "Home Menu" becomes
        // the viewed-content event. All other names, including "Buy Credits", keep their own text.
        // Execution always continues past the switch, so a successful purchase produces both a
        // purchase record and a "Buy Credits" custom event.
        switch (eventName) {
            case EVENT_REGISTRATION: {
                eventName = AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION;
                break;
            }
            case EVENT_HOME_MENU: {
                eventName = AppEventsConstants.EVENT_NAME_VIEWED_CONTENT;
                break;
            }
            case EVENT_BUY_CREDITS: {
                Bundle params = new Bundle();
                // A "Buy Credits" event must carry an Action entry; without one, get returns null,
                // the call throws, and addEvent's catch ends processing for that event.
                if (events.get(KEY_ACTION).equalsIgnoreCase("Success")) {
                    params.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, 1);
                    params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, "AJCR");
                    params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "USD");
                    String amount = events.get(KEY_AMOUNT);
                    final Currency currency = Currency.getInstance("USD");
                    // BigDecimal parses the string exactly, so "4.99" is logged as 4.99 USD with
                    // one item and the fixed content id.
                    BigDecimal purchaseAmount = new BigDecimal(amount);
                    fbLogger.logPurchase(purchaseAmount, currency, params);
                }
                break;
            }
        }

        // Keys and values are copied unchanged, spaces included, unlike the Firebase path.
        Bundle params = new Bundle();
        for (Map.Entry<String, String> entry : events.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            Logger.logDebug(5, TAG, "Key : " + key + " || Value : " + value);
            params.putString(key, value);
        }
        // The guard covers only this generic event log.
        if (fbLogger != null)
            fbLogger.logEvent(eventName, params);
    }

    private static void firebase(String eventName, Map<String, String> events) {
        // Sends Firebase's purchase event before the generic event. The amount is parsed as a
        // double, so "4.99" becomes 4.99 in USD. The && short-circuits, so Action is read only for
        // "Buy Credits" events.
        if (EVENT_BUY_CREDITS.equals(eventName) && events.get(KEY_ACTION).equalsIgnoreCase("Success")) {
            Bundle bundlePurchase = new Bundle();
            bundlePurchase.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
            bundlePurchase.putDouble(FirebaseAnalytics.Param.VALUE, Double.parseDouble(events.get(KEY_AMOUNT)));
            if (firebaseAnalytics != null)
                firebaseAnalytics.logEvent("ecommerce_purchase", bundlePurchase);
        }
        Bundle params = new Bundle();
        // replaceAll treats its first argument as a regular expression; a single space matches
        // each space. So "Support Chat" becomes "Support_Chat".
        String eventNameRep = eventName.replaceAll(" ", "_");
        String key, value;
        for (Map.Entry<String, String> entry : events.entrySet()) {
            // Keys and values get the same treatment, for example "Calling To" becomes
            // "Calling_To" and "Rate Now" becomes "Rate_Now". Every value in the map must be
            // non-null, or the replace throws and addEvent catches it.
            key = entry.getKey().replaceAll(" ", "_");
            value = entry.getValue().replaceAll(" ", "_");
            Logger.logDebug(5, TAG, "Key : " + key + " || Value : " + value);
            params.putString(key, value);
        }
        Logger.logDebug(5, TAG, "Event Name: " + eventNameRep);
        if (firebaseAnalytics != null)
            firebaseAnalytics.logEvent(eventNameRep, params);
    }

    private static void localytics(String eventName, Map<String, String> params) {

        // Purchase detection follows the same rule as the other two helpers: event "Buy Credits"
        // with an Action equal to "Success", ignoring case.
        if (EVENT_BUY_CREDITS.equals(eventName) && params.get(KEY_ACTION).equalsIgnoreCase("Success")) {
            // The amount is parsed as a float and then cast to long, which drops the fraction. For
            // example, "4.99" becomes 4.99f and then 4, so Localytics records a whole-number price
            // unlike the exact amounts sent to the other services.
            Localytics.tagPurchased(null, "AJCR", "inapp purchase", (long) Float.parseFloat(params.get(KEY_AMOUNT)), null);
        }
        Logger.logDebug(5, TAG, "Event Name : " + eventName + " || Params : " + params);
        // Localytics gets the original event name and map with spaces kept, after the optional
        // purchase record.
        Localytics.tagEvent(eventName, params);
    }

    /**
     * Assigned by code outside this class. While it is null, facebook() skips its final generic
     * event log.
     */
    public static AppEventsLogger fbLogger = null;
    public static Tracker googleTracker = null;
}
