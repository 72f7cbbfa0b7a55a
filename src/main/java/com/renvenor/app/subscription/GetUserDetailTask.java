/*
 * Runs the registration request off the main thread, stores what the server returns in shared
 * preferences and scheduling storage, and reports back through a Callback. onPreExecute resets
 * errorCode and shows a progress dialog. doInBackground posts the subscriber number to the URL
 * given as the first parameter and parses the reply. onPostExecute closes the dialog and passes
 * errorCode and the raw reply to the callback, so errorCode is the state shared between the
 * background and main-thread steps.
 */
package com.renvenor.app.subscription;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.ajuranumber.AjuraNumberModel;
import com.renvenor.app.ajuranumber.AjuraNumberUtils;
import com.renvenor.app.analyticsevents.AnalyticsEvent;
import com.renvenor.app.myprofile.User;
import com.renvenor.app.roaming.RoamingModel;
import com.renvenor.app.roamingscheduling.SchedulingUtils;
import com.renvenor.app.service.RegisterService;
import com.renvenor.app.webtask.HTTPPostTask;
import com.renvenor.app.webtask.JSONReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserDetailTask extends AsyncTask {
    /**
     * Values of errorCode passed to Callback; on a parse error the raw reply is still passed along
     * and is non-null.
     */
    public static final int NO_ERROR = 0;
    public static final int NETWORK_ERROR = 1;
    public static final int JSON_PARSING_ERROR = 2;
    private static final String TAG = "GetUserDetailTask";
    Context context;
    String contactNumber;
    String countryCode;
    /**
     * Written on the background thread and read in onPostExecute; AsyncTask runs these steps in
     * order.
     */
    int errorCode = NO_ERROR;
    ProgressDialog progressDialog;
    Callback callback;

    /**
     * contactNumber and countryCode are joined with no separator to form the subscriber number,
     * e.g. "1" and "5550100" give "15550100".
     */
    public GetUserDetailTask(Context context, Callback callback, String contactNumber, String countryCode) {
        Logger.logDebug(5,TAG, "Constructor");
        this.context = context;
        this.callback = callback;
        this.contactNumber = contactNumber;
        this.countryCode = countryCode;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The task uses raw AsyncTask types, so execute must be given a String array whose first
        // element is the URL, as FacebookAuthenticationFragment does.
        return fetchUserDetails((String[]) params);
    }

    protected String fetchUserDetails(String... params) {
        Logger.logDebug(5,TAG, "DoInBackground");
        String result = null;
        try {
            JSONObject object = new JSONObject();
            Logger.logDebug(5,TAG, "SUBSCRIBER_ID " + countryCode + contactNumber);
            object.put("tnumber", countryCode + contactNumber);

            // Any exception while building or posting the request sets NETWORK_ERROR and leaves
            // result null.
            result = HTTPPostTask.httpConnection(context, params[0], object);
        } catch (Exception e) {
            e.printStackTrace();
            errorCode = NETWORK_ERROR;
            result = null;
        }

        // Parsing and saving happen only when a reply arrived.
        if (result != null) {
            Logger.logDebug(5,TAG, "result : " + result);
            try {
                ResponseAccountCreate responseAccountCreate = JSONReader.readSwitchDetailsAndStatus(context, result);
                SwitchDetail switchDetail = responseAccountCreate.getSwitchDetail();
                String userName = countryCode + contactNumber;
                String softswitchUrl = switchDetail.getSoftSwichIp() + ":" + switchDetail.getSoftSwitchPort();
                // The user name is the same joined subscriber number that was posted.
                User user = new User(userName, responseAccountCreate.getUserPassword(), softswitchUrl);
                user.setBalance(responseAccountCreate.getBalance());
                user.setDisplayName(responseAccountCreate.getUserName());
                user.setEmail(responseAccountCreate.getUserEmail());
                user.setDateOfBirth(responseAccountCreate.getUserBirthdate());
                AppSharedPreferences.saveUserType(context, responseAccountCreate.getUserType());
                AppSharedPreferences.saveImei(context, responseAccountCreate.getUniqueImei());
                AppSharedPreferences.saveReferralCode(context, responseAccountCreate.getReferralCode());
                Logger.logInfo(5,TAG, "starting service");
                RegisterService.startService(context, user);
                Map<String, String> event = new HashMap<>();
                event.put("Action", "Successful");
                AnalyticsEvent.addEvent("Registration",event);
                Logger.logInfo(5,TAG, "saving user");
                AppSharedPreferences.saveRegistrationInfo(context, user);


                Logger.logInfo(5,TAG, "saving Roaming availability");
                AppSharedPreferences.saveRoamingAvailability(context, responseAccountCreate.isRoamingAvailability());

                Logger.logInfo(5,TAG, "saving Roaming detail");
                RoamingModel model = responseAccountCreate.getRoamingModel();
                // Roaming details are optional; a call-forwarding status of 1 saves true, and any
                // other value saves false.
                if (model != null) {
                    AppSharedPreferences.saveDIDNumber(context, model.getDidNumber());
                    AppSharedPreferences.saveUSSDNumber(context, model.getUssd());
                    if (model.getCallForwardingStatus() == 1) {
                        Logger.logDebug(5,TAG, "call forwarding status: true");
                        AppSharedPreferences.saveTestForwardingStatus(context, true);
                    } else {
                        Logger.logDebug(5,TAG, "call forwarding status: false");
                        AppSharedPreferences.saveTestForwardingStatus(context, false);
                    }
                    // A destination country number of "0" means none, so the travelling number and
                    // call priority are saved only otherwise; the value must not be null.
                    if (!model.getDestCountryNumber().equals("0")) {
                        AppSharedPreferences.saveTravelingCountryNumber(context, model.getDestCountryNumber());
                        AppSharedPreferences.saveCallPriority(context, model.getPriority());
                    }
                }
                Logger.logInfo(5,TAG, "saving Ajura number");
                ArrayList<AjuraNumberModel> ajuraNoModelList = responseAccountCreate.getAjuraNoModelList();
                // Each number model is saved in list order.
                for (int i = 0; i < ajuraNoModelList.size(); i++) {
                    AjuraNumberUtils.saveAjuraNumber(context, ajuraNoModelList.get(i));
                }
                AppSharedPreferences.saveSubscriberRoamingCost(context, responseAccountCreate.getRoamingCost());

                Logger.logInfo(5,TAG, "saving call through did number");
                AppSharedPreferences.saveCallThroughDID(context, responseAccountCreate.getCallThroughDid());

                // The non-roaming call-through number is always saved, while the roaming one is
                // saved only when present.
                if (responseAccountCreate.getCallThroughDidRoaming() != null) {
                    Logger.logInfo(5,TAG, "saving call through did number Roaming");
                    AppSharedPreferences.saveRoamingCallThroughDID(context, responseAccountCreate.getCallThroughDidRoaming());
                }

                ArrayList<Long> scheduleList = responseAccountCreate.getScheduleList();
                // The schedules are inserted in bulk first and then all of them are set.
                SchedulingUtils.bulkInsert(context, scheduleList);
                SchedulingUtils.setAllSchedules(context);
                // Profile picture availability is the inverse of isDefaultImage.
                AppSharedPreferences.saveProfilePicAvailability(context, !(responseAccountCreate.isDefaultImage()));

            } catch (JSONException e) {
                errorCode = JSON_PARSING_ERROR;
                Logger.logStackTrace(5,TAG,e);
            }
        }

        // Returned even after a parse error, so the callback receives the raw reply alongside
        // JSON_PARSING_ERROR.
        return result;
    }

    /**
     * Closes the dialog if it is showing; an exception from cancel is logged so the callback still
     * runs.
     */
    protected void deliverResult(String result) {
        super.onPostExecute(result);
        // hide the progress dialog
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
            }
        } catch (Exception e) {
            Logger.logStackTrace(4,TAG,e);
        }

        callback.onPostExecute(errorCode, result);
    }

    @Override
    protected void onPostExecute(Object o) {
        deliverResult((String) o);

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Logger.logDebug(5,TAG, "OnPreExecute");
        // Resets errorCode to NO_ERROR before the background step runs.
        errorCode = NO_ERROR;
        progressDialog = HTTPPostTask.createProgressBarDefault(context);
        progressDialog.show();
    }

    /**
     * Receives errorCode and the raw reply, which is null after a network error.
     */
    public interface Callback {
        public void onPostExecute(int errorCode, String result);
    }
}
