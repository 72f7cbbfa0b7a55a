/*
 * Parses server messages that carry a GMT offset, a balance and batches of call history rows, and
 * writes those rows into the history content provider. onMessageReceive stores the offset in gmt,
 * passes the balance to UpdateBalance, then walks the array and hands each counted group of rows
 * to the parser for its kind. onFamilySharingIM requests a fresh balance and sends every row to
 * the family sharing parser. Most parsers split a comma separated row, convert its timestamp to
 * local date and time using gmt, fill a History and either insert it or update the row with the
 * same call_id. gmt is shared state that each public entry point sets before any parser reads it.
 */
package com.renvenor.app.dialer.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.Appirater;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.balanceupdate.UpdateBalance;
import com.renvenor.app.balanceupdate.UpdateBalanceHTTPRequest;
import com.renvenor.app.database.tables.TableHistory;

import java.util.Random;

public class OnInstantMessageHistory {

    private static final String TAG = "OnInstantMessageHistory";
    /**
     * Passed as the first argument of every Logger call in this class.
     */
    private static final int Log_Level = 5;
    Context context;
    /**
     * Holds the text after "=" in the message's GMT entry; it stays null until onMessageReceive or
     * onFamilySharingIM runs, and the parsers pass it to convertServerToLocalTime.
     */
    String gmt;

    /**
     * The context supplies the content resolver for history queries and updates, and is handed to
     * HistoryUtils, Appirater and the balance updaters.
     */
    public OnInstantMessageHistory(Context context) {
        this.context = context;
    }

    /**
     * Row layout: 0 caller, 1 called, 2 mode code, 3 server timestamp, 4 duration, 5 charge, 6
     * call id. The caller becomes the contact number and the call type is 1. A row without a call
     * id is logged and dropped, and a row whose call id already exists exactly once is updated
     * rather than inserted.
     */
    private void roamingHistory(String history) {
        Logger.logDebug(Log_Level, TAG, "roamingHistory:" + history);
        try {
            // An index past the end at 0 to 3, or a non-numeric mode code, throws into the outer
            // catch, so the whole row is skipped with only a stack trace logged.
            String[] split = history.split(",");
            String callerId = split[0];
            String calledId = split[1];
            int callMode;
            int callModeCode = Integer.parseInt(split[2]);

            // Only code 2 keeps its value. Every other code, for example 1 or 7, is stored as mode
            // 3.
            if (callModeCode == 2) {
                callMode = 2;
            } else {
                callMode = 3;
            }


            String dateAndTimeString = split[3];
            Logger.logDebug(Log_Level, TAG, "dateAndTimeString server:" + dateAndTimeString);


            // The local result is expected as date and time separated by one space; the date part
            // is stored as it is and the time part is reformatted to 12 hour form.
            String serverTime = AppUtils.convertServerToLocalTime(dateAndTimeString, gmt);
            Logger.logDebug(Log_Level, TAG, "dateAndTimeString local:" + serverTime);

            String[] dateAndTimeSplit = serverTime.split(" ");
            String date = dateAndTimeSplit[0];
            String time = "";

            // If the converted string has no space, split yields one element, so the whole string
            // becomes the date and time stays empty.
            if (dateAndTimeSplit.length > 1) {
                time = AppUtils.convert24HourTimeto12HourTime(dateAndTimeSplit[1]);
            }

            int duration = 0;

            // A missing or non-numeric duration is logged and left at 0, and the row is still
            // recorded.
            try {
                duration = Integer.parseInt(split[4]);
            } catch (Exception e) {
                Logger.logStackTrace(Log_Level, TAG, e);

            }

            // The charge falls back to 0 in the same way, so a row with field 5 missing is saved
            // with a zero charge.
            float callCharge = 0;
            try {
                callCharge = Float.parseFloat(split[5]);
            } catch (Exception e) {
                Logger.logStackTrace(Log_Level, TAG, e);

            }


            // String.split drops trailing empty strings, so a row ending in a comma, like
            // "a,b,2,t,10,0.5,", has only six elements; reading index 6 then throws and callId
            // stays null.
            String callId = null;
            try {
                callId = split[6];
            } catch (Exception e) {
                Logger.logStackTrace(Log_Level, TAG, e);
            }

            // The lookup below is keyed on call_id, so without one the row is not written at all.
            if (callId == null) {
                Logger.logDebug(Log_Level, TAG, "callId null:");
            } else {
                Logger.logDebug(Log_Level, TAG, "call Type:" + 1);
                Logger.logDebug(Log_Level, TAG, "from:" + callerId);
                Logger.logDebug(Log_Level, TAG, "to:" + calledId);
                Logger.logDebug(Log_Level, TAG, "call mode:" + callMode);
                Logger.logDebug(Log_Level, TAG, "call Date:" + date);
                Logger.logDebug(Log_Level, TAG, "call time:" + time);
                Logger.logDebug(Log_Level, TAG, "duration:" + duration);
                Logger.logDebug(Log_Level, TAG, "call charge:" + callCharge);
                Logger.logDebug(Log_Level, TAG, "Call ID:" + callId);


                // Charge status is always set to 1 for rows that come from the server.
                History historyObj = new History();
                historyObj.setCallType(1);
                historyObj.setContactNumber(callerId);
                historyObj.setCallCharge(callCharge);
                historyObj.setCallDate(date);
                historyObj.setCallTime(time);
                historyObj.setDuration(duration);
                historyObj.setCallMode(callMode);
                historyObj.setCallId(callId);
                historyObj.setCallChargeStatus(1);

                // Only the call_id column is fetched because the cursor is used just for its row
                // count.
                String[] projection = new String[]{"call_id"};
                String selection = "call_id=?";
                String selectionArgs[] = new String[]{callId};
                Cursor cursor = context.getContentResolver().query(
                        TableHistory.CONTENT_URI,
                        projection,
                        selection,
                        selectionArgs,
                        null);

                // Exactly one match means update; zero matches, a null cursor, or two or more
                // matches all fall to the insert branch. The roaming event is sent on both
                // branches with the row's duration.
                if (cursor != null && cursor.getCount() == 1) {
                    HistoryUtils.updateHistory(context, historyObj);
                    Logger.logDebug(Log_Level, TAG, "Update History...");
                    Appirater.eventRoamingCall(context, historyObj.getDuration());
                } else {
                    HistoryUtils.saveHistory(context, historyObj);
                    Logger.logDebug(Log_Level, TAG, "Save History...");
                    Appirater.eventRoamingCall(context, historyObj.getDuration());
                }
                // The cursor is closed once either branch has run.
                if (cursor != null) cursor.close();
            }

        } catch (Exception e) {
            Logger.logStackTrace(Log_Level, TAG, e);
        }

    }

