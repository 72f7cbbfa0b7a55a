/*
 * A static toolkit for an Android calling app that copies the device phone book into the app's own
 * content-provider table, resolves phone numbers to countries and per-minute rates from local
 * tables, formats dates, times and call durations, and shows low-balance and update dialogs.
 * Number lookups chain together: removeSign or removeZeros normalise a number, getISOFromNumber
 * turns its prefix into a three-letter country code, and that code keys the queries against
 * TableCheckRates, TableRoamingRates and TableCountryList. syncDataWithServer reads
 * AppSharedPreferences flags and starts each refresh request whose flag is set. The class holds no
 * mutable state, and every method is static.
 */
package com.renvenor.app.Utility;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.renvenor.app.Constant;
import com.renvenor.app.R;
import com.renvenor.app.analyticsevents.AnalyticsEvent;
import com.renvenor.app.buycredits.BuyCreditsActivity;
import com.renvenor.app.checkrates.OutgoingRatesHTTPRequestTask;
import com.renvenor.app.checkrates.RoamingRatesHTTPRequest;
import com.renvenor.app.database.tables.TableCheckRates;
import com.renvenor.app.database.tables.TableCountryList;
import com.renvenor.app.database.tables.TablePhoneBook;
import com.renvenor.app.database.tables.TableRoamingRates;
import com.renvenor.app.database.tables.TableSyncedContact;
import com.renvenor.app.dialer.contacts.ContactUtils;
import com.renvenor.app.gcm.GCMRegistrationHTTPRequest;
import com.renvenor.app.gcm.GetRegistrationId;
import com.renvenor.app.myprofile.ProfileUtils;
import com.renvenor.app.roaming.UnsubscribeRoaming;
import com.renvenor.app.subscription.Country;
import com.renvenor.app.subscription.CountryListHTTPRequest;
import com.renvenor.app.subscription.SwitchInfoHTTPRequest;
import com.renvenor.app.versionupdates.GetAppVersionHTTPRequest;

import java.io.File;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/*
 * AppUtils class have set of utilty/opearion
 * which we need very frequent
 * in our app e.g Copy phone to our database
 */
public class AppUtils {
    /**
     * Log tag passed to every Logger call in this class so its messages can be filtered together.
     */
    private static final String TAG = "AppUtils";

