/*
 * Static helpers for the device roaming feature. Two of them turn incoming verification notices
 * into app-wide broadcasts. The call-forwarding notice also records its status in shared
 * preferences, and the instant notice parses an integer status and passes it along as an extra.
 * sendEmail posts the subscriber number and an email address through HTTPPostTask with a progress
 * dialog. The SendEmail callback then turns the server's reply into a dialog and, on success, an
 * analytics event.
 */
package com.renvenor.app.roamingdevice;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.analyticsevents.AnalyticsEvent;
import com.renvenor.app.webtask.APIConstants;
import com.renvenor.app.webtask.HTTPPostTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RoamingDeviceUtils {

    private static String TAG = "RoamingDeviceUtils";

    /**
     * Used by the nested SendEmail callback to log under this class's tag.
     */
    static String getTag() {
        return TAG;
    }

    // Notify device verification status changes...
    public static void notifyDeviceCallForwardingVerificationStatus(Context context, boolean status) {

        Logger.logDebug(Log.WARN, TAG, "notifyDeviceCallForwardingVerificationStatus:" + status);
        // The stored flag only moves from false to true here. If stored is false, the incoming
        // status is saved, so true becomes true and false stays false. If stored is already true,
        // a later false report leaves it true.
        boolean currentStatus = AppSharedPreferences.getTestForwardingStatus(context);

        if (!currentStatus) {
            AppSharedPreferences.saveTestForwardingStatus(context, status);
        }

        // Both broadcasts go out on every call, whatever the status and whether or not preferences
        // changed, and neither intent carries extras.
        Intent roamingStatusIntent = new Intent("com.renvenor.app." + "ROAMINGSTATUSCHANGE");
        context.sendBroadcast(roamingStatusIntent);

        Intent intent = new Intent("com.renvenor.app.ACTION_CALL_FORWARDING_VERIFICATION");
        context.sendBroadcast(intent);
    }

    // Notify instant device verification status changes...
    public static void receiveInstantMessage(Context context, String[] tokens) {
        Logger.logDebug(Log.WARN, TAG, "Instant device verification message");

        // tokens needs at least three entries, and the third must hold "=" followed by an integer.
        // For example "status=1" splits into ["status","1"] and gives 1. Fewer tokens, no "=" or a
        // non-numeric value throws to the caller before anything is broadcast.
        String[] statusTokens = tokens[2].split("=");
        int status = Integer.parseInt(statusTokens[1]);
        Logger.logDebug(Log.WARN, TAG, "Instant device verification status : " + status);

        Intent intent = new Intent("com.renvenor.app.ACTION_DEVICE_VERIFICATION");
        // Unlike the call-forwarding notice, this status is not stored, and receivers get it only
        // as the int extra "device_status".
        intent.putExtra("device_status", status);
        context.sendBroadcast(intent);
    }

    public static void sendEmail(Context context, String email) {
        String tnumber = AppSharedPreferences.getUserId(context);

        // If a put fails, the exception is only logged and the request is still sent with whatever
        // fields were added.
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("tnumber", tnumber);
            jsonParam.put("email", email);
        }catch (Exception e){
            Logger.logStackTrace(Log.INFO, TAG, e);
        }

        ProgressDialog progress = HTTPPostTask.createProgressBarDefault(context);
        SendEmail emailTask = new SendEmail(context);
        // The request is asynchronous, and its outcome reaches the user only through
        // SendEmail.onPostExecute.
        HTTPPostTask.executeTask(context, emailTask, progress, jsonParam, APIConstants.API_SEND_EMAIL);
    }

    /**
     * Reply handling: a transport error shows the connectivity dialog. Otherwise the reply is
     * compared without regard to case: "success" records the "Send Manual" event and confirms the
     * email was sent, "INVALID" shows the invalid-email message, and anything else, null included,
     * shows the generic server error.
     */
    public static class SendEmail implements HTTPPostTask.HttpPostCallback {

        /**
         * Held so that dialogs can be built once the request finishes, which is after sendEmail
         * has returned.
         */
        Context context;

        public SendEmail(Context context) {
            this.context = context;
        }

        @Override
        public void onPostExecute(boolean isError, String response) {
            Logger.logDebug(Log.WARN, RoamingDeviceUtils.getTag(), response);
            if (isError) {
                AppUtils.myDialog(context, context.getString(R.string.title_connectivity_issue),
                        context.getString(R.string.connection_error_message));
            } else {

                if (response != null && response.equalsIgnoreCase("success")) {

                    Map<String, String> eventAttributes = new HashMap<String, String>();
                    eventAttributes.put("Action", "Send Manual");
                    AnalyticsEvent.addEvent("Device Roaming", eventAttributes);

                    AppUtils.myDialog(context, context.getString(R.string.title_success),
                            context.getString(R.string.msg_email_sent));

                } else if (response != null && response.equalsIgnoreCase("INVALID")) {
                    AppUtils.myDialog(context, context.getString(R.string.title_server_error),
                            context.getString(R.string.profile_valid_email));
                } else {
                    AppUtils.myDialog(context, context.getString(R.string.title_server_error),
                            context.getString(R.string.server_error));
                }
            }
        }
    }
}
