/*
 * Sends a changed forwarding number for a global number to the server. On success it stores the
 * change locally and returns to the number list. update builds the JSON body from the user id and
 * the model, starts the POST with this object as the callback, and records an analytics event.
 * onPostExecute treats a reply of "1" as success. It then sets the model's call priority to 0,
 * writes the model through AjuraNumberUtils, and sends an empty Message to the handler it was
 * given, such as UpdateForwardNumberHandler.
 */
package com.renvenor.app.ajuranumber;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.Utility.PauseHandler;
import com.renvenor.app.analyticsevents.AnalyticsEvent;
import com.renvenor.app.webtask.APIConstants;
import com.renvenor.app.webtask.HTTPPostTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateForwardNumberHTTPRequest implements HTTPPostTask.HttpPostCallback {
	private static final String TAG =  "UpdateForwardNumberHTTPRequest";
	FragmentActivity activity;
	private PauseHandler handler = null;
	AjuraNumberModel ajuraNumberModel;

	public UpdateForwardNumberHTTPRequest(FragmentActivity activity, AjuraNumberModel ajuraNumberModel, PauseHandler handler) {
		this.activity = activity;
		this.ajuraNumberModel = ajuraNumberModel;
		this.handler = handler;
	}

	@Override
	public void onPostExecute(boolean status, String response) {
		Logger.logDebug(5, TAG, "result:" + response);


		// A true status is handled as a connection failure, and nothing is written locally.
		if(status) {
			AppUtils.myDialog(activity, activity.getString(R.string.title_connectivity_issue),
					activity.getString(R.string.connection_error_message));
		} else {
			// "1" and "-1" are told apart ignoring case. Any other reply, null included, shows no
			// dialog and changes nothing.
			if (response != null && response.equalsIgnoreCase("1")) {
				// Stores priority 0 locally, matching the "0" sent as "priority" in update.
				ajuraNumberModel.setCallPriority(0);
				AjuraNumberUtils.updateForwardNumber(activity, ajuraNumberModel);

				handler.sendMessage(new Message());
				
			} else if(response != null && response.equalsIgnoreCase("-1")) {
				AppUtils.myDialog(activity, activity.getString(R.string.title_server_error), activity.getString(R.string.server_error));
			}
		}
	}

	public void update() {
		JSONObject job= new JSONObject();

		try {
			job.put("tnumber", AppSharedPreferences.getUserId(activity));
			job.put("tcnumber",ajuraNumberModel.getForwardNumber());
			// serviceid is sent as the number 2, while priority goes as the string "0".
			job.put("serviceid",2);
			job.put("priority", 0+"");
			job.put("countryISO",ajuraNumberModel.getCountryIso());
			job.put("did",ajuraNumberModel.getAjuraNumber());

			ProgressDialog progressDialog= HTTPPostTask.createProgressBarDefault(activity);
			HTTPPostTask.executeTask(activity, this , progressDialog, job, APIConstants.API_TRAVELING_COUNTRY );

			// The event is logged as soon as the request starts, before the server has answered.
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("Action", "Update Forwarding Number");
			parameters.put("Number",ajuraNumberModel.getForwardNumber());
			parameters.put("Did Number", ajuraNumberModel.getAjuraNumber());
			AnalyticsEvent.addEvent("Ajura Global Number", parameters);


		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	static class UpdateForwardNumberHandler extends PauseHandler {
		@Override
		protected final void processMessage(FragmentActivity activity, Message msg) {
			MyAjuraNumberList mAjuraNumberList  = new MyAjuraNumberList();
			Bundle bundle = new Bundle();
			mAjuraNumberList.setArguments(bundle);

			FragmentManager fragmentManager = activity.getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.container, mAjuraNumberList, SetCountryforAjura.FRAGMENT_TAG);
			fragmentTransaction.addToBackStack(null);
			// The pop is queued ahead of the commit, so the current top entry is removed and
			// MyAjuraNumberList takes its place as a new back stack entry.
			fragmentManager.popBackStack();
			fragmentTransaction.commit();
		}
	}
}