    /**
     * Uses the same row layout and mode mapping as roamingHistory but stores call type 2. A
     * missing call id is generated instead of dropping the row, and the row is always inserted
     * with no call_id lookup, so a repeated message adds another entry.
     */
    private void ajuraHistory(String history) {
        Logger.logDebug(Log_Level, TAG, "Ajura Number History:" + history);

        try {
            String[] split = history.split(",");
            String callerId = split[0];
            String calledId = split[1];
            int callMode;
            // A failed parse here or an index past the end at 0 to 3 lands in the outer catch and
            // nothing is saved.
            int callModeCode = Integer.parseInt(split[2]);

            if (callModeCode == 2) {
                callMode = 2;
            } else {
                callMode = 3;
            }


            String dateAndTimeString = split[3];
            // The timestamp is converted with gmt and split on a space exactly as in
            // roamingHistory.
            String serverTime = AppUtils.convertServerToLocalTime(dateAndTimeString, gmt);
            String[] dateAndTimeSplit = serverTime.split(" ");
            String date = dateAndTimeSplit[0];
            String time = "";

            if (dateAndTimeSplit.length > 1) {
                time = AppUtils.convert24HourTimeto12HourTime(dateAndTimeSplit[1]);
            }

            int duration = 0;

            try {
                duration = Integer.parseInt(split[4]);
            } catch (Exception e) {
                Logger.logStackTrace(Log_Level, TAG, e);

            }


            float callCharge = 0;
            try {
                callCharge = Float.parseFloat(split[5]);
            } catch (Exception e) {
                Logger.logStackTrace(Log_Level, TAG, e);

            }


            String callId = null;
            try {
                callId = split[6];
            } catch (Exception e) {
                Logger.logStackTrace(Log_Level, TAG, e);
            }


            // The generated id is the current time in seconds as text followed by a random number
            // from 0 to 8998; with a random value of 42 it is that seconds text plus "42", so its
            // length varies with the random part.
            if (callId == null) {
                Logger.logDebug(Log_Level, TAG, "callId null:");

                try {
                    callId = AppUtils.getCurrentTimeStampInSecond() + String.valueOf(new Random().nextInt(8999));
                } catch (Exception e) {
                    Logger.logStackTrace(Log_Level, TAG, e);
                    // If the id cannot be built, the method returns and no row is saved.
                    return;
                }

            }


            Logger.logDebug(Log_Level, TAG, "call Type:" + 2);
            Logger.logDebug(Log_Level, TAG, "from:" + callerId);
            Logger.logDebug(Log_Level, TAG, "to:" + calledId);
            Logger.logDebug(Log_Level, TAG, "call mode:" + callMode);
            Logger.logDebug(Log_Level, TAG, "call Date:" + date);
            Logger.logDebug(Log_Level, TAG, "call time:" + time);
            Logger.logDebug(Log_Level, TAG, "duration:" + duration);
            Logger.logDebug(Log_Level, TAG, "call charge:" + callCharge);
            Logger.logDebug(Log_Level, TAG, "Call ID:" + callId);


            History historyObj = new History();
            historyObj.setCallType(2);
            historyObj.setContactNumber(callerId);
            historyObj.setCallCharge(callCharge);
            historyObj.setCallDate(date);
            historyObj.setCallTime(time);
            historyObj.setDuration(duration);
            historyObj.setCallMode(callMode);
            historyObj.setCallId(callId);
            historyObj.setCallChargeStatus(1);

            // saveHistory is called without checking call_id, unlike the roaming and callback
            // parsers.
            HistoryUtils.saveHistory(context, historyObj);
            Logger.logDebug(Log_Level, TAG, "Save Ajura Number History...");
        } catch (Exception e) {
            Logger.logStackTrace(Log_Level, TAG, e);
        }


    }

