/*
 * Shows three notification category switches and a master switch, and keeps them in step with the
 * NotificationModel held in shared preferences. onResume loads the stored model into the switches
 * and turns the master on only when all three categories are on. Tapping a category switch saves
 * the current states and recomputes the master; tapping the master first sets all three to its own
 * state. Saves happen only when a model is already stored, and taps send a Settings analytics
 * event.
 */
package com.renvenor.app.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.analyticsevents.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * NotificationFragment is the Fragment class, used for showing Notification Setting.
 */
public class NotificationFragment extends Fragment implements View.OnClickListener {

	public static final String TAG = "NotificationFragment";

	ToggleButton generalSwitch,importantSwitch,supportSwitch, allSwitch;
	/**
	 * Most recently read stored model; it is read again on every tap and used only to check that a
	 * model exists before saving.
	 */
	private NotificationModel notificationModel;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.settings_notification, container,
				false);

		allSwitch = (ToggleButton)view.findViewById(R.id.switch_all_notification);
		generalSwitch =(ToggleButton)view.findViewById(R.id.switch_general);
		importantSwitch =(ToggleButton)view.findViewById(R.id.switch_important);
		supportSwitch =(ToggleButton)view.findViewById(R.id.switch_support);

		generalSwitch.setOnClickListener(this);
		importantSwitch.setOnClickListener(this);
		supportSwitch.setOnClickListener(this);

		allSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Action", "All Notifications");
				// A ToggleButton has already flipped when onClick runs, so isChecked gives the new
				// master state that the three categories copy. With nothing stored, no switch
				// changes and no event is sent.
				notificationModel =	AppSharedPreferences.getNotificationStatus(getActivity());
				if(notificationModel!=null){

					if(allSwitch.isChecked()){
						generalSwitch.setChecked(true);
						importantSwitch.setChecked(true);
						supportSwitch.setChecked(true);
						params.put("Value", "On");
					}else{
						generalSwitch.setChecked(false);
						importantSwitch.setChecked(false);
						supportSwitch.setChecked(false);
						params.put("Value", "Off");
					}

					AppSharedPreferences.saveNotificationStatus(getActivity(),new NotificationModel(generalSwitch.isChecked(), importantSwitch.isChecked(), importantSwitch.isChecked()));
					AnalyticsEvent.addEvent("Settings", params);
				}

			}
		});
		return view;
	}


	@Override
	public void onResume() {
		super.onResume();
		// With nothing stored, the switches keep their layout defaults.
		notificationModel =	AppSharedPreferences.getNotificationStatus(getActivity());
		if(notificationModel!=null){
			generalSwitch.setChecked(notificationModel.isGeneral());
			importantSwitch.setChecked(notificationModel.isImportant());
			supportSwitch.setChecked(notificationModel.isSupport());
			// The master is on only when all three categories are on: general on, important on and
			// support off leaves it off.
			if(notificationModel.isGeneral() && notificationModel.isImportant() && notificationModel.isSupport()){
				allSwitch.setChecked(true);
			}else{
				allSwitch.setChecked(false);
			}
		}

	}

	@Override
	public void onClick(View v) {
		Map<String, String> params = new HashMap<String, String>();

		notificationModel =	AppSharedPreferences.getNotificationStatus(getActivity());

		// The event records which category was tapped and its new state, "On" or "Off".
		switch(v.getId()){
			case  R.id.switch_general:
				params.put("Action", "General Notification");
				params.put("Value", generalSwitch.isChecked()?"On":"Off");
				break;
			case R.id.switch_important:
				params.put("Action", "Important Notification");
				params.put("Value", importantSwitch.isChecked()?"On":"Off");
				break;
			case R.id.switch_support:
				params.put("Action", "Support Notification");
				params.put("Value", supportSwitch.isChecked()?"On":"Off");
				break;
		}

		// Without a stored model nothing is saved and the master is not recomputed, though the
		// analytics event below is still sent.
		if(notificationModel!=null){
			AppSharedPreferences.saveNotificationStatus(getActivity(),new NotificationModel(generalSwitch.isChecked(), importantSwitch.isChecked(), supportSwitch.isChecked()));
			if(generalSwitch.isChecked() && importantSwitch.isChecked() && supportSwitch.isChecked()){
				allSwitch.setChecked(true);
			}else{
				allSwitch.setChecked(false);
			}
		}

		AnalyticsEvent.addEvent("Settings", params);

	}

}
