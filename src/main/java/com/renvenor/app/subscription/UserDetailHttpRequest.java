/*
 * Runs in the background to fetch the subscriber's account state and bring local storage in line
 * with it. doInBackground hands the URL array to fetchUserDetails, which does the work in order:
 * post the subscriber id, parse the reply, save the password, sync the stored number rows, then
 * apply or tear down roaming, clear the renewal-info flag and possibly post a renewal
 * notification. Failures are recorded in errorCode rather than thrown. The task result is the raw
 * reply string, or null.
 */
package com.renvenor.app.subscription;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.ajuranumber.AjuraNumberModel;
import com.renvenor.app.ajuranumber.AjuraNumberUtils;
import com.renvenor.app.database.tables.TableAjuraNumber;
import com.renvenor.app.gcm.GcmIntentService;
import com.renvenor.app.roaming.RoamingModel;
import com.renvenor.app.roaming.UnsubscribeRoaming;
import com.renvenor.app.settings.NotificationModel;
import com.renvenor.app.webtask.HTTPPostTask;
import com.renvenor.app.webtask.JSONReader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDetailHttpRequest extends AsyncTask
{
    public static final int NO_ERROR = 0;
    public static final int NETWORK_ERROR = 1;
    public static final int JSON_PARSING_ERROR = 2;
    String logTag = "UserDetailHttpRequest";
    Context context;
    /**
     * Starts as NO_ERROR. fetchUserDetails overwrites it with NETWORK_ERROR when the request
     * throws, or with JSON_PARSING_ERROR when the reply cannot be read. Nothing resets it, so it
     * holds the last failure seen.
     */
    int errorCode = NO_ERROR;

    public UserDetailHttpRequest(Context context)
    {
        this.context = context;
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
        // The cast needs the execute arguments to arrive as a real String array. Its first element
        // is the URL that fetchUserDetails posts to.
        String[] urls = (String[]) params;
        return fetchUserDetails(urls);
    }

    protected String fetchUserDetails(String ...params)
    {

        Logger.logDebug(5, this.logTag, "DoInBackground");
        String response = null;
        String subscriberId = AppSharedPreferences.getUserId(context);
        try {
                JSONObject jsonObject = new JSONObject();
                Logger.logDebug(5, this.logTag, "SUBSCRIBER_ID " + subscriberId);
                jsonObject.put("tnumber", subscriberId);

                // Returns the reply directly, and this code runs on the AsyncTask worker thread.
                // Any exception leaves response null and records NETWORK_ERROR.
                response = HTTPPostTask.httpConnection(context, params[0], jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            this.errorCode = NETWORK_ERROR;
        }
        if (response != null)
        {
            Logger.logDebug(5, this.logTag, "result : " + response);

            try
            {
                ResponseAccountCreate result = JSONReader.readSwitchDetailsAndStatus(context, response);
                String password =result.getUserPassword();
                AppSharedPreferences.savePassword(context, password);
                Logger.logInfo(5, logTag, "saving Ajura number");
                ArrayList<AjuraNumberModel> ajuraModels = result.getAjuraNoModelList();
                String[] ajuraNumber = new String[ajuraModels.size()];
                StringBuilder inClause = new StringBuilder(ajuraModels.size()*2);
                for (int i = 0; i < ajuraModels.size(); i++)
                {
                    AjuraNumberModel ajuraNoModel = ajuraModels.get(i);

                    // If the update touches no rows, the number is new and is inserted. Otherwise
                    // the existing row was updated in place.
                    if (AjuraNumberUtils.updateAjuraNumber(context, ajuraNoModel) == 0)
                    {
                        AjuraNumberUtils.saveAjuraNumber(context, ajuraNoModel);
                    }
                    else
                    {
                        Logger.logDebug(5, logTag, "renewal date updated");
                    }
                    ajuraNumber[i] = ajuraNoModel.getAjuraNumber();
                    // Builds one placeholder per number, so three numbers give ?,?,? and
                    // ajuraNumber supplies the matching selection arguments.
                    if(i > 0){
                        inClause.append(",");
                    }
                    inClause.append("?");
                }
                //remove invalid ajura numbers from the database.
                int deleteCount = context.getContentResolver().delete(TableAjuraNumber.CONTENT_URI, "ajura_number NOT IN(" + inClause.toString() + ")", ajuraNumber);
                Logger.logDebug(5, logTag, "deleteCount:" + deleteCount);
                Logger.logInfo(5, logTag, "saving Roaming detail");
                RoamingModel roamingModel = result.getRoamingModel();
                if (roamingModel != null)
                {
                    AppSharedPreferences.saveDIDNumber(context, roamingModel.getDidNumber());
                    // A destination of "0" keeps the previously saved traveling country and
                    // priority, and only the DID number is refreshed.
                    if (!roamingModel.getDestCountryNumber().equals("0"))
                    {
                        AppSharedPreferences.saveTravelingCountryNumber(context, roamingModel.getDestCountryNumber());
                        AppSharedPreferences.saveCallPriority(context, roamingModel.getPriority());
                    }
                }
                else
                {
                    Logger.logDebug(Log.INFO, logTag, "unsubscribe from local");
                    // The reply has no roaming record. If a DID number is stored, a direct call to
                    // the code #21# is started before local roaming data is cleared. A failure to
                    // start the call is only logged.
                    if (AppSharedPreferences.getDIDNumber(context) != null)
                    {
                        Intent intentCall = new Intent(Intent.ACTION_CALL);
                        // The context may not be an Activity, and starting an activity from a
                        // non-Activity context requires the new-task flag.
                        intentCall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intentCall.setData(Uri.fromParts("tel", "#21#", "#"));
                        try
                        {
                            context.startActivity(intentCall);
                        }
                        catch (Exception e) {
                            Logger.logStackTrace(Log.WARN, this.logTag, e);
                        }

                    }
                    UnsubscribeRoaming unsubscribeRoaming = new UnsubscribeRoaming(this.context, null);
                    unsubscribeRoaming.unsubscribeFromLocal(false);
                }
                // Reached only after a successful parse, so a failed fetch leaves the renewal-info
                // flag set.
                AppSharedPreferences.saveRenewalInfoAvailable(context,false);
                String notificationMessage = AppSharedPreferences.getRenewalMessage(context);
                if(notificationMessage != null)
                {
                    NotificationModel notification = AppSharedPreferences.getNotificationStatus(context);
                    // The stored renewal message is shown only when a notification status exists
                    // and is marked important.
                    if(notification != null && notification.isImportant())
                    {
                        Logger.logDebug(5, logTag, "Renewal Message Displayed...");
                        GcmIntentService.sendNotification(notificationMessage, context, 0);
                    }
                }
            }
            catch (JSONException ex)
            {
                this.errorCode = JSON_PARSING_ERROR;
                Logger.logStackTrace(Log.WARN, logTag, ex);
            }
        }
        else
        {
            Logger.logDebug(5, logTag, "result : " + response);
        }
        return response;
    }
}