    /**
     * logic for callback history
     *
     * @param history
     */
    private void callBackHistory(String history) {
        // Uses the roaming row layout, but the mode from field 2 is stored as sent, the called
        // number becomes the contact, and the call type is 0. A row with no call id is dropped.
        Logger.logDebug(Log_Level, TAG, "Callback History:" + history);

        try {
            String[] split = history.split(",");
            String callerId = split[0];
            String calledId = split[1];
            // No mapping is applied, so any integer the server sends becomes the stored call mode.
            int callMode = Integer.parseInt(split[2]);

            String dateAndTimeString = split[3];
            // Date and time come from the converted timestamp exactly as in the other parsers,
            // with an empty time when there is no space.
            String serverTime = AppUtils.convertServerToLocalTime(dateAndTimeString, gmt);
            String[] dateAndTimeSplit = serverTime.split(" ");
            String date = dateAndTimeSplit[0];
            String time = "";
            if (dateAndTimeSplit.length > 1) {
                time = AppUtils.convert24HourTimeto12HourTime(dateAndTimeSplit[1]);
            }
            int duration = 0;
            try {
                duration = Integer.parseInt(split[4]);
            } catch (Exception e) {
                Logger.logStackTrace(Log_Level, TAG, e);

            }


            float callCharge = 0;
            try {
                callCharge = Float.parseFloat(split[5]);
            } catch (Exception e) {
                Logger.logStackTrace(Log_Level, TAG, e);

            }


            // As elsewhere, a row with fewer than seven fields, including one with a trailing
            // empty field, leaves callId null.
            String callId = null;
            try {
                callId = split[6];
            } catch (Exception e) {
                Logger.logStackTrace(Log_Level, TAG, e);
            }


            if (callId == null) {
                Logger.logDebug(Log_Level, TAG, "YYYY callId null:");
            } else {
                Logger.logDebug(Log_Level, TAG, "call Type:" + 0);
                Logger.logDebug(Log_Level, TAG, "from:" + callerId);
                Logger.logDebug(Log_Level, TAG, "to:" + calledId);
                Logger.logDebug(Log_Level, TAG, "call mode:" + callMode);
                Logger.logDebug(Log_Level, TAG, "call Date:" + date);
                Logger.logDebug(Log_Level, TAG, "call time:" + time);
                Logger.logDebug(Log_Level, TAG, "duration:" + duration);
                Logger.logDebug(Log_Level, TAG, "call charge:" + callCharge);
                Logger.logDebug(Log_Level, TAG, "Call ID:" + callId);

                History historyObj = new History();
                historyObj.setCallType(0);
                // For callback rows the contact is the called party, field 1, not the caller.
                historyObj.setContactNumber(calledId);
                historyObj.setCallCharge(callCharge);
                historyObj.setCallDate(date);
                historyObj.setCallTime(time);
                historyObj.setDuration(duration);
                historyObj.setCallMode(callMode);
                historyObj.setCallId(callId);
                historyObj.setCallChargeStatus(1);

                // The existence check matches the roaming parser: exactly one row with this
                // call_id selects an update.
                String[] projection = new String[]{"call_id"};
                String selection = "call_id=?";
                String selectionArgs[] = new String[]{callId};
                Cursor cursor = context.getContentResolver().query(
                        TableHistory.CONTENT_URI,
                        projection,
                        selection,
                        selectionArgs,
                        null);


                // The update branch sends no Appirater event, so only the first time a call id is
                // seen, when it is inserted, is eventCall reported.
                if (cursor != null && cursor.getCount() == 1) {
                    HistoryUtils.updateHistory(context, historyObj);
                    Logger.logDebug(Log_Level, TAG, "Update History...");

                }

                else {

                    HistoryUtils.saveHistory(context, historyObj);

                    // The event is sent after saveHistory has returned, using the duration already
                    // parsed into the History.
                    Appirater.eventCall(context, historyObj.getDuration());

                    Logger.logDebug(Log_Level, TAG, "Save History...");
                }
                if (cursor != null) cursor.close();
            }
        } catch (Exception e) {
            Logger.logStackTrace(Log_Level, TAG, e);

        }


    }

