package com.renvenor.app.dialer.call;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.renvenor.app.Constant;
import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.dialer.history.History;
import com.renvenor.app.dialer.myapp.MyAccount;
import com.renvenor.app.dialer.myapp.MyCall;

import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallOpParam;

/**
 * Places outgoing SIP calls and shows the call notifications: id 1 for the calling and in-call
 * notification, id 2 for missed calls.
 */
public class CallUtils {

    private static final String TAG = "CallUtils";
    private static final int MISSED_CALL_NOTIFICATION_ID = 2;

    /**
     * Missed calls since the history page was last opened from the notification.
     */
    public static int missedCallCounter = 0;

    /**
     * Keeps letters (the GSM, PING and VM routing markers), digits, '*' and '#'. Spaces, dashes,
     * brackets and the plus sign are dropped, so "+44 (20) 7946-0000" becomes "442079460000".
     */
    public static String formatNumberBeforeCall(String number) {
        if (number == null) {
            return null;
        }
        return number.replaceAll("[^0-9A-Za-z*#]", "");
    }

    /**
     * Dials number on the server the account is registered with. Nothing is dialed without an
     * account, with an empty number or while another call is running. The new call becomes
     * CallActivity.currentCall before dialing, so MyCall passes its first state on.
     */
    public static void makeCall(Context context, MyAccount account, String number) {
        Logger.logDebug(Log.WARN, TAG, "makeCall:" + number);
        if (account == null || number == null || number.length() == 0) {
            Logger.logDebug(Log.WARN, TAG, "account or number missing");
            return;
        }
        if (CallActivity.currentCall != null) {
            Logger.logDebug(Log.WARN, TAG, "a call is already running");
            return;
        }
        String destination = "sip:" + number + "@"
                + AppSharedPreferences.getRegistrationInfo(context).getServer();
        MyCall call = new MyCall(context, account, -1);
        CallOpParam prm = new CallOpParam(true);
        CallActivity.currentCall = call;
        try {
            call.makeCall(destination, prm);
        } catch (Exception e) {
            Logger.logStackTrace(Log.WARN, TAG, e);
            CallActivity.currentCall = null;
            call.delete();
        }
        prm.delete();
    }

    /**
     * Formats seconds as "mm:ss", or "hh:mm:ss" from one hour up.
     */
    public static String formateDuration(int duration) {
        return AppUtils.formateDuration(duration);
    }

    /**
     * The in-call text: the contact name, else the dialed number, else the number in the call's
     * remote URI, then the duration. For example "Anna  01:05".
     */
    public static String createNotificationMsg(String contactName, String contactNumber,
                                               String duration, CallInfo callInfo) {
        String who = contactName;
        if (who == null) {
            who = contactNumber;
        }
        if (who == null && callInfo != null) {
            try {
                who = AppUtils.getContactNumberFromUri(callInfo.getRemoteUri());
            } catch (Exception e) {
                Logger.logStackTrace(Log.WARN, TAG, e);
            }
        }
        if (who == null) {
            return duration;
        }
        return who.replace("GSM", "").replace("PING", "") + "  " + duration;
    }

    /**
     * Shows the ongoing call notification (id 1); tapping it brings the call screen back. A null
     * message falls back to the number in the call's remote URI.
     */
    public static void showNotification(Context context, String title, String message,
                                        CallInfo callInfo) {
        if (message == null) {
            message = createNotificationMsg(null, null, "", callInfo).trim();
        }
        Intent intent = new Intent(context, CallActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setSmallIcon(R.drawable.ic_notification_small);
        builder.setOngoing(true);
        builder.setContentIntent(contentIntent);

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(Constant.CALL_NOTIFICATION_ID, builder.build());
    }

    public static void cancelNotification(Context context, int notificationId) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }

    /**
     * Counts the missed call and shows it (id 2); tapping opens the history page, which resets
     * the count.
     */
    public static void showMissedCallNotification(Context context, History history) {
        missedCallCounter++;
        String caller = history.getContactName();
        if (caller == null) {
            caller = history.getContactNumber();
        }
        String message;
        if (missedCallCounter == 1) {
            message = context.getString(R.string.missed_call_from, caller);
        } else {
            message = context.getString(R.string.missed_calls_count, missedCallCounter);
        }

        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(MainActivity.MAIN_ACTIVITY_FRAGMENT_TO_DISPLAY,
                MainActivity.FRAGMENT_TO_DISPLAY_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, MISSED_CALL_NOTIFICATION_ID,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(context.getString(R.string.missed_call));
        builder.setContentText(message);
        builder.setSmallIcon(R.drawable.ic_notification_small);
        builder.setAutoCancel(true);
        builder.setContentIntent(contentIntent);

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(MISSED_CALL_NOTIFICATION_ID, builder.build());
    }
}
