/*
 * Reports the subscriber's app version, operator code and OS version to the server, and stores
 * those versions once the server confirms them. updateSubscriberDetails builds the JSON body and
 * starts an asynchronous POST, and the reply comes back in onPostExecute on this object.
 */
package com.renvenor.app.subscription;

import android.app.Activity;
import android.util.Log;

import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.roaming.RoamingUtils;
import com.renvenor.app.webtask.APIConstants;
import com.renvenor.app.webtask.HTTPPostTask;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateSubscriberDetailsHTTPRequest implements HTTPPostTask.HttpPostCallback
{
    private static final String TAG = "UpdateSubscriberDetailsHTTPRequest";
    Activity activity;

    public UpdateSubscriberDetailsHTTPRequest(Activity activity)
    {
        this.activity = activity;
    }
    public void updateSubscriberDetails()
    {
        Logger.logDebug(Log.INFO, TAG, "updateSubscriberDetails");
        String subscriberId = AppSharedPreferences.getUserId(activity);
        try
        {
            JSONObject jsonObject = new JSONObject();
            // The stored user id is sent under the key tnumber. If building the body throws a
            // JSONException, the request is never started.
            jsonObject.put("tnumber", subscriberId);
            jsonObject.put("version",AppUtils.getAppVersion(activity));
            jsonObject.put("operatorId", RoamingUtils.getOperatorCode(activity));
            jsonObject.put("osVersion",AppUtils.getOSVersion());
            HTTPPostTask.executeTask(activity, this, null, jsonObject, APIConstants.API_UPDATE_SUBSCRIBER_DETAILS);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onPostExecute(boolean isError,String result)
    {
        Logger.logDebug(5, TAG, "result:" + result);
        // Only a body equal to success, ignoring case, counts as confirmed. An error flag, a null
        // body or any other text leaves the stored versions unchanged, so the details are not
        // marked as updated.
        if(result != null && result.equalsIgnoreCase("success"))
        {
            AppSharedPreferences.saveSubscriberDetailsUpdated(activity,AppUtils.getAppVersion(activity),AppUtils.getOSVersion());
        }
    }
}