    /**
     * Same row layout, type 0, raw mode, called party as contact and call_id update-or-insert rule
     * as callBackHistory, but it sends no Appirater event on either branch.
     */
    private void callThroughHistory(String history) {
        Logger.logDebug(Log_Level, TAG, "Through History:" + history);

        try {
            String[] split = history.split(",");
            String callerId = split[0];
            String calledId = split[1];
            // The mode is taken as sent from field 2, and a non-numeric value drops the row in the
            // outer catch.
            int callMode = Integer.parseInt(split[2]);

            String dateAndTimeString = split[3];
            String serverTime = AppUtils.convertServerToLocalTime(dateAndTimeString, gmt);
            String[] dateAndTimeSplit = serverTime.split(" ");
            String date = dateAndTimeSplit[0];
            String time = "";
            if (dateAndTimeSplit.length > 1) {
                time = AppUtils.convert24HourTimeto12HourTime(dateAndTimeSplit[1]);
            }
            int duration = 0;
            try {
                duration = Integer.parseInt(split[4]);
            } catch (Exception e) {
                Logger.logStackTrace(Log_Level, TAG, e);

            }


            float callCharge = 0;
            try {
                callCharge = Float.parseFloat(split[5]);
            } catch (Exception e) {
                Logger.logStackTrace(Log_Level, TAG, e);

            }


            String callId = null;
            try {
                callId = split[6];
            } catch (Exception e) {
                Logger.logStackTrace(Log_Level, TAG, e);
            }


            // Rows without a call id are logged and not stored.
            if (callId == null) {
                Logger.logDebug(Log_Level, TAG, "YYYY callId null:");
            } else {
                Logger.logDebug(Log_Level, TAG, "call Type:" + 0);
                Logger.logDebug(Log_Level, TAG, "from:" + callerId);
                Logger.logDebug(Log_Level, TAG, "to:" + calledId);
                Logger.logDebug(Log_Level, TAG, "call mode:" + callMode);
                Logger.logDebug(Log_Level, TAG, "call Date:" + date);
                Logger.logDebug(Log_Level, TAG, "call time:" + time);
                Logger.logDebug(Log_Level, TAG, "duration:" + duration);
                Logger.logDebug(Log_Level, TAG, "call charge:" + callCharge);
                Logger.logDebug(Log_Level, TAG, "Call ID:" + callId);

                History historyObj = new History();
                historyObj.setCallType(0);
                historyObj.setContactNumber(calledId);
                historyObj.setCallCharge(callCharge);
                historyObj.setCallDate(date);
                historyObj.setCallTime(time);
                historyObj.setDuration(duration);
                historyObj.setCallMode(callMode);
                historyObj.setCallId(callId);
                historyObj.setCallChargeStatus(1);

                // The call_id query decides the branch: one match updates, anything else inserts.
                String[] projection = new String[]{"call_id"};
                String selection = "call_id=?";
                String selectionArgs[] = new String[]{callId};
                Cursor cursor = context.getContentResolver().query(
                        TableHistory.CONTENT_URI,
                        projection,
                        selection,
                        selectionArgs,
                        null);


                if (cursor != null && cursor.getCount() == 1) {
                    HistoryUtils.updateHistory(context, historyObj);
                    Logger.logDebug(Log_Level, TAG, "Update History...");

                } else {

                    HistoryUtils.saveHistory(context, historyObj);
                    Logger.logDebug(Log_Level, TAG, "Save History...");
                }
                if (cursor != null) cursor.close();
            }
        } catch (Exception e) {
            Logger.logStackTrace(Log_Level, TAG, e);

        }


    }

