/*
 * Shows the settings menu and routes each row tap. Caller ID, voicemail and notifications put a
 * new fragment into R.id.container on the back stack, speed dial and family sharing start their
 * own activities, and language opens a picker dialog. languageNames and LOCALE must stay in the
 * same order, because a locale code becomes a display name, and a dialog position becomes a code,
 * purely by index. Picking a language applies and saves it at once, and Done then rebuilds this
 * screen so its strings load in the new locale.
 */
package com.renvenor.app.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.analyticsevents.AnalyticsEvent;
import com.renvenor.app.familysharing.FamilySharingActivity;
import com.renvenor.app.speeddial.SpeedDialActivity;
import com.renvenor.app.voicemail.VoiceMail;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * AppSettings is the Fragment class, used for showing Application Setting.
 */
public class AppSettings extends Fragment implements View.OnClickListener {

	public static final String TAG = "AppSettings";
	private RelativeLayout caller_id, notifications, language ,voicemail;
	private RelativeLayout speeddial;
	private RelativeLayout familySharing;
	/**
	 * Label showing the current language's display name, refreshed in onResume and by the dialog's
	 * Done button.
	 */
	private TextView selectedLanguage;

	/**
	 * Display names kept in step with LOCALE: position i names the code LOCALE[i], so position 4
	 * "Russian" pairs with "ru".
	 */
	CharSequence[] languageNames = {"English", "Malay", "Chinese(Simplified)","Chinese(Cantonese)","Russian", "German", "Spanish"};
	public String[] LOCALE = {"en", "ms","cn","tw","ru","de","es"};
	/**
	 * Last language code read from shared preferences; null until onResume or the dialog loads it.
	 */
	private String LANGUAGE_PREF = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host is cast to MainActivity to turn off the drawer indicator; if the host is
		// another type, the exception is logged and creation carries on.
		try{
			((MainActivity) getActivity()).setDrawerIndicatorEnabled(false);
		}catch(Exception e){
			Logger.logStackTrace(5, TAG, e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Each row is wired to this fragment's onClick, which tells the rows apart by view ID; the
		// selectedLanguage label gets no listener.
		View view = inflater.inflate(R.layout.app_settings, container, false);
		caller_id = (RelativeLayout) view.findViewById(R.id.settings_caller_id);
		caller_id.setOnClickListener(this);

		notifications = (RelativeLayout) view
				.findViewById(R.id.settings_notification);
		notifications.setOnClickListener(this);

		language = (RelativeLayout) view.findViewById(R.id.settings_language);
		language.setOnClickListener(this);

		selectedLanguage = (TextView) view.findViewById(R.id.selectedLanguage);

		voicemail = (RelativeLayout) view.findViewById(R.id.settings_voicemail);
		voicemail.setOnClickListener(this);

		speeddial = (RelativeLayout) view
				.findViewById(R.id.settings_speeddial);
		speeddial.setOnClickListener(this);

		familySharing = (RelativeLayout) view.findViewById(R.id.settings_familysharing);
		familySharing.setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.settings_caller_id:
			// Replacing the container with addToBackStack lets Back return to this settings
			// screen.
			getActivity()
					.getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.container, new CallerIdFragment())
					.addToBackStack(null).commit();
			break;
		case R.id.settings_voicemail:
			getActivity().getSupportFragmentManager().beginTransaction()
					.replace(R.id.container, new VoiceMail()).addToBackStack(null).commit();
			break;

		case R.id.settings_speeddial:
			startActivity(new Intent(getActivity(),SpeedDialActivity.class));
			break;

		case R.id.settings_familysharing:
			startActivity(new Intent(getActivity(),FamilySharingActivity.class));
			break;


		case R.id.settings_notification:
			getActivity()
					.getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.container, new NotificationFragment())
					.addToBackStack(null).commit();
			// Only the notification row sends an analytics event here, tagged Action=Notification
			// under the Settings category.
			Map<String, String> params = new HashMap<String, String>();
			params.put("Action", "Notification");
			AnalyticsEvent.addEvent("Settings",params);

			break;
		case R.id.settings_language:
			changeAppLanguageConfig();
			break;

