/*
 * Static helpers for the dialer's contact features. They normalise a dialled or incoming number
 * into a digits-only international form, look up a contact's name, ID, number or photo through the
 * Contacts provider, and report whether the device's API level reaches given releases. Each lookup
 * builds a PhoneLookup, Phone or Data query from the number or contact ID, reads a matching row,
 * closes the cursor and returns null when nothing matches. The API checks decide which columns and
 * StrictMode options are used here and in the image loader.
 */
package com.renvenor.app.dialer.contacts;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;

import com.renvenor.app.MainActivity;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.Logger;

public class ContactUtils {

    private static final String TAG = "ContactList.ContactUtils";

    /**
     * Private, so the class is used only through its static methods.
     */
    private ContactUtils() {
    }

    /**
     * Normalises a number to the country code followed by national digits, with no plus sign or
     * international zeros, and logs the result. incomingNumber must not be null, since isEmpty is
     * called on it directly. A string with no digits or plus signs yields an empty string.
     */
    public static String getContactAbs(Context context, String incomingNumber) {
        String contactAbs = "";
        if(!(incomingNumber.isEmpty()) || incomingNumber.length() != 0) {
            // Keeps only digits and plus signs, so "+44 (20) 7-1" becomes "+442071".
            contactAbs = incomingNumber.replaceAll("[^0-9+]", "");
            if(contactAbs.length() != 0) {
                // There are three cases. A leading plus is dropped along with the zeros after it,
                // keeping at least one digit, so "+0049" gives "49" and "+000" gives "0". A
                // leading "00" is dropped, so "004420" gives "4420". Anything else is treated as a
                // national number.
                if(contactAbs.charAt(0) == '+')
                    contactAbs = contactAbs.substring(1).replaceFirst("^0+(?!$)", "");
                else
                if(contactAbs.length() > 1 && contactAbs.charAt(0) == '0' && contactAbs.charAt(1) == '0')
                    contactAbs = contactAbs.substring(2);
                else {
                    // National numbers get the country code for the registered country ISO, passed
                    // through AppUtils.removeSign, put in front, and one leading trunk zero is
                    // removed. So "0123" and "123" both end up as that code followed by "123".
                    String countryIso  = AppSharedPreferences.getRegistrationInfo(context).getCountryIso();
                    Logger.logDebug(5, TAG, "countryIso: " + countryIso);
                    contactAbs = (new StringBuilder()).append(AppUtils.removeSign(AppUtils.getCountryCodeByIso(context, countryIso))).append(contactAbs.charAt(0) != '0' ? contactAbs : contactAbs.substring(1)).toString();
                }
                Logger.logDebug(5, TAG, (new StringBuilder()).append("contactAbs:").append(contactAbs).toString());
                return contactAbs;
            }
        }
        return "";
    }

    /**
     * Turns on StrictMode logging of every detectable thread and VM violation, replacing any
     * policies already set; below API 9 it does nothing. From API 11, thread violations also flash
     * the screen, and more than one live MainActivity instance counts as a VM violation.
     */
    @TargetApi(11)
    public static void enableStrictMode() {
        if(hasGingerbread()) {
            android.os.StrictMode.ThreadPolicy.Builder threadpolicybuilder = (new android.os.StrictMode.ThreadPolicy.Builder()).detectAll().penaltyLog();
            android.os.StrictMode.VmPolicy.Builder vmpolicybuilder = (new android.os.StrictMode.VmPolicy.Builder()).detectAll().penaltyLog();
            if(hasHoneycomb()) {
                threadpolicybuilder.penaltyFlashScreen();
                vmpolicybuilder.setClassInstanceLimit(MainActivity.class, 1).setClassInstanceLimit(MainActivity.class, 1);
            }
            android.os.StrictMode.setThreadPolicy(threadpolicybuilder.build());
            android.os.StrictMode.setVmPolicy(vmpolicybuilder.build());
        }
    }

    /**
     * Looks the number up through PhoneLookup's filter URI, which lets the provider match it
     * against stored phone numbers, and returns the display name from the first row. Returns null
     * when nothing matches, when the query gives no cursor, or when any exception is thrown; the
     * exception is only printed.
     */
    public static String getContactName(Context context, String phoneNumber) {
        String contactName = null;
        try {
            Uri uri = android.net.Uri.withAppendedPath(android.provider.ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                                                       android.net.Uri.encode(phoneNumber));
            String[] projection = new String[]{
                    android.provider.ContactsContract.PhoneLookup.DISPLAY_NAME,
                    android.provider.ContactsContract.PhoneLookup._ID
            };

            Cursor c = context.getContentResolver().query(uri, projection,
                                                          null, null, null);
            if(c != null) {
                if(c.moveToFirst()) {
                    contactName = c.getString(c.getColumnIndex(android.provider.ContactsContract.PhoneLookup.DISPLAY_NAME));
                } else {
                    Logger.logInfo(5, "Contact", (new StringBuilder()).append("Contact Not Found @ ").append(phoneNumber).toString());
                    contactName = null;
                }
                c.close();
                return contactName;
            }
        } catch(Exception exception) {
            exception.printStackTrace();
        }
        return contactName;
    }

