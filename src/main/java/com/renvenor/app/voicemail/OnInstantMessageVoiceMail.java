/*
 * Parses a voicemail notification delivered as an array of strings and mirrors its entries into
 * the TableVoiceMails provider. onMessageReceive takes a GMT value from messages[1] and an entry
 * count from messages[2], both in "key=value" form. It then turns each following entry into a
 * VoiceMailItems with a local-time date. updateVoiceMailDetails upserts each item, matched on
 * date, and afterwards deletes stored rows whose date is not in the received list.
 */
package com.renvenor.app.voicemail;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.database.tables.TableVoiceMails;

import java.util.ArrayList;

public class OnInstantMessageVoiceMail {

    private static final String Tag = "OnInstantMessageVoiceMail";
    Context appContext;

    public OnInstantMessageVoiceMail(Context appContext) {
        this.appContext = appContext;
    }

    public void onMessageReceive(String[] messages) {

        Logger.logDebug(5, Tag, "Voicemail msg");
        // Three header slots are required; fewer returns without touching the table.
        if (messages == null || messages.length < 3) {
            Logger.logDebug(5, Tag, "Voicemail msg incomplete");
            return;
        }
        // Only the part after the first "=" is used, so "count=2" gives "2".
        String[] gmtField = messages[1].split("=");
        String[] countField = messages[2].split("=");
        if (gmtField.length < 2 || countField.length < 2) {
            Logger.logDebug(5, Tag, "Voicemail msg header incomplete");
            return;
        }
        String gmtValue = gmtField[1];
        int count;
        try {
            // A non-numeric count drops the whole message.
            count = Integer.parseInt(countField[1]);
        } catch (NumberFormatException e) {
            Logger.logDebug(5, Tag, "Voicemail msg count invalid");
            return;
        }
        Logger.logDebug(5, Tag, "GMT:" + gmtValue);
        Logger.logDebug(5, Tag, "Count:" + count);
        // Clamps the count to the entries actually present: a count of 5 with messages.length 6
        // becomes min(5, 3) = 3, and a negative count becomes 0.
        count = Math.max(0, Math.min(count, messages.length - 3));

        ArrayList<VoiceMailItems> voiceMailItems = new ArrayList<>();
        String fullMessage;
        String serialNumber;
        String callerNumber;
        String date;
        String status;
        // each entry: serial number, caller number, "date time", status
        for (int i = 3; i < count + 3; i++) {
            fullMessage = messages[i];
            if (fullMessage == null) {
                continue;
            }
            // An entry needs four comma-separated fields; a short entry skips only itself, not the
            // message.
            String[] subData = fullMessage.split(",");
            if (subData.length < 4) {
                Logger.logDebug(5, Tag, "Voicemail entry incomplete");
                continue;
            }
            serialNumber = subData[0];
            callerNumber = subData[1];
            // The date field must hold a date and a time separated by a space; parts after the
            // second are dropped.
            String[] dateArray = subData[2].split(" ");
            if (dateArray.length < 2) {
                Logger.logDebug(5, Tag, "Voicemail entry date incomplete");
                continue;
            }
            status = subData[3];
            date = dateArray[0]+" "+dateArray[1];
            // The server time is shifted using the header's GMT value, so the stored date is local
            // time.
            date= AppUtils.convertServerToLocalTime(date,gmtValue);
            VoiceMailItems voiceMailItems1 = new VoiceMailItems(serialNumber, callerNumber, date, status);
            voiceMailItems.add(voiceMailItems1);
        }
        // This is called even when no entries survived parsing, so the delete step still runs.
        updateVoiceMailDetails(voiceMailItems);
    }


    /**
     * Each item first tries an update keyed on date, and inserts only when no row matched. Date
     * therefore acts as the row key: two entries with the same date end up as one row holding the
     * later entry's values.
     */
    public void updateVoiceMailDetails(ArrayList<VoiceMailItems> voiceMailItems) {
        ContentValues cv;
        String[] date = new String[voiceMailItems.size()];
        // The capacity allows two characters per item, one "?" plus one comma.
        StringBuilder questionMarks = new StringBuilder(voiceMailItems.size() * 2);
        for (int i = 0; i < voiceMailItems.size(); i++) {
            VoiceMailItems voiceMailItem = voiceMailItems.get(i);
            cv = new ContentValues();
            cv.put("serialNumber", voiceMailItem.getSerialNumber());
            cv.put("callerNumber", voiceMailItem.getCallerNumber());
            cv.put("date", voiceMailItem.getDate());
            cv.put("status", voiceMailItem.getStatus());

            String[] selectionArgs=new String[]{voiceMailItem.getDate()};
            if (appContext.getContentResolver().update(TableVoiceMails.CONTENT_URI, cv, "date=?",selectionArgs) == 0) {
                Uri uri = appContext.getContentResolver().insert(TableVoiceMails.CONTENT_URI, cv);
                Logger.logDebug(5, Tag, "New voicemail inserted with uri:" + uri);
            } else {
                Logger.logDebug(5, Tag, "Voicemail details updated.");
            }

            // The dates and placeholders are built in step: three items give "?,?,?" with three
            // date arguments.
            date[i] = voiceMailItem.getDate();
            if (i > 0)
                questionMarks.append(",");
            questionMarks.append("?");
        }

        Logger.logInfo(5, Tag, "Voicemail Date : " + date);

       // This runs after all upserts and removes every row whose date is not among those just
       // received.
       int deleteCount= appContext.getContentResolver().delete(TableVoiceMails.CONTENT_URI, "date not in ("+questionMarks.toString()+")",date);
        Logger.logInfo(5, Tag, "Voicemail delete count:" + deleteCount);
    }
}
