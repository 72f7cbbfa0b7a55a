package com.renvenor.app.dialer.dialpad;

import android.app.ProgressDialog;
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
 * Asks the server to call the user back and connect the call to a number, for when no call
 * through DID can be dialed.
 */
public class CallBackHTTPRequest implements HTTPPostTask.HttpPostCallback {

    private static final String TAG = "CallBackHTTPRequest";
    Context context;

    public CallBackHTTPRequest(Context context) {
        this.context = context;
    }

    /**
     * Posts the user id and the number to call ("tnumber", "destnumber") to API_CALL_BACK.
     */
    public void requestCall(String contactNumber) {
        JSONObject json = new JSONObject();
        try {
            json.put("tnumber", AppSharedPreferences.getUserId(context));
            json.put(APIConstants.DESTINATION_ID, contactNumber);
            ProgressDialog progressDialog = HTTPPostTask.createProgressBarDefault(context);
            HTTPPostTask.executeTask(context, this, progressDialog, json,
                    APIConstants.API_CALL_BACK);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * errorCode 0 tells the user the call back is on its way; anything else shows the failure.
     */
    @Override
    public void onPostExecute(boolean error, String result) {
        Logger.logDebug(5, TAG, "result:" + result);
        if (error || result == null) {
            AppUtils.myDialog(context, context.getString(R.string.title_connectivity_issue),
                    context.getString(R.string.connection_error_message));
            return;
        }
        try {
            JSONObject json = new JSONObject(result);
            if (json.getInt("errorCode") == 0) {
                AppUtils.myDialog(context, context.getString(R.string.call_back_title),
                        context.getString(R.string.call_back_requested));
            } else {
                AppUtils.myDialog(context, context.getString(R.string.call_back_title),
                        context.getString(R.string.call_back_failed));
            }
        } catch (JSONException e) {
            Logger.logStackTrace(4, TAG, e);
            AppUtils.myDialog(context, context.getString(R.string.call_back_title),
                    context.getString(R.string.call_back_failed));
        }
    }
}