    //copy user phone book to our app database
    public static void copyPhoneBook(final Context context) {

        // The query and all writes run on a new thread, so the caller returns at once. Nothing
        // signals completion, so code that reads TablePhoneBook right after this call may see it
        // only partly filled.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = null;
                try {
                    Uri contactsURI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                    String[] projection = {
                            ContactsContract.CommonDataKinds.Phone._ID,
                            ContactsContract.CommonDataKinds.Phone.NUMBER,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI,
                            ContactsContract.CommonDataKinds.Phone.TYPE};

                    // No selection or sort order is given, so every phone row of every contact is
                    // read, one row per number.
                    cursor = context.getContentResolver().
                            query(contactsURI, projection, null, null, null);

                    int id_index = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID);
                    int number_index = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int contactId_index = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
                    int name_index = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                    int thumbnailUri_index = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI);
                    int type_index = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);

                    String contactId, displayName, thumbnail, id, number, type;

                    // An empty result skips the loop, and the table is left untouched.
                    if (cursor != null && cursor.getCount() != 0) {
                        while (cursor.moveToNext()) {

                            id = cursor.getString(id_index);
                            number = cursor.getString(number_index);
                            displayName = cursor.getString(name_index);
                            contactId = cursor.getString(contactId_index);
                            thumbnail = cursor.getString(thumbnailUri_index);
                            type = cursor.getString(type_index);

                            // Dial codes that contain '*' or '#' are never stored in the app's
                            // phone book.
                            if (number.contains("*") || number.contains("#")) {
                                continue;
                            }

                            // The values start without _id and contact_number so that the update
                            // below rewrites only the name, thumbnail, contact id and type of an
                            // existing row.
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("display_name", displayName);
                            contentValues.put("thumbnail_uri", thumbnail);
                            contentValues.put("contact_id", contactId);
                            contentValues.put("type", type);

                            //Update PhoneBook and insert if not exits
                            int updatedRows = context.getContentResolver().update(TablePhoneBook.CONTENT_URI, contentValues,
                                    "contact_number=?", new String[]{number});

                            Logger.logDebug(Log.INFO, TAG, "PhoneBook update count:" + updatedRows);

                            // This is an upsert keyed on the number. When no row has this
                            // contact_number, the provider's phone row _id and the number are
                            // added and the row is inserted. If two contacts share one number, the
                            // second update overwrites the first contact's name, so the table
                            // keeps one row per number.
                            if (updatedRows < 1) {
                                contentValues.put("_id", id);
                                contentValues.put("contact_number", number);
                                Uri insertUri = context.getContentResolver().insert(TablePhoneBook.CONTENT_URI, contentValues);
                                Logger.logDebug(Log.INFO, TAG, "PhoneBook insertUri:" + insertUri);
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.logStackTrace(Log.WARN, TAG, e);
                } finally {
                    // The cursor is closed on the worker thread even when a query or insert
                    // throws, and the exception is only logged.
                    if (cursor != null)
                        cursor.close();
                }
            }
        });
        thread.start();
    }

    //open the app page in google play
    public static void launchPlayStore(final Context context) {
        String appPackageName = context.getPackageName();
        try {
            // The market scheme opens the Play Store app. If no installed activity handles it,
            // ActivityNotFoundException is thrown and the same page is opened as a web URL
            // instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }

    }

    //convert yyyy-MM-dd into dd-MMM-yyyy
    public static String dateConvert(String dateInput) {
        // Both formats use the default locale, so the MMM month abbreviation in the output follows
        // Locale.getDefault(), which setLanguage changes. A parse failure is only printed.
        SimpleDateFormat inputTimeFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat outputTimeFormat = new SimpleDateFormat("dd-MMM-yyyy");
        Date date = null;
        try {
            date = inputTimeFormat.parse(dateInput);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return outputTimeFormat.format(date);
    }

    public static String reverseDateConvert(String dateInput) {
        // This reverses dateConvert's output format into an all-numeric day-month-year. The month
        // abbreviation must be in the current default locale to parse, which holds when the
        // default has not changed since dateConvert produced the string.
        SimpleDateFormat inputTimeFormat = new SimpleDateFormat("dd-MMM-yyyy");
        SimpleDateFormat outputTimeFormat = new SimpleDateFormat("dd-MM-yyyy");
        Date date = null;
        try {
            date = inputTimeFormat.parse(dateInput);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return outputTimeFormat.format(date);
    }

    //convert HH:mm:ss into hh:mm a
    public static String convert24HourTimeto12HourTime(String timeInput) {
        // Locale.US fixes the AM/PM marker text. For example, "14:05:00" parses to 14:05 and is
        // printed as "02:05 PM", and "00:30:00" becomes "12:30 AM".
        SimpleDateFormat inputTimeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
        SimpleDateFormat outputTimeFormat = new SimpleDateFormat("hh:mm a", Locale.US);
        Date date = null;
        try {
            date = inputTimeFormat.parse(timeInput);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return outputTimeFormat.format(date);
    }

    //check internet connection if connection is available
    //then return true otherwise return false
    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so true needs both an
        // active network and one that reports connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    //create our app directory
    public static String createAppDir(Context context) {
        String communityName = context.getResources().getString(R.string.app_name);
        try {
            // The folder is named after the app_name string resource and sits at the root of
            // external storage. mkdir's result is ignored, so a folder that already exists or
            // cannot be made gives the same outcome.
            new File(Environment.getExternalStorageDirectory() + "/" +
                    communityName).mkdir();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The path is returned whether or not the folder exists, and always ends with a slash so
        // callers can append a file name.
        return Environment.getExternalStorageDirectory() + "/" + communityName + "/";
    }

    //get current date
    public static String getDate() {
        Calendar cd = Calendar.getInstance();
        // The dd/MM/yyyy pattern with Locale.US matches getYesterdayDate exactly, which lets
        // getDay compare the strings directly.
        SimpleDateFormat objSDF = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        String st = objSDF.format(cd.getTime());
        return st;
    }

    public static String getYesterdayDate() {
        SimpleDateFormat objSDF = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        Calendar calendar = Calendar.getInstance();
        // Calendar.add rolls back across month and year boundaries, so the first day of a month
        // yields the last day of the previous month.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return objSDF.format(calendar.getTime()) ;
    }

    //Get current time
    public static String getCurrentTime() {
        Calendar cd = Calendar.getInstance();
        // This is a 12-hour clock with an AM/PM marker, unlike the 24-hour HH used by
        // convertServerToLocalTime.
        SimpleDateFormat objSDF = new SimpleDateFormat("hh:mm aa", Locale.US);
        String st = objSDF.format(cd.getTime());
        return st;
    }

    public static String getCurrentTimeStampInMiliSecond() {
        return Long.valueOf(System.currentTimeMillis()).toString();
    }

    public static String getCurrentTimeStampInSecond() {
        // Integer division drops the milliseconds, so the value is whole Unix seconds rounded
        // down.
        return Long.valueOf(System.currentTimeMillis() / 1000).toString();
    }

    //get day name from provided date
    public static String getDay(Context context, String inputDate) {
        String day;
        // The comparison is an exact string match, so inputDate must be in getDate's dd/MM/yyyy
        // form with leading zeros. Any other string, including a date written without the zeros,
        // is returned unchanged.
        if (inputDate.equals(AppUtils.getDate())) {
            day = context.getString(R.string.today);
        } else if (inputDate.equals(AppUtils.getYesterdayDate())) {
            day = context.getString(R.string.yesterday);
        } else {
            day = inputDate;
        }
        return day;
    }

    /**
     * duration is in seconds. The variable named days holds whole hours (min / 60). For example,
     * 3725 s gives min 62 and second 5, then days 1 and min 2, so the result is "01:02:05 " plus
     * the txt_min string. 125 s has no hour part and gives "02:05 " plus txt_min. Hours of 100 or
     * more print all their digits.
     */
    public static String formateDurationForHistoryDetails(Context context, int duration) {
        int min = duration / 60;
        int second = duration % 60;
        int days = 0;
        String formated_duration = "";
        if (duration != 0) {
            if (min >= 60) {
                days = min / 60;
                min = min % 60;
                if (days < 10)
                    formated_duration = "0" + days + ":";
                else
                    formated_duration = days + ":";
            }
            if (min < 10)
                formated_duration = formated_duration + "0" + min + ":";
            else
                formated_duration = formated_duration + min + ":";

            if (second < 10) {
                formated_duration = formated_duration + "0" + second + " " + context.getString(R.string.txt_min);
            } else {
                formated_duration = formated_duration + second + " " + context.getString(R.string.txt_min);
            }
        } else
            formated_duration = "00:00 " + context.getString(R.string.txt_min);
        return formated_duration;
    }

    /**
     * This uses the same hours:minutes:seconds layout as formateDurationForHistoryDetails but adds
     * no unit text and has no zero branch. 0 still gives "00:00", and 3600 gives "01:00:00".
     */
    public static String formateDuration(int duration) {
        int min = duration / 60;
        int second = duration % 60;
        int days = 0;
        String formated_duration = "";

        if (min >= 60) {
            days = min / 60;
            min = min % 60;

            if (days < 10)
                formated_duration = "0" + days + ":";
            else
                formated_duration = days + ":";
        }

        if (min < 10)
            formated_duration = formated_duration + "0" + min + ":";
        else
            formated_duration = formated_duration + min + ":";

        if (second < 10) {
            formated_duration = formated_duration + "0" + second;
        } else {
            formated_duration = formated_duration + second;
        }

        return formated_duration;
    }

    //set language of app by device locale
    @SuppressWarnings("deprecation")
    public static void setLanguage(Context context, String localeName) {
        Locale myLocale;

        // "cn" and "tw" choose the Simplified and Traditional Chinese locales. Any other value is
        // used as a bare language code with no country.
        if (TextUtils.equals(localeName, "cn"))
            myLocale = Locale.SIMPLIFIED_CHINESE;
        else if (TextUtils.equals(localeName, "tw"))
            myLocale = Locale.TRADITIONAL_CHINESE;
        else
            myLocale = new Locale(localeName);

        // Changing the JVM default also changes the locale of every formatter here built without
        // an explicit locale, such as dateConvert and checkMonthName.
        Locale.setDefault(myLocale);
        Configuration config = context.getResources().getConfiguration();

        // From API 24 the configuration is set through setLocale. Older releases assign the locale
        // field directly, which is deprecated but the only option there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            setSystemLocale(config, myLocale);
        } else {
            setSystemLocaleLegacy(config, myLocale);
        }
        // The configuration object taken from this context's resources is changed in place and
        // then pushed into the application context's resources, so strings loaded afterwards use
        // the new locale.
        context.getApplicationContext().getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    @SuppressWarnings("deprecation")
    public static void setSystemLocaleLegacy(Configuration config, Locale locale) {
        config.locale = locale;
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static void setSystemLocale(Configuration config, Locale locale) {
        config.setLocale(locale);
    }

    public static void hideSoftKeyPad(Activity activity) {
        try {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus returns null when no view has focus. The resulting exception is
            // caught and logged, and the keyboard is left as it is.
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
        } catch (Exception e) {
            Logger.logStackTrace(Log.WARN, TAG, e);
        }
    }

    //used to call this service frequently
    public static void syncDataWithServer(String jobTag, Context ctx) {
        Logger.logInfo(Log.WARN, TAG, "syncDataWithServer");

        // Each block below checks its own preference flag and starts its request independently of
        // the others. Several refreshes can therefore start in one call, and a flag that is not
        // set skips only its own request.
        if (AppSharedPreferences.isOutgoingRatesUpdateAvailable(ctx)) {
            Logger.logInfo(Log.WARN, TAG, "updating outgoing rates");
            new OutgoingRatesHTTPRequestTask(ctx, false, null).execute();
        }

        if (AppSharedPreferences.isRoamingRatesUpadeAvailable(ctx)) {
            Logger.logInfo(Log.WARN, TAG, "updating roaming rates");
            final RoamingRatesHTTPRequest roamingRatesHTTPRequest = new RoamingRatesHTTPRequest(ctx, null);
            roamingRatesHTTPRequest.update();
        }

        if (AppSharedPreferences.isCountryListUpdateAvailable(ctx)) {
            Logger.logInfo(Log.WARN, TAG, "updating country list rates");
            final CountryListHTTPRequest countryListHTTPRequest = new CountryListHTTPRequest(ctx, null);
            countryListHTTPRequest.update();
        }

        if (AppSharedPreferences.isSwitchInfoUpdateAvailable(ctx)) {
            Logger.logInfo(Log.WARN, TAG, "updating switch info rates");
            SwitchInfoHTTPRequest switchInfoHTTPRequest = new SwitchInfoHTTPRequest(ctx);
            switchInfoHTTPRequest.getSwitchInfo();
        }

        if (AppSharedPreferences.isAppUpdateAvailable(ctx)) {
            Logger.logInfo(Log.WARN, TAG, "app update available");
            GetAppVersionHTTPRequest getAppVersionHTTPRequest = new GetAppVersionHTTPRequest(ctx);
            getAppVersionHTTPRequest.getLatestVersion();
        }

        if (AppSharedPreferences.isGcmRegIdChanged(ctx)) {
            Logger.logInfo(Log.WARN, TAG, "Gcm RegId Changed");
            String userid = AppSharedPreferences.getUserId(ctx);

            // The current registration id is read fresh instead of being taken from the flag
            // check, so the value sent is the latest one stored.
            String regId = GetRegistrationId.getRegistrationId(ctx);
            Logger.logDebug(Log.WARN, TAG, "regId:" + regId);

            //send the registration id only when both user id and registration id exist
            if (!(userid == null || regId.length() == 0)) {
                Logger.logDebug(Log.WARN, TAG, "Registered,sending GCM Registration Id to server:");
                GCMRegistrationHTTPRequest gcmRegistrationHTTPRequest = new GCMRegistrationHTTPRequest(ctx);
                gcmRegistrationHTTPRequest.update(userid, regId);
            }
        }

        // The stored DID number is released only when either the unsubscribe-called or device flag
        // is set, a DID number is stored, and the test forwarding status is false. The null
        // listener and arguments mean no result is reported back here.
        if ((AppSharedPreferences.isUnsubscibeRoamingCalled(ctx) || AppSharedPreferences.isDeviceAvailable(ctx))
                && AppSharedPreferences.getDIDNumber(ctx) != null
                && !AppSharedPreferences.getTestForwardingStatus(ctx)) {
            Logger.logInfo(Log.WARN, TAG, "freeing did as test forwarding status not true");
            UnsubscribeRoaming unsubscribeRoaming = new UnsubscribeRoaming(ctx, null);
            unsubscribeRoaming.unsubscribe(null, false);
        }

        if (AppSharedPreferences.isProfilePicAvailable(ctx)) {
            Logger.logInfo(Log.WARN, TAG, "download profile pic");
            ProfileUtils.downloadImage(ctx);
        }
    }

    //check whether the number belongs to a synced app user
    public static boolean isAjuraUser(Context context, String number) {
        Logger.logDebug(Log.WARN, TAG, "number:" + number);
        try {
            String[] projection = new String[]{"contact_id"};
            // Matching is an exact string comparison on contact_number, so the number must be in
            // the same form as the stored synced contacts. is_ajura is compared as the text "1".
            String selection = "contact_number=? AND is_ajura=?";
            String[] selectionArgs = new String[]{number, "1"};
            Cursor contactCursor = context.getContentResolver().
                    query(TableSyncedContact.CONTENT_URI, projection, selection, selectionArgs,
                            null);
            // Only whether a row exists matters. The contact_id that is read is never used, and
            // any exception gives false.
            boolean found = contactCursor != null && contactCursor.getCount() != 0;
            if (contactCursor != null)
                contactCursor.close();
            if (found) {
                return true;
            }
        } catch (Exception e) {
            Logger.logStackTrace(Log.WARN, TAG, e);
        }
        return false;
    }

    /**
     * Strips one leading '+' and every space, so "+1 234 567" becomes "1234567". Other characters
     * such as dashes stay, and null or empty input is returned as given.
     */
    public static String removeSign(String number) {

        if (number == null || number.length() == 0) {
            return number;
        }

        if (number.charAt(0) == '+') {
            number = number.substring(1);
        }
        return number.replace(" ", "");
    }

    public static String removeZeros(String remoteContactNumber) {

        if (remoteContactNumber == null || remoteContactNumber.length() == 0) {
            return remoteContactNumber;
        }

        String result = null;
        // Every character except digits and '+' is dropped first, so "+44 (0)20" becomes "+44020".
        String phoneNumer = remoteContactNumber.replaceAll("[^0-9+]", "");
        // The checks overwrite result in order. A leading '+' is removed, and a single leading '0'
        // is removed. A leading "00" then replaces that with the text after both zeros. For
        // example, "0091 98" gives "009198", then "09198", then "9198", and "098" gives "98". A
        // number without a leading '0' or '+' is returned cleaned but otherwise unchanged.
        if (phoneNumer.charAt(0) == '0' || phoneNumer.charAt(0) == '+') {
            if (phoneNumer.charAt(0) == '+') {
                result = phoneNumer.substring(1);
            }

            if (phoneNumer.charAt(0) == '0') {
                result = phoneNumer.substring(1);
            }

            if (phoneNumer.length() > 1 && phoneNumer.charAt(0) == '0' && phoneNumer.charAt(1) == '0') {
                result = phoneNumer.substring(2);
            }
        } else {
            result = phoneNumer;
        }
        return result;
    }

    //extract ISO3 country code from provided remote contact number
    public static String getISOFromNumber(String destinationNum) {
        String destinationISO = null;
        try {
            // substring(1) drops the first character, which callers supply as '+'. The lookup is
            // given only digits and returns either a two-letter region code or "--" when no prefix
            // matches.
            String countryISO = NumberPrefixToISO.getInstance().getCountryISO(destinationNum.substring(1));
            // An unmatched prefix yields an empty string, not null. Callers that test only for
            // null will therefore go on and query with "".
            if (countryISO.equalsIgnoreCase("--"))
                destinationISO = "";
            else {
                Locale loc = new Locale("", countryISO);
                // getISO3Country maps the two-letter code to three letters, for example "IN" to
                // "IND". It throws MissingResourceException for codes without a three-letter form,
                // and the catch below then leaves the result null.
                destinationISO = loc.getISO3Country();
            }
        } catch (Exception e) {
            Logger.logStackTrace(Log.INFO, TAG, e);
        }
        return destinationISO;
    }

    //extract Visited country rates of remote party
    public static String getVisitingCountryRates(Context context, String remoteContactNumber) {

        String rates = null;
        Logger.logDebug(Log.WARN, TAG, "getVisitingCountryRates");
        String countryISO = null;
        try {
            countryISO = getISOFromNumber("+" + remoteContactNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (countryISO != null) {
            // The lookup has two steps. The three-letter ISO finds the country name in the roaming
            // table, and that name then finds the Mobile per-minute rate in the check-rates table.
            // Only the first row of each query is used.
            String[] projection = new String[]{"ajuraRates", "countryName"};
            String selection = "countryIso=?";
            String[] selectionArgs = new String[]{countryISO};

            Cursor cursor = null;
            Cursor cursor2 = null;
            try {
                cursor = context.getContentResolver().query(TableRoamingRates.CONTENT_URI, projection, selection, selectionArgs, null);
                if (cursor != null && cursor.moveToFirst()) {
                    String countryName = cursor.getString(cursor.getColumnIndex("countryName"));
                    Logger.logDebug(Log.WARN, TAG, "countryName:" + countryName);

                    String[] projection2 = new String[]{"ratePerMin"};
                    String selection2 = "destinationName=? AND callType=?";
                    String[] selectionArgs2 = new String[]{countryName, "Mobile"};
                    cursor2 = context.getContentResolver().query(TableCheckRates.CONTENT_URI, projection2,
                            selection2, selectionArgs2, null);
                    Logger.logDebug(Log.WARN, TAG, "visiting country rates count:" + cursor2.getCount());
                    if (cursor2 != null && (cursor2.getCount() != 0)) {
                        cursor2.moveToFirst();
                        rates = cursor2.getString(cursor2.getColumnIndex("ratePerMin"));
                    }
                }
            } catch (Exception e) {
                Logger.logStackTrace(Log.WARN, TAG, e);
            } finally {
                // Both cursors are closed in the finally block, in reverse order of opening,
                // whether or not a query threw.
                if (cursor2 != null)
                    cursor2.close();
                if (cursor != null)
                    cursor.close();
            }
        }
        // The result is null when the ISO could not be found, no roaming row matched, no Mobile
        // rate exists for that country name, or a query failed.
        return rates;
    }

    public static int checkDIDStatus(Context ctx, String countryISO) {
        // 0 is returned when no country-list row has this ISO. The query runs outside the try, so
        // its exceptions reach the caller.
        int status = 0;
        String[] projection = new String[]{"countryISO", "didStatus"};
        String selection = "countryISO=?";
        String[] selectionArgs = new String[]{countryISO};
        Cursor cursor = ctx.getContentResolver().query(TableCountryList.CONTENT_URI, projection, selection, selectionArgs, null);
        try {
            if (cursor != null && cursor.getCount() != 0 && cursor.moveToFirst()) {
                // didStatus is stored as text and parsed here. A non-numeric value throws
                // NumberFormatException, which is not caught.
                status = Integer.parseInt(cursor.getString(cursor.getColumnIndex("didStatus")));
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return status;
    }

    //get country of the SIM card from the country list
    public static Country GetCountryBySim(Context ctx) {
        Country country = null;
        String caller_iso = null;
        Cursor cursor = null;
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            // The SIM's two-letter country code is converted to three letters because
            // TableCountryList is keyed by three-letter ISO codes, the same form getISOFromNumber
            // produces.
            caller_iso = tm.getSimCountryIso();
            Locale loc = new Locale("", caller_iso);
            caller_iso = loc.getISO3Country();

            String[] projection = new String[]{"_id", "countryName",
                    "countryCode", "countryISO"};
            String selection = "countryISO=?";
            String[] selectionArgs = new String[]{caller_iso};
            cursor = ctx.getContentResolver().query(TableCountryList.CONTENT_URI, projection, selection, selectionArgs, null);
            if (cursor != null) {
                // With no matching row, moveToFirst fails and the first read throws. The exception
                // is caught and logged, so the method returns null.
                cursor.moveToFirst();
                int countryId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                String countryName = cursor.getString(cursor.getColumnIndexOrThrow("countryName"));
                String countryCode = cursor.getString(cursor.getColumnIndexOrThrow("countryCode"));
                String countryIso = cursor.getString(cursor.getColumnIndexOrThrow("countryISO"));
                country = new Country(countryId, countryName, countryIso, countryCode);
            }
        } catch (Exception e) {
            Logger.logStackTrace(Log.WARN, TAG, e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return country;
    }

    public static String getOSVersion() {
        String osVersion = Build.VERSION.RELEASE;
        return osVersion;
    }

    //get mobile imei
    public static String getIMEI(Context context) {
        String imei = null;
        try {
            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The device id is tried first, and ANDROID_ID is used when it is null or empty.
            // Without the phone-state permission getDeviceId throws SecurityException, which is
            // caught and logged before the fallback runs, so null is returned.
            if (telephonyManager != null) {
                imei = telephonyManager.getDeviceId();
            } else {
                imei = null;
            }

            if (imei == null || imei.length() == 0) {
                imei = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
        } catch (Exception e) {
            Logger.logStackTrace(Log.WARN,TAG,e);
        }
        return imei;
    }

    public static boolean contains(final int[] array, final int key) {
        boolean result = false;
        // This is a linear scan that stops at the first match. An empty array gives false, and a
        // null array throws.
        for (int i : array) {
            if (key == i) {
                result = true;
                break;
            }
        }
        return result;
    }

    public static String getMainPackageName(Context context) {
        return context.getApplicationContext().getPackageName();
    }

    public static String getVersionCode(Context context) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The integer versionCode is returned as a decimal string, for example 42 becomes "42".
        return String.valueOf(packageInfo.versionCode);
    }

    public static int nthOccurrence(String str, char c, int n) {
        // n counts from zero, so n = 0 returns the first occurrence. In "a.b.c" with '.' and n =
        // 1, pos starts at 1, one loop pass finds 3, and 3 is returned. -1 is returned when there
        // are fewer than n + 1 occurrences.
        int pos = str.indexOf(c, 0);
        while (n-- > 0 && pos != -1)
            pos = str.indexOf(c, pos + 1);
        return pos;
    }

    public static String getContactNumberFromUri(String contactUri) {
        // Returns the text between the first ':' and the last '@', for input of the form
        // scheme:number@domain. Without an '@' the end index is -1 and substring throws
        // StringIndexOutOfBoundsException.
        String number = contactUri.substring(contactUri.indexOf(":") + 1, contactUri.lastIndexOf("@"));
        return number;
    }

    //the name is taken from the first quoted part of the contact uri
    public static String getRemoteContactName(Context context, String contactUri, String contactNumber) {

        ContactUtils.getContactName(context, contactNumber);
        String contactName = null;
        try {
            // The name is the text inside the first pair of double quotes, for example the display
            // name in a quoted "Name" before the address. With no quote, nameStart is 0 and
            // nameEnd is -1, so substring throws, the error is logged and null is returned.
            int nameStart = contactUri.indexOf('"') + 1;
            int nameEnd = contactUri.indexOf('"', nameStart);
            Logger.logInfo(Log.WARN, "end", "" + nameEnd);
            contactName = contactUri.substring(nameStart, nameEnd);
        } catch (Exception e) {
            Logger.logStackTrace(Log.WARN, TAG, e);
        }
        return contactName;

    }

    public static String getCallerRates(Context context, String countryISO) {
        String rates = null;
        // The rate is looked up for the country ISO held in AppSharedPreferences and for the
        // Mobile call type. Only the first matching row is read.
        countryISO = AppSharedPreferences.getCountryISO(context);
        try {
            String[] projection = new String[]{"ratePerMin", "countryISO"};
            String selection = "countryISO=? and callType=?";
            String[] selectionArgs = new String[]{countryISO, "Mobile"};
            Cursor cursor = context.getContentResolver().query(TableCheckRates.CONTENT_URI, projection, selection, selectionArgs, null);
            if (cursor != null && (cursor.moveToFirst())) {
                rates = cursor.getString(cursor.getColumnIndexOrThrow("ratePerMin"));
            }
            if (cursor != null)
                cursor.close();

        } catch (Exception e) {
            Logger.logStackTrace(Log.WARN, TAG, e);
        }

        return rates;

    }

    public static String getCalleeRates(Context context, String remoteContactNumber) {
        String rates = null;
        String countryISO = null;

        try {
            // The number is prefixed with '+' because getISOFromNumber always drops the first
            // character.
            countryISO = AppUtils.getISOFromNumber("+" + remoteContactNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (countryISO != null) {

            String[] projection1 = new String[]{"ratePerMin", "countryISO"};
            String selection1 = "countryISO=? and callType=?";
            String[] selectionArgs1 = new String[]{countryISO, "Mobile"};
            try {

                // This is the first Mobile per-minute rate for the callee's country. The result is
                // null if no ISO was found, no row matched, or the query failed.
                Cursor cursor = context.getContentResolver().query(TableCheckRates.CONTENT_URI,
                        projection1, selection1, selectionArgs1, null);
                if (cursor != null && (cursor.moveToFirst())) {
                    rates = cursor.getString(cursor.getColumnIndexOrThrow("ratePerMin"));
                }
                if (cursor != null)
                    cursor.close();
            } catch (Exception e) {
                Logger.logStackTrace(Log.WARN, TAG, e);
            }
        }
        return rates;
    }

    public static String getCountryCodeByIso(Context ctx, String countryISO) {
        Logger.logDebug(Log.WARN, TAG, "getCountryCodeByIso");
        String countryCode = null;
        Cursor cursor = null;
        try {
            String[] projection = new String[]{"_id", "countryCode"};
            String selection = "countryISO=?";
            String[] selectionArgs = new String[]{countryISO};
            cursor = ctx.getContentResolver().query(TableCountryList.CONTENT_URI, projection, selection, selectionArgs, null);
            if (cursor != null) {
                // An empty result makes getString throw, and that exception is caught and logged,
                // so the method returns null rather than crashing.
                cursor.moveToFirst();
                countryCode = cursor.getString(cursor.getColumnIndexOrThrow("countryCode"));
            }
        } catch (Exception e) {
            Logger.logStackTrace(Log.WARN, TAG, e);
        } finally {
            // The isClosed check avoids closing twice, since every path reaches this finally
            // block.
            if (cursor != null && !cursor.isClosed())
                cursor.close();

        }
        return countryCode;
    }

    public static String getCountryIsoByCode(Context ctx, String dialingCode) {
        String countryISO = null;
        String[] projection = new String[]{"_id", "countryISO"};
        String selection = "countryCode=?";
        String[] selectionArgs = new String[]{dialingCode};
        Cursor cursor = ctx.getContentResolver().query(TableCountryList.CONTENT_URI, projection, selection, selectionArgs, null);
        if (cursor != null) {
            // When several countries share a dialing code, only the first row returned is used. An
            // empty result gives null without throwing, though query exceptions are not caught
            // here.
            if (cursor.moveToFirst())
                countryISO = cursor.getString(cursor.getColumnIndexOrThrow("countryISO"));
            cursor.close();
        }
        return countryISO;
    }

    public static String getCountryNameByIso(Context ctx, String countryISO) {
        String countryName = null;
        String[] projection = new String[]{"_id", "countryName"};
        String selection = "countryISO=?";
        String[] selectionArgs = new String[]{countryISO};
        Cursor cursor = ctx.getContentResolver().query(TableCountryList.CONTENT_URI, projection, selection, selectionArgs, null);
        if (cursor != null) {
            // With no matching row the read throws, and the caught exception leaves countryName
            // null. The cursor is still closed afterwards.
            cursor.moveToFirst();
            try {
                countryName = cursor.getString(cursor.getColumnIndexOrThrow("countryName"));
            } catch (Exception e) {
                Logger.logStackTrace(Log.WARN, TAG, e);
            }
            cursor.close();
        }
        return countryName;
    }

    public static String getCountryNameFromNumber(Context context, String remoteContactNumber) {
        String country_iso, country_name = null;
        try {
            // ContactUtils supplies the number in a form that is prefixed with '+' here for
            // getISOFromNumber. The three-letter ISO it returns then feeds getCountryNameByIso.
            String abs = ContactUtils.getContactAbs(context, remoteContactNumber);
            country_iso = getISOFromNumber("+" + abs);
        } catch (Exception e) {
            country_iso = null;
            e.printStackTrace();
        }

        if (country_iso != null) {
            country_name = getCountryNameByIso(context, country_iso);
        }
        return country_name;
    }

    public static String getFixedLengthName(String name) {
        String newName;

        // A name exactly Constant.maxNameLength long also gets "..." appended, so every truncated
        // result is maxNameLength + 3 characters long.
        if (name.length() >= Constant.maxNameLength) {
            newName = name.substring(0, Constant.maxNameLength) + "...";
        } else {
            newName = name;
        }

        return newName;
    }

    /**
     * Convert input String to title case.
     */
    public static String capitalizeFirstChar(String input) {
        // Only the first character is upper-cased and the rest are lower-cased using English
        // rules, so "hELLO wORLD" becomes "Hello world", not per-word capitals. An empty string is
        // returned as is, and null throws.
        String result = input;
        if (input.length() != 0) {
            result = input.substring(0, 1).toUpperCase(
                    Locale.ENGLISH)
                    + input.substring(1).toLowerCase(
                    Locale.ENGLISH);
        }
        return result;
    }

    public static float getScreenDensity(Context context) {

        // This is the display density scale factor, for example 2.0 on an xhdpi screen, used to
        // convert dp values to pixels.
        return context.getResources().getDisplayMetrics().density;
    }

    //show low balance alert with option to buy credits
    public static void dialogLowBalanceAlert(final Context context, String message, final String screenName) {

        // An analytics event is recorded when the dialog is shown and again when Buy Credits is
        // pressed, but only when screenName is non-null.
        if (screenName != null) {
            Map<String, String> eventAttr = new HashMap<>();
            eventAttr.put("Action", "Low Balance");
            AnalyticsEvent.addEvent(screenName, eventAttr);
        }

        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_yes_no);
        // The dialog_yes_no layout is reused, with its title, message and two buttons relabelled
        // for this case. setLayout must follow setContentView so the window spans the full width.
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        TextView title = (TextView) dialog.findViewById(R.id.textTitleContent);
        TextView messageText = (TextView) dialog.findViewById(R.id.textMessageContent);
        Button buttonOK = (Button) dialog.findViewById(R.id.buttonYes);
        Button buttonCancel = (Button) dialog.findViewById(R.id.buttonNo);
        title.setText(context.getString(R.string.lowBalance));
        messageText.setText(message);
        dialog.setCancelable(true);

        buttonOK.setText(context.getString(R.string.buycredits));
        buttonCancel.setText(context.getString(R.string.dismiss));
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (screenName != null) {
                    Map<String, String> eventAttr = new HashMap<>();
                    eventAttr.put("Action", "Buy Credits");
                    AnalyticsEvent.addEvent(screenName, eventAttr);
                }
                Intent intent = new Intent(context, BuyCreditsActivity.class);
                context.startActivity(intent);
                // The purchase screen is started before the dialog is dismissed. Dismiss is the
                // only action of the second button.
                dialog.dismiss();
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //Check update app dialog
    public static void updateApp(final Context context) {

        // DialogSlideAnim is combined with bottom gravity so the dialog appears at the bottom
        // edge. It is not cancelable, so only the two buttons close it.
        final Dialog dialog = new Dialog(context, R.style.DialogSlideAnim);
        dialog.setContentView(R.layout.dialog_yes_no);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        TextView title = (TextView) dialog.findViewById(R.id.textTitleContent);
        TextView message = (TextView) dialog.findViewById(R.id.textMessageContent);
        Button buttonOK = (Button) dialog.findViewById(R.id.buttonYes);
        Button buttonCancel = (Button) dialog.findViewById(R.id.buttonNo);

        title.setText(context.getString(R.string.ajura_update));
        message.setText(context.getString(R.string.updateMessage));
        dialog.setCancelable(false);

        buttonOK.setText(context.getString(R.string.update_now));
        buttonCancel.setText(context.getString(R.string.update_later));
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.launchPlayStore(context);
                dialog.dismiss();
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //Check force update app dialog
    public static void forceUpdateApp(final Context context) {

        // Same layout as updateApp, but the second button is hidden and back or outside touches
        // are ignored. The only way out is the update button, which opens the Play Store listing
        // and then dismisses the dialog.
        final Dialog dialog = new Dialog(context, R.style.DialogSlideAnim);
        dialog.setContentView(R.layout.dialog_yes_no);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        TextView title = (TextView) dialog.findViewById(R.id.textTitleContent);
        TextView message = (TextView) dialog.findViewById(R.id.textMessageContent);
        Button buttonOK = (Button) dialog.findViewById(R.id.buttonYes);
        Button buttonCancel = (Button) dialog.findViewById(R.id.buttonNo);

        title.setText(context.getString(R.string.ajura_update));
        message.setText(context.getString(R.string.forceUpdateMessage));

        dialog.setCancelable(false);

        buttonOK.setText(context.getString(R.string.update));
        buttonCancel.setVisibility(View.GONE);
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.launchPlayStore(context);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public static String getFormatedDate(long millisecond) {
        String dateFormat = "dd/MM/yyyy";
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.US);
        Calendar calendar = Calendar.getInstance();
        // The instant is formatted in the device's default time zone, in the same dd/MM/yyyy form
        // as getDate.
        calendar.setTimeInMillis(millisecond);
        return formatter.format(calendar.getTime());
    }

    public static String checkMonthName(int month) {
        DateFormatSymbols symbols = new DateFormatSymbols();

        String[] monthNames = symbols.getShortMonths();
        // month is 1-based, so 1 gives the first short month name of the default locale.
        // getShortMonths has 13 entries and the last is empty, so 13 gives "", while 0 or 14
        // throws ArrayIndexOutOfBoundsException.
        String monthName = monthNames[month - 1];
        return monthName;
    }

    public static String getCountryFlag(String countryISO, String countryName) {
        // A lowercase country name found by indexOf in COUNTRY_LIST_DISTINCT_FLAG gets a
        // name-based key, where each non-alphanumeric character becomes '_', so "Saint Lucia"
        // gives "saint_lucia". Any other country uses its lowercase ISO.
        int index = Constant.COUNTRY_LIST_DISTINCT_FLAG.indexOf(countryName.toLowerCase(Locale.ENGLISH));
        String flagLink;
        if (index != -1)
            flagLink = countryName.replaceAll("[^a-zA-Z0-9]", "_").toLowerCase(Locale.ENGLISH);
        else
            flagLink = countryISO.toLowerCase(Locale.ENGLISH);
        return flagLink;
    }

    public static String getFormattedFloat(float inputFloat) {
        Logger.logDebug(Log.WARN, TAG, "getFormattedFloat");
        // Whole values lose the decimal part and others keep it, so 3.0f gives "3" and 3.5f gives
        // "3.5".
        return inputFloat == (int) inputFloat ? String.valueOf((int) inputFloat) : String.valueOf(inputFloat);
    }

    //sum of both values rounded to two decimals
    public static float setTwoRoundDecimals(String firstValue, String secondValue) {
        // "1.234" and "2.1" sum to about 3.334, which is formatted as "3.33" and parsed back.
        // DecimalFormat rounds half-even by default and uses US symbols, so the separator is a dot.
        float sum = Float.valueOf(firstValue).floatValue() + Float.valueOf(secondValue).floatValue();
        // A non-numeric input string throws NumberFormatException from Float.valueOf, which
        // reaches the caller.
        return Float.valueOf(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format(sum));
    }

    //Convert our server date into our phone defined time
    public static String convertServerToLocalTime(String serverTime, String diffTime) {

        String localTime = null;
        boolean isAdd = false;
        // diffTime is a sign followed by HH:mm, for example "+05:30". A leading '-' means the
        // offset is added. Any other first character means it is subtracted, and the first
        // character is always dropped.
        if (diffTime.substring(0, 1).equals("-")) {
            Log.i(TAG, "Add Gmt difference");
            isAdd = true;
        } else {
            Log.i(TAG, "Subtract Gmt difference");
        }

        String GMT_Difference_Number_String = diffTime.substring(1);
        Log.i(TAG, "Absolute GMT_Difference:" + GMT_Difference_Number_String);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // If serverTime cannot be parsed, this current time remains in place and is converted
        // instead.
        Date server_Date_Time = new Date();

        //Get Server Time
        try {
            server_Date_Time = f.parse(serverTime);
        } catch (Exception e) {
            Log.i(TAG, "Exception:" + e.getMessage());
            e.printStackTrace();
        }
        Log.i(TAG, "Server Time:" + server_Date_Time.toString());

        //Get GMT difference(In milliseconds)
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.US);
        // Parsing HH:mm in UTC turns the offset into a plain duration in milliseconds, so "05:30"
        // gives 19,800,000.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date df = null;
        try {
            df = simpleDateFormat.parse(GMT_Difference_Number_String);

            Log.i(TAG, "Difference from server time: " + df);

            Log.i(TAG, "Difference from server time(in milliseconds): " + df.getTime());

        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "Exception:" + e.getStackTrace());
        }

        // A null df means the offset failed to parse, and null is returned.
        if (server_Date_Time != null && df != null) {

            //Calculating Gmt time(Server time +/- GMTDiff)
            long GMT_Time_InMillis;

            if (isAdd) {
                GMT_Time_InMillis = server_Date_Time.getTime() + df.getTime();
            } else {
                GMT_Time_InMillis = server_Date_Time.getTime() - df.getTime();
            }

            Log.i(TAG, "GMT Time (In Millisecond): " + GMT_Time_InMillis);
            //Getting local TimeZone difference from Gmt Time(In milliseconds)
            TimeZone localTimeZone = TimeZone.getDefault();

            Log.i(TAG, "localTimeZone:" + localTimeZone);


            // getRawOffset ignores daylight saving, so during summer time the result can be an
            // hour off the wall clock. Because the server time was parsed and is formatted in the
            // default zone, the printed clock equals server time minus the server offset plus this
            // raw offset. For example, 12:00:00 with "+05:30" and a +01:00 zone prints 07:30:00.
            int localDifferenceFromGmt = localTimeZone.getRawOffset();

            Log.i(TAG, "rawOffset:" + localDifferenceFromGmt);

            // Converting milliseconds to milliseconds leaves the value unchanged, so this equals
            // the raw offset.
            long localTimeInMillis_Diff = TimeUnit.MILLISECONDS.convert(localDifferenceFromGmt, TimeUnit.MILLISECONDS);

            Log.i(TAG, "Local Time Difference From Gmt:" + localTimeInMillis_Diff);


            //Calculating Local time(Gmt + Local difference in millis)
            long LocalTimeInMillis = GMT_Time_InMillis + localTimeInMillis_Diff;

            Log.i(TAG, "Calculated Local Time(InMillSecond):" + LocalTimeInMillis);

            //Getting local time
            Date localTime_tmp = new Date(LocalTimeInMillis);

            Log.i(TAG, "Calculated Local Time:" + localTime_tmp);

            SimpleDateFormat localformater = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
            localTime = localformater.format(localTime_tmp);

            Log.i(TAG, "formated Local Time:" + localTime);
        }

        return localTime;
    }

    public static void myToast(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.show();
    }

    public static void myDialog(Context context, String title, String message) {
        // The cast requires an Activity context, and any other context throws ClassCastException.
        // The keyboard is hidden first so it does not cover the dialog.
        AppUtils.hideSoftKeyPad((Activity) context);
        final DialogOk dialog = new DialogOk(context,title,message,context.getString(R.string.btn_ok));
        dialog.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The OK button dismisses the dialog only while it is still showing, so a second
                // tap does nothing.
                if(dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    public static boolean isNumeric(String str){
        Logger.logDebug(Log.WARN,TAG,"inputString:"+str);
        // Only one or more ASCII digits across the whole string count. "" , "-1" and "1.5" give
        // false, and null throws.
        boolean found = str.matches("[0-9]+");
        Logger.logDebug(Log.WARN,TAG,"found:"+found);
        return found;
    }

    public static int[] parseVersion(String version) {
        Logger.logDebug(Log.WARN,TAG,"parse version:"+version);
        String[] arrayToFindLength = version.split("\\.");
        Logger.logDebug(Log.WARN,TAG,"lenght:"+arrayToFindLength.length);
        // The result always has three slots, so "2.5" gives {2, 5, 0}. More than three parts
        // throws ArrayIndexOutOfBoundsException, and a non-numeric part throws
        // NumberFormatException.
        int[] versions = new int[3];
        for(int i =0; i < arrayToFindLength.length ; i++){
            Logger.logDebug(Log.WARN,TAG,"version"+i+":"+arrayToFindLength[i]);
            versions[i] = Integer.parseInt(arrayToFindLength[i]);
        }
        return versions;
    }

    public static void getAdvertisingId(final Context context) {
        // getAdvertisingIdInfo blocks and throws if called on the main thread, so it runs on a new
        // thread. The id is only logged, never returned or stored.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                String id = null;

                try {
                    id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                } catch (Exception e) {
                    Logger.logStackTrace(Log.INFO,TAG,e);
                }
                Logger.logDebug(Log.INFO,TAG,"AdId:"+id);
            }
        });
        thread.start();
    }

    public static String getAppVersion(Context context) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // versionName is the user-facing version string, and null is returned if the package
        // lookup fails.
        return (packageInfo != null) ? packageInfo.versionName : null;
    }

    public static void showSoftKayPad(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            // toggleSoftInput flips the keyboard's current state, so if it is already visible this
            // call can hide it. Errors are only logged.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                    InputMethodManager.HIDE_IMPLICIT_ONLY);
        } catch (Exception e) {
            Logger.logStackTrace(Log.WARN,TAG,e);
        }
    }
}