		default:
			break;
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		// Read again on each resume so the label matches the saved language; a null preference
		// leaves the label as the layout set it.
		LANGUAGE_PREF = AppSharedPreferences.getLanguagePreference(getActivity());
		if(LANGUAGE_PREF != null){
			// The code is mapped to its name by its position in LOCALE: "de" is index 5, which
			// gives "German".
			selectedLanguage.setText(languageNames[Arrays.asList(LOCALE).indexOf(LANGUAGE_PREF)]);
		}
	}

	public void changeAppLanguageConfig(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Not cancelable, so the dialog closes only through Done, which is the path that rebuilds
		// the screen.
		builder.setCancelable(false);
		CharSequence[] languageNames = {"English", "Malay", "Chinese(Simplified)","Chinese(Cantonese)","Russian", "German", "Spanish"};
		LANGUAGE_PREF = AppSharedPreferences.getLanguagePreference(getActivity());
		builder.setTitle(getString(R.string.choose_language))
				.setSingleChoiceItems(languageNames, Arrays.asList(LOCALE).indexOf(LANGUAGE_PREF), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						Map<String, String> params = new HashMap<String, String>();
						params.put("Action", "Language");
						// The tapped position is applied and saved straight away, before Done is
						// pressed, so every tap changes the app language; item 3, for example,
						// sets and stores "tw" and records Value=Chinese(Cantonese).
						switch(item){
							case 0:
								AppUtils.setLanguage(getActivity(), "en");
								AppSharedPreferences.saveLanguagePreference(getActivity(), "en");
								params.put("Value", "English");
								break;
							case 1:
								AppUtils.setLanguage(getActivity(), "ms");
								AppSharedPreferences.saveLanguagePreference(getActivity(), "ms");
								params.put("Value", "Malay");
								break;
							case 2:
								AppUtils.setLanguage(getActivity(), "cn");
								AppSharedPreferences.saveLanguagePreference(getActivity(), "cn");
								params.put("Value", "Chinese(Simplified)");
								break;
							case 3:
								AppUtils.setLanguage(getActivity(), "tw");
								AppSharedPreferences.saveLanguagePreference(getActivity(), "tw");
								params.put("Value", "Chinese(Cantonese)");
								break;
							case 4:
								AppUtils.setLanguage(getActivity(), "ru");
								AppSharedPreferences.saveLanguagePreference(getActivity(), "ru");
								params.put("Value", "Russian");
								break;
							case 5:
								AppUtils.setLanguage(getActivity(), "de");
								AppSharedPreferences.saveLanguagePreference(getActivity(), "de");
								params.put("Value", "German");
								break;

							case 6:
								AppUtils.setLanguage(getActivity(), "es");
								AppSharedPreferences.saveLanguagePreference(getActivity(), "es");
								params.put("Value", "Spanish");
								break;
						}
						// One analytics event is sent per tap, carrying the Language action and
						// the chosen name.
						AnalyticsEvent.addEvent("Settings",params);
					}
				})
				.setPositiveButton(getString(R.string.done), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

								// With no saved preference, Done only dismisses the dialog;
								// otherwise the screen is rebuilt.
								if(AppSharedPreferences.getLanguagePreference(getActivity())!=null) {
									selectedLanguage.setText(AppSettings.this.languageNames[Arrays.asList(LOCALE).indexOf(AppSharedPreferences.getLanguagePreference(getActivity()))]);
									FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
									// Pops the top back-stack entry, then adds a fresh AppSettings
									// with its own entry, so the rebuilt screen inflates its views
									// under the newly set locale.
									mFragmentManager.popBackStack();
									FragmentTransaction ft = mFragmentManager.beginTransaction();

									ft.replace(R.id.container, new AppSettings());
									ft.addToBackStack(null);

									ft.commit();
									// A broadcast with this action is sent after the rebuild; its
									// receivers are outside this class.
									Intent intent = new Intent("com.renvenor.app.ROAMINGSTATUSCHANGE");
									getActivity().sendBroadcast(intent);
								}
						// Dismissed in both branches, whether or not a preference was saved.
						dialog.dismiss();
					}
				});
		// Create the AlertDialog
		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