    /**
     * Family sharing rows use their own layout: 0 sharer, 1 receiver, 2 duration, 3 charge, 4
     * server timestamp, 5 call id. The receiver becomes the contact, the call type is 0 and the
     * mode is fixed at 4. Rows are always inserted, even when the call id is missing.
     */
    private void familySharingHistory(String history) {
        Logger.logDebug(Log_Level, TAG, "Family Sharing:" + history);
        try {
            String[] split = history.split(",");
            String sharerId = split[0];
            String recieverId = split[1];
            // Duration and charge are read before the timestamp here, and each falls back to 0 on
            // a missing or non-numeric value.
            int duration = 0;

            try {
                duration = Integer.parseInt(split[2]);
            } catch (Exception e) {
                Logger.logStackTrace(Log_Level, TAG, e);

            }

            float charge = 0;
            try {
                charge = Float.parseFloat(split[3]);
            } catch (Exception e) {
                Logger.logStackTrace(Log_Level, TAG, e);

            }


            // A row with fewer than five fields throws at this index and is dropped by the outer
            // catch.
            String dateAndTimeString = split[4];
            Logger.logDebug(Log_Level, TAG, "dateAndTimeString server:" + dateAndTimeString);
            String serverTime = AppUtils.convertServerToLocalTime(dateAndTimeString, gmt);
            Logger.logDebug(Log_Level, TAG, "dateAndTimeString local:" + serverTime);
            String[] dateAndTimeSplit = serverTime.split(" ");
            String date = dateAndTimeSplit[0];
            String time = "";


            if (dateAndTimeSplit.length > 1) {
                time = AppUtils.convert24HourTimeto12HourTime(dateAndTimeSplit[1]);
            }

            // Unlike the other parsers, a null call id does not stop the save; the History is
            // stored with a null call id.
            String callId = null;
            try {
                callId = split[5];
            } catch (Exception e) {
                Logger.logStackTrace(Log_Level, TAG, e);
            }


            Logger.logDebug(Log_Level, TAG, "call Type:" + 0);
            Logger.logDebug(Log_Level, TAG, "from:" + sharerId);
            Logger.logDebug(Log_Level, TAG, "to:" + recieverId);
            Logger.logDebug(Log_Level, TAG, "call mode:" + 4);
            Logger.logDebug(Log_Level, TAG, "call Date:" + date);
            Logger.logDebug(Log_Level, TAG, "call time:" + time);
            Logger.logDebug(Log_Level, TAG, "duration:" + duration);
            Logger.logDebug(Log_Level, TAG, "call charge:" + charge);
            Logger.logDebug(Log_Level, TAG, "Call ID:" + callId);

            History historyObj = new History();
            historyObj.setCallType(0);
            historyObj.setContactNumber(recieverId);
            historyObj.setCallCharge(charge);
            historyObj.setCallDate(date);
            historyObj.setCallTime(time);
            historyObj.setDuration(duration);
            // Mode 4 is set directly for every family sharing row instead of being read from the
            // message.
            historyObj.setCallMode(4);
            historyObj.setCallId(callId);
            historyObj.setCallChargeStatus(1);

            // No call_id lookup is done, so the same row received twice is stored twice.
            HistoryUtils.saveHistory(context, historyObj);
            Logger.logDebug(Log_Level, TAG, "Save History...");


        } catch (Exception e) {
            Logger.logStackTrace(Log_Level, TAG, e);

        }
    }

