/*
 * Shows which number is presented as caller ID and lets the user switch back to the registered
 * number. onResume reads the stored status: status 2 with a saved custom ID shows that ID and
 * leaves the switch off and tappable, and any other status shows the registered number with the
 * switch on and locked. Tapping the switch posts the registered number to the server through
 * setCallerID. SetCallerID then applies the reply to the views and, on success, to shared
 * preferences. The row opens AjuraNumberIdFragment only when at least one ajura number is stored.
 */
package com.renvenor.app.settings;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.ajuranumber.AjuraNumberUtils;
import com.renvenor.app.analyticsevents.AnalyticsEvent;
import com.renvenor.app.webtask.APIConstants;
import com.renvenor.app.webtask.HTTPPostTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CallerIdFragment is the Fragment class, used for showing Caller ID in Setting.
 */
public class CallerIdFragment extends Fragment implements View.OnClickListener {

	public static final String TAG = "CallerIdFragment";
	private RelativeLayout ajuraNumberID;
	private String callerId = null ;
	private TextView currentCallerID, noAjuraNumber;
	/**
	 * The user's registered number, loaded in onResume and sent as the request's "tnumber"; the
	 * switch also sends it as the new caller ID.
	 */
	private String registerdNumber = null;
	private ToggleButton callerIdSwitch;
	private int callerIdStatus  = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.settings_caller_id, container, false);

		ajuraNumberID = (RelativeLayout) view
				.findViewById(R.id.ajuraNumberID);
		currentCallerID = (TextView) view.findViewById(R.id.currentId);
		noAjuraNumber = (TextView) view.findViewById(R.id.noAjuraNumber);
		callerIdSwitch = (ToggleButton)view.findViewById(R.id.switch_caller_id);
		ajuraNumberID.setOnClickListener(this);
		callerIdSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A stored status of 0 means the registered number is already in use, so the tap
				// sends nothing; any other status sends a request to reset the caller ID to the
				// registered number.
				int callerIdStatus = AppSharedPreferences.getCallerIdStatus(getActivity());
				if(callerIdStatus != 0){
					setCallerID(registerdNumber);
				}
			}
		});
		return view;

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ajuraNumberID:
			// With no ajura numbers stored, the tap does nothing.
			if(AjuraNumberUtils.getAjuraNoCount(getActivity())!=0){
				getActivity()
						.getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.container, new AjuraNumberIdFragment())
						.addToBackStack(null).commit();
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		registerdNumber = AppSharedPreferences.getUserId(getActivity());
		// status 2: a custom caller ID is in use
		if(AppSharedPreferences.getCallerIdStatus(getActivity()) == 2){
			callerId = AppSharedPreferences.getUserCallerID(getActivity());
			// If the status is 2 but no custom ID is stored, the text and the switch keep whatever
			// state they already had.
			if(callerId!=null){
				currentCallerID.setText("+"+callerId);
				callerIdSwitch.setChecked(false);
				callerIdSwitch.setClickable(true);
			}
		}else{
			// Shown with a "+" added in front of the stored digits.
			currentCallerID.setText("+"+registerdNumber);
			callerIdSwitch.setChecked(true);
			callerIdSwitch.setClickable(false);
		}
		// The count fills the no_ajura_number format string; when it is zero, the btn_no string is
		// put in place of a number.
		if(AjuraNumberUtils.getAjuraNoCount(getActivity())==0)
			noAjuraNumber.setText(String.format(
					getString(R.string.no_ajura_number), getString(R.string.btn_no)));
		else
			noAjuraNumber.setText(String.format(getString(R.string.no_ajura_number),
					AjuraNumberUtils.getAjuraNoCount(getActivity())));
	}

	/**
	 * Set the Caller-ID.
	 * @param callerID the caller ID to send
	 */
	public void setCallerID(String callerID){
		// The JSON body holds the registered number, the requested caller ID and isGlobalNumber
		// "0"; a JSONException is only logged, so the request is still sent with whatever fields
		// were set.
		JSONObject data = new JSONObject();
		try {
			data.put("tnumber",registerdNumber);
			data.put("callerId",callerID);
			data.put("isGlobalNumber","0");

		} catch (JSONException e) {
			Logger.logStackTrace(5, TAG,e);
		}
		// The progress dialog is handed to HTTPPostTask along with the body and the
		// API_SET_CALLER_ID endpoint; the reply arrives in SetCallerID.onPostExecute.
		ProgressDialog progressDialog  = HTTPPostTask.createProgressBarDefault(getActivity());
		HTTPPostTask.executeTask(getActivity(), new SetCallerID(),
				progressDialog, data, APIConstants.API_SET_CALLER_ID);

	}

	class SetCallerID implements HTTPPostTask.HttpPostCallback{

		@Override
		public void onPostExecute(boolean errorFlag, String result) {
			Logger.logDebug(5, TAG,"result:"+result);
			// A transport error shows a connectivity dialog and returns the switch to off and
			// tappable, so the user can try again.
			if (errorFlag) {
				AppUtils.myDialog(getActivity(),
						getActivity().getString(R.string.title_connectivity_issue),
						getActivity().getString(R.string.connection_error_message));
				callerIdSwitch.setChecked(false);
				callerIdSwitch.setClickable(true);
			} else if (result != null && result.equalsIgnoreCase("success")) {
				currentCallerID.setText("+"+registerdNumber);
				callerIdSwitch.setChecked(true);
				callerIdSwitch.setClickable(false);
				AppSharedPreferences.saveUserCallerID(getActivity(),null);
				AppSharedPreferences.saveCallerIdStatus(getActivity(),0);

				Map<String, String> params = new HashMap<String, String>();
				params.put("Action", "Update");
				params.put("Type", "Registered Mobile Number");
				AnalyticsEvent.addEvent("Caller Id",params);

			}else{
				// Any other reply, including null, is treated as a server error and resets the
				// switch so the user can try again.
				callerIdSwitch.setChecked(false);
				callerIdSwitch.setClickable(true);
				AppUtils.myDialog(getActivity(), getActivity().getString(R.string.title_server_error), getActivity().getString(R.string.server_error));
			}
		}

	}

}
