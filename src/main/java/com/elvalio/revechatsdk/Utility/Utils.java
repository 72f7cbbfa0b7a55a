/*
 * Android helpers used across the SDK. They build an app folder on external storage named after
 * the host app, look up the host app's name and package, and hide the keyboard. They also check
 * connectivity and post the chat notification that opens ReveChatActivity.
 */
package com.elvalio.revechatsdk.Utility;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.view.inputmethod.InputMethodManager;

import com.elvalio.revechatsdk.R;
import com.elvalio.revechatsdk.ui.ReveChatActivity;

import java.io.File;

public class Utils {

    private final static String TAG = "Utils";

    // create main directory of App
    public static String createAppDir(Context context) {
        // The folder name is the host app's app_name string, so files land in a folder named after
        // that app.
        String appFolderName = getAppName(context);

        try {
            File appDir = new File(Environment.getExternalStorageDirectory() + "/" + appFolderName);
            // mkdir returns false rather than throwing when the folder exists or cannot be made,
            // so the path below is returned either way.
            appDir.mkdir();
        } catch (Exception ex) {
            Logger.logStackTrace(TAG, ex);

        }

        // The returned path ends with "/".
        String dirPath = Environment.getExternalStorageDirectory() + "/" + appFolderName + "/";
        Logger.logDebug(TAG, dirPath);
        return dirPath;
    }

    public static String getAppName(Context context) {

        String appName = "";

        try {
            Resources applicationResources = context.getResources();
            // getIdentifier looks up the host app's own app_name resource. When there is none it
            // returns 0, getText throws, and the SDK's own name string is used instead.
            appName = applicationResources.getText(applicationResources.getIdentifier("app_name", "string", context.getPackageName())).toString();
        } catch (Exception ex) {

            Logger.logStackTrace(TAG, ex);

            appName = context.getString(R.string.revechatsdk_app_name);
        }

        Logger.logDebug(TAG, "appName=" + appName);

        return appName;
    }

    public static String getMainPackageName(Context context) {
        String packageName = context.getApplicationContext().getPackageName();

        return packageName;

    }

    public static void hideSoftKeyPad(Activity activity) {

        try {
            InputMethodManager inputManager = (InputMethodManager)
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE);

            // If no view has focus, getCurrentFocus returns null and the resulting exception is
            // caught, so the call does nothing.
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception ex) {
            Logger.logStackTrace(TAG, ex);
        }
    }

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null
        // otherwise check if we are connected
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }

        return false;
    }

    public static void sendNotification(Context context, String message) {
        Intent intent = new Intent(context, ReveChatActivity.class);
        // CLEAR_TOP closes any activities that sit above an existing ReveChatActivity in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_ONE_SHOT means the pending intent can be used only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.revechatsdk_notification_icon)
                .setContentTitle(context.getString(R.string.revechatsdk_notification_title))
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed notification id 0 means each new message replaces the previous notification
        // instead of stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
