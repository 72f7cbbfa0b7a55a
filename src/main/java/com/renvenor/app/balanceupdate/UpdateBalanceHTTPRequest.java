/*
 * Asks the server for the user's balance and applies the reply. update() builds a JSON body from
 * the device IMEI and the stored user id and posts it through HTTPPostTask, passing this object as
 * the callback. onPostExecute then parses the reply: it either saves the new balance through
 * UpdateBalance or marks the user as unregistered.
 */
package com.renvenor.app.balanceupdate;

import android.content.Context;

import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.webtask.APIConstants;
import com.renvenor.app.webtask.HTTPPostTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to fetch and update balance of user
 */

public class UpdateBalanceHTTPRequest implements HTTPPostTask.HttpPostCallback {

    private static final String TAG = "UpdateBalanceHTTPRequest";
    Context context;

    public UpdateBalanceHTTPRequest(Context context) {
        this.context = context;
    }


    /**
     * Fetch user balance from server
     */
    public void update() {
        // A missing IMEI is sent as the literal NA, so the imei field is filled either way.
        String imeiNo = AppUtils.getIMEI(context);
        if (imeiNo == null) {
            imeiNo = "NA";
        }
        JSONObject json = new JSONObject();
        try {
            json.put("originator", "ANDROID");
            json.put("imei", imeiNo);
            json.put("tnumber", AppSharedPreferences.getUserId(context));
            // If building the body throws JSONException, this call is never reached and no request
            // is sent.
            HTTPPostTask.executeTask(context, this, null, json,
                    APIConstants.API_BALANCE);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onPostExecute(boolean error, String result) {
        Logger.logDebug(5, TAG, "result:" + result);

        if (error) {
            Logger.logDebug(5, TAG, context.getString(R.string.connection_error_message));
        } else if (result == null || result.equalsIgnoreCase("{}")) {
            // There is no result for this request.
        } else {
            // Parsing the JSON result
            try {
                JSONObject json = new JSONObject(result);
                // A reply without an integer errorCode throws JSONException and is only logged.
                int errorCode = json.getInt("errorCode");
                Logger.logDebug(5, TAG, "errorCode:" + errorCode);
                // Code 0 carries the balance as a string, e.g. "12.50", which is parsed to 12.5
                // and saved. Code 35 sets the registration status to false. Any other code is only
                // logged.
                if (errorCode == 0) {
                    try {
                        String balance = json.getString("balance");
                        float f_balance = Float.parseFloat(balance);
                        // Update balance of user
                        UpdateBalance.update(context, f_balance);
                    } catch (Exception e) {
                        Logger.logStackTrace(5, TAG, e);
                        Logger.logError(5, TAG, "Error in balance fetching");
                    }

                } else if (errorCode == 35) {
                    //Change login status to false
                    AppSharedPreferences.saveRegistrationStatus(context, false);
                } else {
                    Logger.logError(5, TAG, "Problem in fetching balance");
                }
            } catch (JSONException e) {
                Logger.logStackTrace(4, TAG, e);
            }
        }
    }

}
