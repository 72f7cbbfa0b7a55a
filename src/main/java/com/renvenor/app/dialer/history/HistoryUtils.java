package com.renvenor.app.dialer.history;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.database.tables.TableHistory;
import com.renvenor.app.dialer.contacts.ContactUtils;
import com.renvenor.app.dialer.contacts.ImageLoader;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Utility methods for reading and writing the call history.
 */
@SuppressWarnings("deprecation")
public class HistoryUtils {

    private static final String TAG = "HistoryUtils";
    /**
     * Upper bound on rows kept for one number on one date. It is enforced by deleteHistoryExtra.
     */
    private static final int MAX_CALL_HISTRY_PER_DATE_AND_CONTACT=5;
    /**
     * Get the preferred height for items in the ListView of conversations
     */
    public static int getListPreferredItemHeight(Activity act) {
        final TypedValue typedValue = new TypedValue();
        act.getTheme().resolveAttribute(
                android.R.attr.listPreferredItemHeight, typedValue, true);
        final DisplayMetrics metrics = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return (int) typedValue.getDimension(metrics);
    }

    /**
     * Runs on a background thread. Returns null when the fragment is detached, the photo file is
     * missing, or decoding gives nothing.
     */
    public static Bitmap loadContactPhotoThumbnail(String contactUri, int imageSize, Fragment fragment) {
        if (!fragment.isAdded() || fragment.getActivity() == null) {
            // Ensures the Fragment is still added to an activity. As this method is called in a
            // background thread, there's the possibility the Fragment is no longer attached and
            // added to an activity. If so, no need to spend resources loading the contact photo.
            return null;
        }

        // Instantiates an AssetFileDescriptor. Given a content Uri pointing to an image file, the
        // ContentResolver can return an AssetFileDescriptor for the file.
        AssetFileDescriptor afd = null;

        // This "try" block catches an Exception if the file descriptor returned from the Contacts
        // Provider doesn't point to an existing file.
        try {
            Uri thumbUri;
            // If Android 3.0 or later, converts the Uri passed as a string to a Uri object.
            if (ContactUtils.hasHoneycomb()) {
                thumbUri = Uri.parse(contactUri);
            } else {
                // For versions prior to Android 3.0, appends the string argument to the content
                // Uri for the Contacts table.
                final Uri contactUri1 = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactUri);

                // Appends the content Uri for the Contacts.Photo table to the previously
                // constructed contact Uri to yield a content URI for the thumbnail image
                thumbUri = Uri.withAppendedPath(contactUri1, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
            }
            // Retrieves a file descriptor from the Contacts Provider.
            afd = fragment.getActivity().getContentResolver().
                    openAssetFileDescriptor(thumbUri, "r");

            // Gets a FileDescriptor from the AssetFileDescriptor. A BitmapFactory object can
            // decode the contents of a file pointed to by a FileDescriptor into a Bitmap.
            FileDescriptor fileDescriptor = afd.getFileDescriptor();

            // The image is decoded toward a square of imageSize on both sides.
            if (fileDescriptor != null) {
                // Decodes a Bitmap from the image pointed to by the FileDescriptor, and scales it
                // to the specified width and height
                return ImageLoader.decodeSampledBitmapFromDescriptor(
                        fileDescriptor, imageSize,imageSize);

            }
        } catch (FileNotFoundException e) {
            // If the file pointed to by the thumbnail URI doesn't exist, or the file can't be
            // opened in "read" mode, ContentResolver.openAssetFileDescriptor throws a
            // FileNotFoundException.
            e.printStackTrace();
        } finally {
            // If an AssetFileDescriptor was returned, try to close it
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException e) {
                    // Closing a file descriptor might cause an IOException if the file is
                    // already closed. Nothing extra is needed to handle this.
                }
            }
        }

        // If the decoding failed, returns null
        return null;
    }



    /**
     * A null selection deletes every history row.
     */
    public static void deleteAllHistory(Context context) {

        int delete = context.getContentResolver().delete(TableHistory.CONTENT_URI, null, null);
        Logger.logDebug(Log.WARN,TAG,"rows delete:"+delete);
    }
    /**
     * Deletes the rows that HistoryFragment's filter 2 shows, those with call_type "2".
     */
    public static void deleteAjuraHistory(Context context) {
        String[] selectionArgs={"2"};
        int delete = context.getContentResolver().delete(TableHistory.CONTENT_URI, "call_type=?", selectionArgs);
        Logger.logDebug(Log.WARN,TAG,"rows delete:"+delete);
    }
    /**
     * Deletes rows with call_type "1".
     */
    public static void deleteRoamingHistory(Context context) {
        String[] selectionArgs={"1"};
        int delete = context.getContentResolver().delete(TableHistory.CONTENT_URI, "call_type=?", selectionArgs);
        Logger.logDebug(Log.WARN,TAG,"rows delete:"+delete);
    }
    /**
     * Filters on call_mode "2", not on call_type.
     */
    public static void deleteMissedHistory(Context context) {
        String[] selectionArgs={"2"};
        int delete = context.getContentResolver().delete(TableHistory.CONTENT_URI, "call_mode=?", selectionArgs);
        Logger.logDebug(Log.WARN,TAG,"rows delete:"+delete);
    }


    /**
     * The number comes from the Uri path. Without a date, every row for that Uri is deleted.
     */
    public static void deleteHistory(Context context,Uri contactUri,String callDate) {

        String selection=null;
        String[] selectionArgs=null;

        if(callDate!=null)
        {
            selection="call_date=?";
            selectionArgs=new String[]{callDate};
        }


        int delete = context.getContentResolver().delete(contactUri, selection, selectionArgs);
        Logger.logDebug(Log.WARN,TAG,"rows delete:"+delete);
    }
    // Keeps at most MAX_CALL_HISTRY_PER_DATE_AND_CONTACT entries of a number on a date
    public static void deleteHistoryExtra(Context context,String phoneNumber,String callDate) {

        // Newest first, so index MAX_CALL_HISTRY_PER_DATE_AND_CONTACT is the sixth-newest row.
        Cursor data=context.getContentResolver().query(Uri.parse(TableHistory.CONTENT_URI + "/" + phoneNumber),new String[]{"_id"},"call_date=?",new String[]{callDate},"_id desc");

        if(data!=null && data.getCount()>MAX_CALL_HISTRY_PER_DATE_AND_CONTACT)
        {
            // Exactly one row is deleted per call. For example, with 6 rows on the date the row at
            // index 5 goes and 5 remain.
            data.moveToPosition(MAX_CALL_HISTRY_PER_DATE_AND_CONTACT);
            String id=data.getString(data.getColumnIndexOrThrow("_id"));

            String selection="_id=?";
            String[] selectionArgs=new String[]{id};
            int delete = context.getContentResolver().delete(TableHistory.CONTENT_URI, selection, selectionArgs);
            Logger.logDebug(Log.WARN,TAG,"rows delete:"+delete);
        }
        // The cursor is closed whether or not a row was deleted.
        if(data!=null)
        {
            data.close();
        }

    }
    public static void saveHistory(Context context,History history) {
        // Any exception, including a null insert result reaching historyUri.toString(), is logged
        // and swallowed. Callers never see a failure.
        try {
            String contactNumber = AppUtils.removeSign(history.getContactNumber());
            String contactName = history.getContactName();
            int callMode = history.getCallMode();
            int duration=history.getDuration();
            String callId = history.getCallId();

            Logger.logInfo(Log.WARN,TAG,"contactNumber:"+contactNumber);
            Logger.logInfo(Log.WARN,TAG,"callMode:"+callMode);
            Logger.logInfo(Log.WARN,TAG,"callDuration:"+duration);
            Logger.logInfo(Log.WARN,TAG,"callId:"+callId);

            // A row is written only with a non-null number and a non-zero call mode. Otherwise it
            // is logged and dropped.
            if (contactNumber != null && callMode != 0) {
                ContentValues values = new ContentValues();
                values.put("contact_number", contactNumber);
                // When the name is null, contact_name is left out and the table's default applies.
                if (contactName != null) {
                    values.put("contact_name", contactName);
                }
                values.put("call_mode", callMode);
                values.put("call_time", history.getCallTime());
                values.put("call_date", history.getCallDate());
                values.put("call_duration", duration);
                values.put("call_charge", history.getCallCharge());
                values.put("call_type", history.getCallType());
                values.put("call_id", history.getCallId());

                Uri historyUri = context.getContentResolver().insert(TableHistory.CONTENT_URI, values);
                Logger.logDebug(Log.WARN, "historyUri", historyUri.toString());
                // Trims rows for the call_date stored in this row.
                HistoryUtils.deleteHistoryExtra(context, contactNumber, history.getCallDate());
            } else {
                Logger.logInfo(Log.WARN,TAG,"contactNumber or callMode is null");
            }
        }
        catch (Exception ex)
        {
            Logger.logStackTrace(Log.WARN,TAG,ex);
        }
    }
    /**
     * Updates only call_charge and call_type, matching on call_id. A null callId is sent as the
     * string "null".
     */
    public static void updateHistory(Context context,History history) {
        try {
            String callId = history.getCallId();
            Logger.logInfo(Log.WARN,TAG,"callId:"+callId);
            ContentValues values = new ContentValues();
            values.put("call_charge", history.getCallCharge());
            values.put("call_type", history.getCallType());

            context.getContentResolver().update(TableHistory.CONTENT_URI, values, "call_id=?", new String[]{"" + callId});
        }
        catch (Exception ex)
        {
            Logger.logStackTrace(Log.WARN,TAG,ex);
        }
    }
}
