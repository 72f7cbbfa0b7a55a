package com.renvenor.app.myprofile;

import android.content.Context;

import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.webtask.APIConstants;
import com.renvenor.app.webtask.HTTPPostTask;
import com.renvenor.app.webtask.JSONReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the account (API_REGISTER) for its operator settings; JSONReader.getOperatorList stores them.
 */
public class HttpRequestOperator implements HTTPPostTask.HttpPostCallback {
    private static final String TAG = "HttpRequestOperator";
    Context context;

    public HttpRequestOperator(Context context) {
        this.context = context;
    }

    public void getOperator() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(APIConstants.SUBSCRIBER_ID, AppSharedPreferences.getUserId(context));
            HTTPPostTask.executeTask(context, this, null, jsonObject, APIConstants.API_REGISTER);
        } catch (JSONException e) {
            Logger.logStackTrace(5, TAG, e);
        }
    }

    @Override
    public void onPostExecute(boolean error, String result) {
        Logger.logDebug(5, TAG, "result:" + result);
        if (!error && result != null) {
            try {
                JSONReader.getOperatorList(context, result);
            } catch (JSONException e) {
                Logger.logStackTrace(5, TAG, e);
            }
        }
    }
}
