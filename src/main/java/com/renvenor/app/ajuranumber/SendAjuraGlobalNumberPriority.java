/*
 * Sends one number's call priority to the server and applies the server's reply to local data.
 * send builds a JSON body with the user id, the number and the priority, then posts it to
 * API_ROAMING_PRIORITY through HTTPPostTask with a progress dialog and this object as the
 * callback. onPostExecute handles the reply. On "success" it records an analytics event, writes
 * the priority to the matching TableAjuraNumber rows, updates the model and signals the handler.
 * On "UNSUBSCRIBE" it deletes those rows. Any other reply, or a transport error, shows a dialog.
 */
package com.renvenor.app.ajuranumber;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.Utility.PauseHandler;
import com.renvenor.app.analyticsevents.AnalyticsEvent;
import com.renvenor.app.database.tables.TableAjuraNumber;
import com.renvenor.app.webtask.APIConstants;
import com.renvenor.app.webtask.HTTPPostTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SendAjuraGlobalNumberPriority implements HTTPPostTask.HttpPostCallback {

    private static final String TAG = "SendAjuraGlobalNumberPriority";
    Context context;
    private int priority;
    private PauseHandler handler = null;
    private AjuraNumberModel ajuraNumberModel;

    /**
     * context is used for dialogs, the content resolver and shared preferences. The handler
     * receives an empty Message after a successful change.
     */
    public SendAjuraGlobalNumberPriority(Context context, int priority, AjuraNumberModel ajuraNumberModel, PauseHandler handler) {
        this.context = context;
        this.priority = priority;
        this.ajuraNumberModel = ajuraNumberModel;
        this.handler = handler;
    }

    @Override
    public void onPostExecute(boolean error, String result) {
        Logger.logDebug(Log.WARN, TAG, "result:" + result);
        // The error flag is checked first. A null result without an error does nothing.
        if (error) {
            AppUtils.myDialog(context,context.getString(R.string.title_connectivity_issue),context.getString(R.string.connection_error_message));
        } else if (result != null) {
            if (result.equalsIgnoreCase("success")) {
                Map<String,String> eventInfoMap = new HashMap<>();
                eventInfoMap.put("Action", "Priority Changed");
                // 0 is reported as "GSM" and any other value as "APP".
                eventInfoMap.put("Priority", (priority == 0 ? "GSM" : "APP"));
                eventInfoMap.put("Did Number", ajuraNumberModel.getAjuraNumber());

                AnalyticsEvent.addEvent("Ajura Global Number", eventInfoMap);


                Logger.logDebug(Log.WARN, TAG, "Global number priority changed to " + priority);
                ContentValues values = new ContentValues();
                values.put("priority", priority);
                // Matches rows by number, so every row holding this number gets the new priority.
                // The affected count is only logged.
                String where = "ajura_number=?";
                String[] whereArgs = {ajuraNumberModel.getAjuraNumber()};
                int count2 = context.getContentResolver().update(
                        TableAjuraNumber.CONTENT_URI,
                        values,
                        where,
                        whereArgs
                );

                Logger.logDebug(Log.WARN, TAG, "update Count:" + count2);
                // The model is updated after the table write and before the handler is signalled.
                ajuraNumberModel.setCallPriority(priority);
                // The message carries no what or obj, so the receiver can treat it only as a
                // signal that the change happened.
                Message msg = new Message();
                handler.sendMessage(msg);
            } else if (result.equalsIgnoreCase("UNSUBSCRIBE")) {
                try {
                    String selectionClause = "ajura_number=?";
                    String[] selectionArgs = {ajuraNumberModel.getAjuraNumber()};
                    int deleteCount = context.getContentResolver().delete(TableAjuraNumber.CONTENT_URI, selectionClause, selectionArgs);
                    Logger.logDebug(Log.WARN, TAG, "Delete Count:" + deleteCount);
                } catch (Exception ex) {
                    Logger.logStackTrace(Log.INFO, TAG, ex);
                }

             } else {
                AppUtils.myDialog(context, context.getString(R.string.title_server_error), context.getString(R.string.server_error));
            }
        }
    }

    public void send() {
        JSONObject obj = new JSONObject();
        try {
            // For example, the body {"tnumber":<user id>,"did":<number>,"priority":1} asks for app
            // priority.
            obj.put("tnumber", AppSharedPreferences.getUserId(context));
            obj.put("did", ajuraNumberModel.getAjuraNumber());
            obj.put("priority", priority);

            ProgressDialog progress = HTTPPostTask.createProgressBarDefault(context);

            HTTPPostTask.executeTask(context, this, progress, obj, APIConstants.API_ROAMING_PRIORITY);

        } catch (JSONException je) {
            Logger.logStackTrace(Log.INFO, TAG, je);
        }

    }

}