    /**
     * Updates an existing history row instead of creating one. It reads field 1 as the number, 4
     * as duration, 5 as charge and 6 as call id, ignores the timestamp, and writes only the
     * charge, charge status and duration. If no row matches both the number and the call id,
     * nothing is written.
     */
    private void freeCallHistory(String string) {
        Logger.logInfo(Log_Level, TAG, "free call history");
        try {
            String id = null;

            String[] split = string.split(",");
            // An index past the end at 1 throws into the outer catch; the other fields fall back
            // to 0 or null in their own catches.
            String number = split[1];
            float charge = 0;
            try {
                charge = Float.parseFloat(split[5]);

            } catch (Exception e) {
                Logger.logStackTrace(Log_Level, TAG, e);
            }

            Logger.logDebug(Log_Level, TAG, "Freecall : " + string);
            String callId = null;

            try {
                callId = split[6];
            } catch (Exception e) {
                Logger.logStackTrace(Log_Level, TAG, e);
            }

            int duration = 0;
            try {
                duration = Integer.parseInt(split[4]);
            } catch (Exception e) {
                Logger.logStackTrace(Log_Level, TAG, e);
            }
            // Only _id is fetched; it is used to target the update below.
            String[] projection = new String[]{"_id"};
            String selection = "contact_number=?AND call_id=?";
            String selectionArgs[] = new String[]{number, callId};
            Uri updateUri = TableHistory.CONTENT_URI;


            Cursor cursor = context.getContentResolver().query(
                    updateUri,
                    projection,
                    selection,
                    selectionArgs,
                    null);


            // When several rows match, only the first row's _id is used.
            if (cursor != null && cursor.moveToFirst()) {
                Logger.logDebug(Log_Level, TAG, "cursor not null");

                id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));

            } else {
                Logger.logDebug(Log_Level, TAG, "cursor null");


            }
            if (cursor != null) cursor.close();

