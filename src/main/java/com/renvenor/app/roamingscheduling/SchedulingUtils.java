/*
 * Static helpers for roaming schedules. They store schedule times in the TableRoamingSchedule
 * content provider, arm and cancel AlarmManager alarms that fire RoamingSchedulingAlarmReceiver 90
 * minutes before each time, post notifications, and show the schedule alert dialog with its snooze
 * path. A row's _id, cast to int, is its PendingIntent request code, so setRoamingSchedulingAlarm
 * and unsetRoamingSchedulingAlarm must receive the same id to address the same alarm. Snooze first
 * sends the new time to the server and arms a local alarm 20 minutes ahead only after a "success"
 * reply. The alert dialog lives in a static field, so a call while it is showing does nothing.
 */
package com.renvenor.app.roamingscheduling;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.DialogOk;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.database.tables.TableRoamingSchedule;
import com.renvenor.app.webtask.APIConstants;
import com.renvenor.app.webtask.HTTPPostTask;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class SchedulingUtils {
    private static String TAG = "SchedulingUtils";
    /**
     * Converted to milliseconds as 90 * 60 * 1000 = 5,400,000 when the alarm time is computed.
     */
    private static int ALARM_TRIGGER_BEFORE = 90;//in min; 90 min
    /**
     * The snooze delay becomes 20 * 60 * 1000 = 1,200,000 ms after the moment snooze is pressed.
     */
    private static int ALARM_TRIGGER_SNOOZE_TIME = 20;//20 min
    /**
     * Shared by every showSchedulingAlert call so at most one alert is on screen at a time.
     */
    private static Dialog scheduleDialog = null;

    public static void bulkInsert(Context context,
                                  ArrayList<Long> timeMillisecondList) {
        Logger.logDebug(5, TAG, "bulkInsert");

        // A null list does nothing. An empty list still calls bulkInsert, with a zero-length
        // array.
        if (timeMillisecondList != null) {
            // Each time becomes one row with only time_millisecond set; the provider assigns each
            // row's _id.
            ContentValues[] values = new ContentValues[timeMillisecondList.size()];
            for (int i = 0; i < timeMillisecondList.size(); i++) {
                long millisecond = timeMillisecondList.get(i);
                Logger.logDebug(5, TAG, "time: " + millisecond);

                ContentValues value = new ContentValues();
                value.put("time_millisecond", millisecond);
                values[i] = value;
            }
            int count = context.getContentResolver()
                    .bulkInsert(TableRoamingSchedule.CONTENT_URI, values);
            Logger.logDebug(5, TAG, "count:" + count);
        }
    }

    public static void deleteExpiredSchedule(Context context) {
        Logger.logDebug(5, TAG, "deleteExpiredSchedule");

        // where clause
        String selection = "time_millisecond<=?";

        // selection arguments
        String[] selectionArgs = {System.currentTimeMillis() + ""};
        int count = context.getContentResolver().delete(
                TableRoamingSchedule.CONTENT_URI, selection, selectionArgs);

        Logger.logDebug(5, TAG, "count:" + count);
    }

    public static int deleteSchedule(Context context, String scheduleId) {
        Logger.logDebug(5, TAG, "deleteSchedule");
        // A null id returns -1 without touching the provider; otherwise the result is the number
        // of rows deleted, 0 when the id matches nothing.
        int count = -1;
        if (scheduleId == null) {
            Logger.logDebug(5, TAG, "column id null");
            return count;
        }

        // where clause
        String selection = "_id=?";

        // selection arguments
        String[] selectionArgs = {scheduleId};
        count = context.getContentResolver().delete(
                TableRoamingSchedule.CONTENT_URI, selection, selectionArgs);
        Logger.logDebug(5, TAG, "count:" + count);

        return count;
    }

    public static int getRoamingSchedulingCount(Context context){
        String projection[] = {"_id"};

        Cursor cursor = context.getContentResolver().query(
                TableRoamingSchedule.CONTENT_URI, projection, null, null,
                null);
        // A null cursor counts as zero schedules; a real cursor is closed after counting.
        if(cursor != null){
            int count = cursor.getCount();
            cursor.close();
            return count;
        }else{
            return 0;
        }

    }

    public static ScheduleModel  getSchedule(Context context, String scheduleId) {
        Logger.logDebug(5, TAG, "getSchedule");
        ScheduleModel schedule = null;
        // A null id or an id with no row gives null, so callers must check for null.
        if (scheduleId == null) {
            return schedule;
        }

        // selection arguments
        String[] selectionArgs = {scheduleId};
        // where clause
        String selection = "_id=?";
        String[] projection = {"_id", "time_millisecond"};

        Cursor cursor = context.getContentResolver().query(
                TableRoamingSchedule.CONTENT_URI, projection, selection, selectionArgs,
                null);
        if (cursor != null && cursor.moveToFirst()) {
            long tiemMillisecond = cursor.getLong(cursor.getColumnIndexOrThrow("time_millisecond"));
            schedule = new ScheduleModel(tiemMillisecond);
        }
        if (cursor != null) {
            cursor.close();
        }

        return schedule;
    }

    public static long insertSchedule(Context context, long millisecond) {
        Logger.logDebug(5, TAG, "insertSchedule");
        long Id = -1;
        // -1 means no time was chosen; nothing is inserted and -1 is returned as the id.
        if (millisecond == -1) {
            return Id;
        }
        ContentValues values = new ContentValues();
        values.put("time_millisecond", millisecond);
        Uri uri = context.getContentResolver().insert(
                TableRoamingSchedule.CONTENT_URI, values);

        // The new row id is read from the last path segment of the URI the provider returns.
        Id = Long.parseLong(uri.getLastPathSegment());
        Logger.logDebug(5, TAG, "insert Id:" + Id);
        return Id;
    }

    public static void schedulingDetailsValidationAlert(Context context) {
        final DialogOk dialog = new DialogOk(context, context.getString(R.string.title_roaming_schedule), context.getString(R.string.scheduling_valid_details), context.getString(R.string.ok));
        dialog.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    public static void setAllSchedules(Context context) {
        Logger.logDebug(5, TAG, "setAllSchedule");

        String[] projection = {"_id", "time_millisecond"};
        Cursor cursor = context.getContentResolver().query(
                TableRoamingSchedule.CONTENT_URI, projection, null, null,
                null);

        // Each stored row is armed again with its own id as request code. Calling this twice
        // replaces each alarm rather than adding a second one, because the PendingIntent is the
        // same.
        if (cursor != null) {

            while (cursor.moveToNext()) {
                // The long _id is narrowed to int for use as the request code, the same narrowing
                // the list screen uses when cancelling.
                int Id = (int) cursor.getLong(cursor
                        .getColumnIndexOrThrow("_id"));
                long millisecond = cursor
                        .getLong(cursor
                                .getColumnIndexOrThrow("time_millisecond"));
                setRoamingSchedulingAlarm(context, millisecond, Id);
            }
            cursor.close();
        }

    }
    public static void setRoamingSchedulingAlarm (Context context, long millisecond,  int id) {
    	  Logger.logDebug(5, TAG, "setRoamingSchedulingAlarm");
    	  Logger.logDebug(5, TAG, "millisecond:" + millisecond);
    	  Logger.logDebug(5, TAG, "id: " + id);
    	 
    	  AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    	  Intent intent = new Intent(context, RoamingSchedulingAlarmReceiver.class);

    	  // Flags 0 reuses an existing PendingIntent with the same id and receiver, so calling set
    	  // again moves that schedule's alarm.
    	  PendingIntent alarmIntent = PendingIntent.getBroadcast(context, id,
    	          intent, 0);

    	  // Set the alarm to start at ALARM_TRIGGER_BEFORE min before scheduled time.
    	  long firstTime = millisecond - (ALARM_TRIGGER_BEFORE * 60 * 1000);

    	  // Schedule the alarm!
    	  alarmMgr.set(AlarmManager.RTC, firstTime, alarmIntent);
    	 

    	}
    public static void updateSchedule(Context context, long millisecond,
                                      String scheduleId) {
        Logger.logDebug(5, TAG, "updateSchedule");
        // -1 means no time was chosen, and the row is left unchanged.
        if (millisecond == -1) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("time_millisecond", millisecond);
        // where clause
        String selection = "_id=?";

        // selection arguments
        String[] selectionArgs = {scheduleId};

        int count = context.getContentResolver().update(
                TableRoamingSchedule.CONTENT_URI, values, selection,
                selectionArgs);
        Logger.logDebug(5, TAG, "count:" + count);
    }

    public static void unsetRoamingSchedulingAlarm(Context context, int id) {
        Logger.logDebug(5, TAG, "Alarm receiver called for removing alarm...");

        Intent intent = new Intent(context, RoamingSchedulingAlarmReceiver.class);
        // The same receiver class and request code as setRoamingSchedulingAlarm rebuild an equal
        // PendingIntent, so cancel removes that schedule's alarm.
        PendingIntent pIntent = PendingIntent.getBroadcast(context, id,
                intent, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        am.cancel(pIntent);
    }


    public static void showRoamingSchedulingNotification(String msg,
                                                         Context context, int fragmentToDisplay) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent resultIntent = new Intent(context, MainActivity.class);
        // MainActivity reads this extra to decide which fragment to open when the notification is
        // tapped.
        resultIntent.putExtra(
                "main_activity_fragment_to_display",
                fragmentToDisplay);
        // With these flags a running MainActivity is brought forward and receives the intent
        // instead of a second copy being stacked.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The fragment to display is the request code, so other notifications on MainActivity
        // keep their own PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, fragmentToDisplay,
                resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(context);
        nBuilder.setContentTitle(context.getString(R.string.ajura));
        nBuilder.setContentText(msg); //msg set to Notification Content
        nBuilder.setSmallIcon(R.drawable.ic_notification_small); //To set icon to Small Notification bar (Right corner)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) //below API 21 - set icon to Large Notification Content.
        	nBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notification_large));
        nBuilder.setAutoCancel(true); //Auto dismiss the notification after user responds
        nBuilder.setColor(0xffe80505);//set the accent color (available only on Lollipop and above)
        nBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg)); //display the complete sentence using BigTextStyle.
        nBuilder.setSound(defaultSoundUri); //To trigger a sound if available on device based on Notification settings.
        nBuilder.setPriority(NotificationCompat.PRIORITY_HIGH); //To get heads up view
        nBuilder.setContentIntent(pendingIntent); // Issue a notification
        Random random = new Random();
        int notificationId = random.nextInt(); //Set random ID to keep the Notification last
        notificationManager.notify(notificationId, nBuilder.build());
        Log.d("notificationId", "" + notificationId);
    }

    public static void showSchedulingAlert(final MainActivity activity) {
        Logger.logDebug(5, TAG, "showSchedulingAlert");
        // A visible dialog blocks a second one. A dismissed or never-created dialog leads to a new
        // one.
        if (scheduleDialog != null && scheduleDialog.isShowing()) {
            Logger.logDebug(5, TAG, "dialog already shown");
        } else {
            scheduleDialog = new Dialog(activity);
            // Include dialog_schedule_roaming.xml file
            scheduleDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            scheduleDialog.setContentView(R.layout.dialog_schedule_roaming);
            // Not cancelable, so the user must pick one of the three buttons.
            scheduleDialog.setCancelable(false);
            Button scheduleNow = (Button) scheduleDialog.findViewById(R.id.scheduleNow);
            RelativeLayout scheduleSnooze = (RelativeLayout) scheduleDialog.findViewById(R.id.scheduleSnooze);
            Button scheduleDismiss = (Button) scheduleDialog.findViewById(R.id.scheduleDismiss);


            scheduleNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog and clears the shared field.
                    scheduleDialog.dismiss();
                    scheduleDialog = null;
                }
            });

            scheduleSnooze.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The activity is the Context for the request, its progress dialog and any
                    // result dialog.
                    SnoozeClass snooze = new SnoozeClass(activity);
                    snooze.sendSnoozeToServer();
                    scheduleDialog.dismiss();
                    scheduleDialog = null;

                }
            });

            scheduleDismiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This button dismisses without clearing the field; the isShowing check lets
                    // the next call build a new dialog anyway.
                    scheduleDialog.dismiss();
                }
            });

            scheduleDialog.show();
        }
    }

    /**
     * Sends a snooze time to the server and, on success, arms a local alarm for that same time;
     * snoozeTime is what links the request to the reply handling.
     */
    private static class SnoozeClass implements HTTPPostTask.HttpPostCallback {
        private final Context context;
        private long snoozeTime;

        public SnoozeClass(Context context) {
            this.context = context;
        }

        public void sendSnoozeToServer() {
            // For example, pressing snooze at 10:30 gives 10:50.
            snoozeTime = System.currentTimeMillis() + (ALARM_TRIGGER_SNOOZE_TIME * 60 * 1000);
            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("tnumber", AppSharedPreferences.getUserId(context));
                // deleteSchedule "0" sends the same request shape as a delete, but carries the
                // snooze time.
                jsonObj.put("deleteSchedule", "0");
                jsonObj.put("scheduleTime",snoozeTime);
                ProgressDialog mypDialog = HTTPPostTask.createProgressBarDefault(context);
                HTTPPostTask.executeTask(context, this,
                        mypDialog, jsonObj, APIConstants.API_SCHEDULE_ROAMING);
            } catch (JSONException e) {
                Logger.logStackTrace(5, TAG, e);
            }
        }

        @Override
        public void onPostExecute(boolean hasError, String result) {
            Logger.logDebug(5, TAG, "result:" + result);
            if (hasError) {
                AppUtils.myDialog(context, context.getString(R.string.title_connectivity_issue),
                        context.getString(R.string.connection_error_message));
            } else if (result != null && result.equalsIgnoreCase("success")) {
                AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                Intent i=new Intent(context, RoamingSchedulingAlarmReceiver.class);
                // Request code 0 with flags 0 gives one shared snooze PendingIntent, so a later
                // snooze moves the earlier snooze alarm instead of adding another.
                PendingIntent pi= PendingIntent.getBroadcast(context, 0, i, 0);
                am.set(AlarmManager.RTC, snoozeTime, pi);

            } else {
                AppUtils.myDialog(context, context.getString(R.string.title_server_error),
                        context.getString(R.string.server_error));
            }
        }
    }
}
