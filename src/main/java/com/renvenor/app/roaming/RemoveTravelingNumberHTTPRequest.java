/*
 * Sends the request and handles its reply as its own callback. removeTravelingNumber posts the
 * user id, DID and country ISO to the traveling-country API. onPostExecute then shows a
 * connectivity dialog on network error; on a reply of "1" it clears the stored traveling number
 * and call-through DID and notifies the status fragment; any other reply, including null, gets the
 * same server error dialog.
 */
package com.renvenor.app.roaming;

import android.app.Activity;
import android.app.ProgressDialog;

import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.webtask.APIConstants;
import com.renvenor.app.webtask.HTTPPostTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Removes the traveling country number on the server.
 */

public class RemoveTravelingNumberHTTPRequest implements HTTPPostTask.HttpPostCallback {
    private static final String TAG="RemoveTravelingNumberHTTPRequest";
    Activity activity;
    RoamingStatusFragment roamingStatusFragment;


    /**
     * The activity supplies preferences, strings and the dialog host; the fragment is notified
     * only after a successful removal.
     */
    public RemoveTravelingNumberHTTPRequest(Activity activity,RoamingStatusFragment roamingStatusFragment){
            this.activity=activity;
            this.roamingStatusFragment=roamingStatusFragment;
    }
    @Override
    public void onPostExecute(boolean networkError, String result) {
        Logger.logDebug(5,TAG,"result:"+result);
        if (networkError) {
            AppUtils.myDialog(activity, activity.getString(R.string.title_connectivity_issue), activity.getString(R.string.connection_error_message));
        } else if (result != null) {
            if (result.equalsIgnoreCase("1")) {
                // Each stored value is cleared only when it is present.
                if(AppSharedPreferences.getTravelingCountryNumber(activity)!=null){
                    AppSharedPreferences.saveTravelingCountryNumber(activity,null);
                }
                if(AppSharedPreferences.getRoamingCallThroughDID(activity)!=null){
                    AppSharedPreferences.saveRoamingCallThroughDID(activity,null);

                }
                roamingStatusFragment.onTravelingCountryNumberRemove();
            } else if (result.equalsIgnoreCase("-1")) {
                AppUtils.myDialog(activity, activity.getString(R.string.title_server_error), activity.getString(R.string.server_error));
            } else {
                AppUtils.myDialog(activity, activity.getString(R.string.title_server_error), activity.getString(R.string.server_error));
            }
        } else {
            AppUtils.myDialog(activity, activity.getString(R.string.title_server_error), activity.getString(R.string.server_error));
        }
    }

    /**
     * Builds the request from stored preferences and runs it with a progress dialog, routing the
     * reply to onPostExecute.
     */
    public void removeTravelingNumber(){
        String countryISO = AppSharedPreferences.getCountryISO(activity);
        String tNumber=AppSharedPreferences.getUserId(activity);
        String did=AppSharedPreferences.getDIDNumber(activity);
        // When a user id exists, the stored ISO is replaced by one derived from that number with a
        // "+" prefix.
        if (tNumber != null) {
            countryISO = AppUtils.getISOFromNumber("+" + tNumber);
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("tnumber", tNumber);
            jsonObject.put("tcnumber", 0);
            // The service id is 1 when roaming is available and 3 otherwise.
            if(AppSharedPreferences.isRoamingAvailable(activity)){
                jsonObject.put("serviceid", 1);
            }else{
                jsonObject.put("serviceid", 3);
            }
            jsonObject.put("priority", 0);
            jsonObject.put("did", did);
            jsonObject.put("countryISO", countryISO);
            ProgressDialog progressDialog = HTTPPostTask.createProgressBarDefault(activity);
            HTTPPostTask.executeTask(activity, this, progressDialog, jsonObject, APIConstants.API_TRAVELING_COUNTRY);
        } catch (JSONException ex) {
            // If the JSON cannot be built, only the stack trace is printed, and no request is sent
            // and no dialog is shown.
            ex.printStackTrace();
        }
    }
}
