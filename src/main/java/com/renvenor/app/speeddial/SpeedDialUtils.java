/*
 * Reads and writes rows of the speed-dial table through the content resolver, one row per slot,
 * keyed by indexNumber and holding that slot's contactNumber. saveSpeedDialEntry acts as an
 * upsert: it queries for a row with the slot and calls updateTransactionStatus when one exists,
 * otherwise it inserts a new row. deleteSpeedDialEntry removes a slot and returns the deleted
 * count, and getSpeedDialNumber reads a slot's number back.
 */
package com.renvenor.app.speeddial;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.renvenor.app.Utility.Logger;
import com.renvenor.app.database.tables.TableSpeedDial;

public class SpeedDialUtils {
    private static final String TAG = "SpeedDialUtils";

    /**
     * Slot 0 or a null number is rejected with a log line and nothing is written. For example,
     * slot 5 with no row inserts {indexNumber=5, contactNumber}, and a second call for slot 5
     * updates that row instead of adding another.
     */
    public static void saveSpeedDialEntry(Context mActivity, int indexNumber, String contactNumber) {

        Logger.logInfo(Log.WARN, TAG, "indexNumber : " + indexNumber);
        Logger.logInfo(Log.WARN, TAG, "contactNumber : " + contactNumber);

        if(indexNumber != 0 && contactNumber != null) {
            String[] projection = new String[] {
                    BaseColumns._ID,
                    "indexNumber",
                    "contactNumber",
            };

            String selection = null;
            String[] selectionArgs = null;

            if(indexNumber != 0) {
                selection = "indexNumber=?";
                selectionArgs = new String[] { "" + indexNumber };
            }

            Cursor cursor = mActivity.getContentResolver().query(
                    TableSpeedDial.CONTENT_URI,
                    projection,
                    selection,
                    selectionArgs,
                    null);

            // A non-empty result means the slot already has a row, so only its number is
            // overwritten.
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                updateTransactionStatus(mActivity, indexNumber, contactNumber);
            } else {
                ContentValues values = new ContentValues();
                values.put("indexNumber", indexNumber);
                values.put("contactNumber", contactNumber);
                // Insert returns the new row's URI, which is logged.
                final Uri uri = mActivity.getContentResolver().insert(TableSpeedDial.CONTENT_URI, values);
                Logger.logDebug(Log.WARN, "uri", uri.toString());

            }
            if (cursor != null) {
                cursor.close();
            }
        } else {
            Logger.logInfo(Log.WARN, TAG, "Details are null");
        }
    }

    /**
     * Overwrites contactNumber on rows whose indexNumber matches. Slot 0 or a null number does
     * nothing. A zero update count is only logged and is not reported to the caller.
     */
    public static void updateTransactionStatus(Context mActivity,int indexNumber,String contactNumber) {

        Logger.logInfo(Log.WARN, TAG, "indexNumber:" + indexNumber);
        Logger.logInfo(Log.WARN, TAG, "contactNumber:" + contactNumber);

        if(indexNumber != 0 && contactNumber != null) {
            ContentValues values = new ContentValues();
            values.put("contactNumber", contactNumber);
            String selection = "indexNumber=?";
            String[] selectionArgs = new String[] {
                    "" + indexNumber
            };

            Uri uri = TableSpeedDial.CONTENT_URI;
            int count = mActivity.getContentResolver().update(uri, values, selection, selectionArgs);
            if (count == 0) {
                Logger.logInfo(Log.WARN, TAG,"Speed dial not updated for index number : " + indexNumber);
            } else {
                Logger.logInfo(Log.WARN, TAG,"Speed dial updated for index number : " + indexNumber);
            }
        } else {
            Logger.logInfo(Log.WARN, TAG, "Details is null");
        }
    }

    /**
     * Returns how many rows were removed. The fragment treats exactly 1 as success.
     */
    public static int deleteSpeedDialEntry(Context mActivity,int indexNumber) {
        String[] selectionArgs = null;

        String selection = null;
        // For slot 0, the selection and its arguments stay null, so the delete is sent with no row
        // filter.
        if(indexNumber != 0) {
            selection = "indexNumber=?";

            selectionArgs = new String[] {
                    ""+indexNumber
            };
        }

        Uri uri = TableSpeedDial.CONTENT_URI;
        int count = mActivity.getContentResolver().delete(uri, selection, selectionArgs);
        Logger.logDebug(Log.WARN, TAG, "Speed dial index "+ indexNumber +" removed count is " + count);
        return count;
    }

    /**
     * Returns the stored number for a slot, or null when the slot has no row or the query returns
     * no cursor. Only the first matching row is read.
     */
    public static String getSpeedDialNumber(Context context, int indexNumber) {
        String contactNumber = null;

        String[] projection = new String[] {
                BaseColumns._ID,
                "indexNumber",
                "contactNumber",
        };

        String selection = "indexNumber=?";
        String[] selectionArgs = {
                ""+indexNumber
        };

        Cursor cursor = context.getContentResolver().query(
                TableSpeedDial.CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                null);

        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            contactNumber = cursor.getString(cursor.getColumnIndex("contactNumber"));
        }

        if (cursor != null) {
            cursor.close();
        }

        return contactNumber;
    }
}
