package com.renvenor.app.gcm;

import android.content.Context;

import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.webtask.APIConstants;
import com.renvenor.app.webtask.HTTPPostTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves the user's GCM registration id with the server. A "success" reply records the id as sent;
 * any other outcome marks it changed, so it is sent again later.
 */
public class GCMRegistrationHTTPRequest implements HTTPPostTask.HttpPostCallback {

    private static final String TAG = "GCMRegistrationHTTPRequest";
    Context context;

    public GCMRegistrationHTTPRequest(Context context) {
        this.context = context;
    }

    public void update(String userId, String regId) {
        JSONObject json = new JSONObject();
        try {
            json.put(APIConstants.SUBSCRIBER_ID, userId);
            json.put(APIConstants.GCM_REG_ID, regId);
            HTTPPostTask.executeTask(context, this, null, json, APIConstants.API_GCM_REG);
        } catch (JSONException e) {
            Logger.logStackTrace(5, TAG, e);
        }
    }

    @Override
    public void onPostExecute(boolean error, String result) {
        Logger.logDebug(5, TAG, "result:" + result);
        if (!error && result != null && result.equalsIgnoreCase(APIConstants.SUCCESS)) {
            AppSharedPreferences.saveGCMRegistrationStatus(context, result);
            AppSharedPreferences.saveGcmRegIdChanged(context, false);
        } else {
            AppSharedPreferences.saveGcmRegIdChanged(context, true);
        }
    }
}