            // A null id means no matching row, so the method ends without inserting anything.
            if (id != null) {
                Logger.logInfo(Log_Level, TAG, "updating free call history");
                ContentValues values = new ContentValues();
                Logger.logInfo(Log_Level, TAG, "Call Charge:" + charge);

                // The three values overwrite the stored charge, status and duration; other columns
                // such as date, time and mode are left unchanged.
                values.put("call_charge", charge);
                values.put("call_charge_status", 1);
                values.put("call_duration", duration);

                String where = "_id=?";
                // The _id string is passed as the single where argument, so at most the one row
                // found above is changed.
                String[] whereArgs = new String[]{"" + id};
                // The returned count is only logged; the method does not act on it.
                int count = context.getContentResolver().update(updateUri, values, where, whereArgs);
                Logger.logDebug(Log_Level, TAG, "update count:" + count);
            }


        } catch (Exception e) {
            Logger.logStackTrace(Log_Level, TAG, e);
        }
    }

    /**
     * Index 1 holds "GMT=...", index 2 "balance=...". From index 3 on, each
     * "type=count" entry is followed by count comma separated history rows.
     */
    public void onMessageReceive(String[] strMessage) {
        // Index 0 is never read; index 1 and index 2 must contain "=", or the split index throws
        // out of this method before any history is processed.
        String str1;

        str1 = strMessage[1];
        String[] arrayGmt = str1.split("=");
        // gmt must be set before the loop below, because every timestamp-based parser converts its
        // time with it.
        gmt = arrayGmt[1];
        Logger.logDebug(Log_Level, TAG, "GMT:" + gmt);

        String balance = strMessage[2];
        String[] arrayBalance = balance.split("=");
        balance = arrayBalance[1];
        Logger.logDebug(Log_Level, TAG, "balance:" + balance);


        // A balance that does not parse as a float is logged, and history processing still
        // continues.
        try {
            float balanceFloat = Float.parseFloat(balance);
            UpdateBalance.update(context, balanceFloat);
        } catch (Exception e) {
            Logger.logStackTrace(Log_Level, TAG, e);

        }


        // Each header advances i by its row count inside the inner loop, and the outer i++ then
        // lands on the next header. For example, with headers "Roaming=2" at index 3 and
        // "Callback=1" at index 6, the roaming rows are read at 4 and 5, and the callback row at
        // 7.
        for (int i = 3; i < strMessage.length; i++) {
            String type = strMessage[i];
            String[] split = type.split("=");
            // The count after "=" must be an integer; a header without "=" or with a non-numeric
            // count throws out of this method and ends the loop.
            int total = Integer.parseInt(split[1]);


            // Types are matched by substring in this order: Roaming, Ajura, Callback, Freecall,
            // CallThrough. Only matched types with a non-zero count consume rows. For any other
            // header, or a count of 0, the next element is read as the next header.
            if (type.contains("Roaming") && total != 0) {
                for (int j = 0; j < total; j++) {
                    i++;
                    // The array read sits outside the try, so a count larger than the remaining
                    // elements throws ArrayIndexOutOfBoundsException out of this method.
                    String history = strMessage[i];
                    try {
                        // A failure in one row is logged, and the rest of the group and the later
                        // groups are still processed.
                        roamingHistory(history);
                    } catch (Exception e) {
                        Logger.logError(Log_Level, TAG, "Exception:" + e.getMessage());
                    }
                }


            } else if (type.contains("Ajura") && total != 0) {

                for (int j = 0; j < total; j++) {
                    i++;
                    String history = strMessage[i];
                    try {
                        // Ajura rows are always inserted, with an id generated when the row has
                        // none.
                        ajuraHistory(history);


                    } catch (Exception e) {
                        Logger.logError(Log_Level, TAG, "Exception:" + e.getMessage());
                    }
                }
            }
            else if (type.contains("Callback") && total != 0) {
                for (int j = 0; j < total; j++) {
                    i++;
                    String history = strMessage[i];
                    try {

                    // Callback rows are inserted or updated by call_id, and a first insert also
                    // reports the call to Appirater.
                    callBackHistory(history);

                    }
                    catch (Exception e)
                    {
                        Logger.logError(Log_Level,TAG,"Exception:"+e.getMessage());
                    }
                }


            } else if (type.contains("Freecall") && total != 0) {
                for (int j = 0; j < total; j++) {
                    i++;
                    String history = strMessage[i];
                    try {

                    // Free call rows only update history rows that already exist with the same
                    // number and call id.
                    freeCallHistory(history);

                    }
                    catch (Exception e)
                    {
                        Logger.logError(Log_Level,TAG,"Exception:"+e.getMessage());
                    }
                }
            } else if (type.contains("CallThrough") && total != 0) {

                for (int j = 0; j < total; j++) {
                    i++;
                    String history = strMessage[i];
                    try {

                    // Call through rows follow the callback rules without the Appirater event.
                    callThroughHistory(history);

                    }
                    catch (Exception e)
                    {
                        Logger.logError(Log_Level,TAG,"Exception:"+e.getMessage());
                    }
                }

            }
        }

    }

    public void onFamilySharingIM(String[] string) {

        // Starts the HTTP balance refresh before parsing, instead of reading the balance from
        // index 2, which this method never reads.
        Logger.logDebug(Log_Level, TAG, "onFamilySharingIM");
        // update balance immediately
        new UpdateBalanceHTTPRequest(context).update();


        String str1 = string[1];
        String[] arrayGmt = str1.split("=");
        // gmt is set before the loop because familySharingHistory converts each row's timestamp
        // with it.
        gmt = arrayGmt[1];


        // Every element from index 3 on is treated as a family sharing row, with no type or count
        // headers; the parser catches its own errors, so one bad row does not stop the rest.
        for (int i = 3; i < string.length; i++) {
            String history = string[i];
            familySharingHistory(history);

        }

    }
}
