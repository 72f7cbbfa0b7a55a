/*
 * Sends the subscriber id to a URL given by the caller and applies the operator settings in a JSON
 * reply. updateSubscriberOperator posts and keeps the returned text in the response field.
 * onPostExecute takes a reply string and saves the showOperator status. When that status is
 * non-zero, it also saves the user's operator and the operator list. Each field is read in its own
 * try block, so a missing or malformed field is logged and the later steps still run.
 */
package com.renvenor.app.subscription;

import android.app.Activity;

import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.myprofile.ProfileUtils;
import com.renvenor.app.webtask.HTTPPostTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateSubscriberOperatorHTTPRequest implements HTTPPostTask.HttpPostCallback {
    private static final String TAG = "UpdateSubscriberOperatorHTTPRequest";
    String response = null;
    Activity activity;


    public UpdateSubscriberOperatorHTTPRequest(Activity activity) {
        this.activity=activity;

    }

    /**
     * params[0] is the request URL. Calling with no arguments throws, and that exception is caught
     * and printed, so response is not assigned.
     */
    public void updateSubscriberOperator(String ...params) {

        String subscriberId = AppSharedPreferences.getUserId(activity);
        try {
            JSONObject jsonObject = new JSONObject();
            Logger.logDebug(5, TAG, "SUBSCRIBER_ID " + subscriberId);
            jsonObject.put("tnumber", subscriberId);

            response = HTTPPostTask.httpConnection(activity, params[0], jsonObject);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public void onPostExecute(boolean isError,String result) {
        Logger.logDebug(5, TAG, "result:" + result);
        if (result != null) {

            JSONObject json = null;
            int showOperator=0;
            String operator=null;

            try {
                json = new JSONObject(result);
            }catch(Exception e)
            {
                Logger.logStackTrace(4, TAG, e);
            }

            try {
                // If parsing failed or the key is absent, showOperator stays 0, and 0 is the value
                // saved.
                showOperator=json.getInt("showOperator");

            }catch (Exception e)
            {
                Logger.logStackTrace(5,TAG,e);
            }

            AppSharedPreferences.saveShowOperatorStatus(activity, showOperator);
            if(showOperator != 0)
            {
                try {
                    operator = json.getString("userOperator");

                }catch (Exception e)
                {
                    Logger.logStackTrace(5, TAG, e);
                }

                // The literal text null, in any letter case, is treated like a missing operator
                // and is not stored.
                if (operator != null && !operator.equalsIgnoreCase("null")) {
                    AppSharedPreferences.saveUserOperator(activity, operator);
                }

                try {

                    JSONArray operatorList = json.getJSONArray("operatorList");

                    int len = operatorList.length();
                    // ProfileUtils is called only when the list has at least one entry. For a list
                    // ["A","B"], the array holds both strings in the same order.
                    if(len>0){
                    String[] operatorArr = new String[len];
                    for (int i = 0; i < len; i++) {
                        operatorArr[i] = operatorList.getString(i);

                    }
                    ProfileUtils.insertMobileOperatorList(activity, operatorArr);
                    }
                }catch(Exception e)
                {
                    Logger.logStackTrace(5, TAG, e);
                }
            }

            }
        }
}
