/*
 * Sends a new roaming call priority to the server and applies the reply. send() builds the request
 * from the stored user ID and DID and posts it with HTTPPostTask, passing this object as the
 * callback. onPostExecute saves the priority only on a "success" reply and clears local roaming
 * state on an "UNSUBSCRIBE" reply. Any other reply shows an error dialog. The navigation adapter
 * is refreshed both when the request is sent and when the reply arrives.
 */
package com.renvenor.app.roaming;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.navigationdrawer.NavigationAdapter;
import com.renvenor.app.webtask.APIConstants;
import com.renvenor.app.webtask.HTTPPostTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SendRoamingPriority implements HTTPPostTask.HttpPostCallback {

    private static final String TAG = "SendRoamingPriority";

    /**
     * The value posted and, on success, persisted; it stays fixed for the life of this object.
     */
    private int roamingPriority;
    Context context;
    NavigationAdapter adapter;

    public SendRoamingPriority(Context context, int priority,
            NavigationAdapter adapter) {
        this.context = context;
        this.roamingPriority = priority;
        this.adapter = adapter;
    }

    @Override
    public void onPostExecute(boolean error, String response) {
        Logger.logDebug(5, TAG, "result:" + response);
        if (error) {
            AppUtils.myDialog(context,
                    context.getString(R.string.title_connectivity_issue),
                    context.getString(R.string.connection_error_message));

        } else {
            // A null reply without the error flag shows no dialog; only the adapter refresh below
            // runs.
            if (response != null) {
                if (response.equalsIgnoreCase("success")) {
                    AppSharedPreferences.saveCallPriority(context,
                            roamingPriority);
                    Logger.logDebug(5, TAG,
                            "Roaming priority changed to " + roamingPriority);
                } else if (response.equalsIgnoreCase("UNSUBSCRIBE")) {
                    // The server reports that roaming has already ended, so the local DID and
                    // forwarding are cleared to match. The cast needs an Activity context; if it
                    // fails, the exception is dropped and nothing is shown or cleared.
                    try {
                        Activity activity = (Activity) context;
                        AppUtils.myDialog(activity,
                                activity.getString(R.string.title_server_error),
                                activity.getString(
                                        R.string.roaming_already_unsubscribed));
                        new UnsubscribeRoaming(activity, null)
                                .unsubscribeFromLocal(true);
                    } catch (Exception e) {
                    }
                } else {
                    AppUtils.myDialog(context,
                            context.getString(R.string.title_server_error),
                            context.getString(R.string.server_error));
                }
            }

        }

        adapter.notifyDataSetChanged();
    }

    public void send() {
        JSONObject jsonObject = new JSONObject();
        try {
            String userId = AppSharedPreferences.getUserId(context);
            String did = AppSharedPreferences.getDIDNumber(context);
            jsonObject.put("tnumber", userId);
            jsonObject.put("did", did);
            jsonObject.put("priority", roamingPriority);
            // isDeviceRoaming is sent only as 1, when a roaming device is available, and is left
            // out otherwise.
            if (AppSharedPreferences.isDeviceAvailable(context)) {
                jsonObject.put("isDeviceRoaming", 1);

            }

            ProgressDialog progressDialog = HTTPPostTask
                    .createProgressBarDefault(context);
            HTTPPostTask.executeTask(context, this, progressDialog, jsonObject,
                    APIConstants.API_ROAMING_PRIORITY);
            // Refreshing here redraws the drawer before the reply arrives; the stored priority has
            // not changed yet at this point.
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