    /**
     * Appends the encoded argument to the Phone content URI, projects only the NUMBER column and
     * returns it from the first row. Returns null when there is no row, no cursor or an exception.
     */
    public static String getContactNumber(Context context, String str) {
        String contactNumber  = null;
        try {
            Uri uri = android.net.Uri.withAppendedPath(android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                                       android.net.Uri.encode(str));
            String[] projection = new String[]{
                    android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER,
            };

            Cursor c = context.getContentResolver().query(uri, projection, null,
                                                          null, null);
            if(c != null) {
                if(c.moveToFirst()) {
                    contactNumber = c.getString(c.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER));
                } else {
                    Logger.logInfo(5, "Contact", (new StringBuilder()).append("Contact Not Found @ ").append(str).toString());
                    contactNumber = null;
                }
                c.close();
                return contactNumber;
            }
        } catch(Exception exception) {
            exception.printStackTrace();
        }
        return contactNumber;
    }
    /**
     * Runs the same PhoneLookup query as getContactName but walks every matching row. When several
     * contacts share the number, the _ID of the last row is the one returned. Returns null when
     * none match; any exception is logged and also gives null.
     */
    public static String getContactId(Context context,String phone_Number)
    {
        String value = null;
        try {
        Uri phoneUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone_Number));
        Cursor cursor = context.getContentResolver().query(phoneUri, new String[] {
                ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID }, null, null, null);

        if (cursor.moveToFirst()) {
            do{
                value = cursor.getString(cursor.getColumnIndex( ContactsContract.PhoneLookup._ID));
            }while (cursor.moveToNext());
        }
        cursor.close();

        }catch(Exception e)
        {
            Logger.logStackTrace(5, "ContactList.ContactUtils", e);
        }
        return value;
    }



    /**
     * Finds the first contact matching the number and builds its full-size display photo URI,
     * Contacts/<id>/display_photo. No check is made that the contact actually has a photo. Returns
     * null when no contact matches or the query gives no cursor.
     */
    public static Uri getPhotoData(Context context, String phoneNo)
    {
        Uri uri=null;
        Cursor cursor = context.getContentResolver().query(Uri.
                        withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNo)),
                        new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID },
                        null,null,null);

        if (cursor != null) {
            if (cursor.moveToNext()) {
            String name =
                    cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));
            // _ID is read as a string and parsed to a long for ContentUris. A non-numeric value
            // would throw NumberFormatException out of this method, since nothing here catches it.
            String contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));



            // Build the contact's full-size display photo URI
            Uri personUri = ContentUris.withAppendedId(
                    ContactsContract.Contacts.CONTENT_URI,
                    Long.parseLong(contactId));
            uri = Uri.withAppendedPath(personUri, ContactsContract.Contacts.Photo.DISPLAY_PHOTO);
            }
            cursor.close();

        }

        return uri;
    }


    /**
     * Returns the PHOTO_THUMBNAIL_URI string of the first contact matching the number. On API 11
     * and later, ImageLoader.loadContactPhotoThumbnail parses such a string as a URI. Returns null
     * when nothing matches, when the contact has no thumbnail, or after a printed exception.
     */
    public static String getPhotoThumbnailData(Context context, String phoneNo)
    {
        String thumbnailPath=null;
        try {
            // PHOTO_THUMBNAIL_URI exists only from API 11, so earlier releases project _ID in its
            // place.
            String[] projection = new String[]{ hasHoneycomb()? ContactsContract.PhoneLookup
                    .PHOTO_THUMBNAIL_URI : ContactsContract.PhoneLookup._ID,
                    ContactsContract.PhoneLookup._ID };

            Uri uri = android.net.Uri.withAppendedPath
                    (android.provider.ContactsContract.PhoneLookup.CONTENT_FILTER_URI, android.net.Uri.encode(phoneNo));


            Cursor c = context.getContentResolver().query(uri, projection,null,
                                    null, null);

            if (c != null) {
                if (c.moveToFirst()) {
                    thumbnailPath =  c.getString(c.getColumnIndex
                            (ContactsContract.PhoneLookup.PHOTO_THUMBNAIL_URI));
                } else {
                    Logger.logInfo(5, "Contact", "Contact Not Found @ " + phoneNo);
                    thumbnailPath = null;

                }
                c.close();
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        return thumbnailPath;
    }




    /**
     * Returns Contacts/<id>/photo only if the Data table holds a photo row for contactId;
     * otherwise it returns null. The ID is a long, so concatenating it into the selection gives a
     * plain numeric comparison. The finally block closes the cursor on every return, including the
     * early ones.
     */
    public static Uri getPhotoUri(final Context context, final long contactId) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI,
                                           null,
                                           ContactsContract.Data.CONTACT_ID + "=" + contactId + " AND "
                                           + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'",
                                           null, null);
            if (cursor != null) {
                if (!cursor.moveToFirst()) {
                    return null; // no photo
                }
            } else {
                return null; // error in cursor process
            }
            Uri person = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
            return Uri.withAppendedPath(person, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    /**
     * True from API 12 (Honeycomb MR1).
     */
    public static boolean hasHoneycombMR1()
    {
        boolean flag;
        if(Build.VERSION.SDK_INT >= 12)
            flag = true;
        else
            flag = false;
        return flag;
    }

    /**
     * True from API 11 (Honeycomb). Used to choose thumbnail columns, photo URI forms and
     * StrictMode options.
     */
    public static boolean hasHoneycomb()
    {
        boolean flag;
        if(Build.VERSION.SDK_INT >= 11)
            flag = true;
        else
            flag = false;
        return flag;
    }


    /**
     * True from API 9 (Gingerbread), the first release with StrictMode.
     */
    public static boolean hasGingerbread()
    {
        boolean flag;
        if(android.os.Build.VERSION.SDK_INT >= 9)
            flag = true;
        else
            flag = false;
        return flag;
    }


    /**
     * True from API 14 (Ice Cream Sandwich).
     */
    public static boolean hasICS()
    {
        boolean flag;
        if(Build.VERSION.SDK_INT >= 14)
            flag = true;
        else
            flag = false;
        return flag;
    }

}
