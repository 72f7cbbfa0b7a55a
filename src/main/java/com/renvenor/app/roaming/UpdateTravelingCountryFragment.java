/*
 * Lets the user set the number they can be reached on while abroad, then sends it to the roaming
 * service. The screen is prefilled from fragment arguments: either a country row read through a
 * content URI or a contact number. Tapping the country name opens CountryListFragment. Submit
 * validates the fields, builds the full number and a country ISO, and posts them with
 * HTTPPostTask. The UpdateTravelingCountry callback stores the outcome in AppSharedPreferences and
 * sends a Message to UpdateTravelCountryHandler, which follows the fragment's lifecycle and in
 * navigateAfterUpdate pops the back stack and shows the next screen.
 */
package com.renvenor.app.roaming;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvenor.app.Constant;
import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.CountryListFragment;
import com.renvenor.app.Utility.DialogOk;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.Utility.PauseHandler;
import com.renvenor.app.analyticsevents.AnalyticsEvent;
import com.renvenor.app.webtask.APIConstants;
import com.renvenor.app.webtask.HTTPPostTask;

import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateTravelingCountryFragment extends Fragment implements View.OnClickListener {

	public static final String CONTACT_NUMBER = "contact_number";
	public static final String FRAGMENT_TAG = "UpdateTravelingCountryFragment";
	private static final String TAG = "UpdateTravelingCountryFragment";
	private Button btn_cancel, btn_submit;
	private TextView etCountryName, etCountryCode;
	private EditText etTravelingNumber;
	private ImageView countryFlag;
	private View numberDivider;
	private TextView pickContactCheckMessage;
	private LinearLayout travelingCountryViewgroup;

	private String countryName = null;
	private String countryCode = null;
	private String countryIso = null;
	private String travelCountryNumber = null;
	private String forwardNumber = null;

	/**
	 * One handler per fragment instance. The server callback posts to it after a reply, and the
	 * lifecycle methods below pass create, pause, resume and destroy on to it.
	 */
	private UpdateTravelCountryHandler handler = new UpdateTravelCountryHandler();

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler.onCreate(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_update_traveling_country, container, false);
		travelingCountryViewgroup = (LinearLayout) v.findViewById(R.id.travelingCountryViewgroup);
		etCountryName = (TextView) v.findViewById(R.id.countryName);
		etCountryCode = (TextView) v.findViewById(R.id.countryCode);
		etTravelingNumber = (EditText) v.findViewById(R.id.travelingNumber);
		// Caps the number at Constant.MAX_PHONE_NUMBER_LENGTH characters. This includes text
		// placed by uriContact, since TextView filters also apply to setText.
		etTravelingNumber.setFilters(new InputFilter[] { new InputFilter.LengthFilter(Constant.MAX_PHONE_NUMBER_LENGTH) });
		pickContactCheckMessage = (TextView) v.findViewById(R.id.pickContactCheckMessage);
		countryFlag = (ImageView) v.findViewById(R.id.flagImageView);
		btn_cancel = (Button) v.findViewById(R.id.btn_cancel);
		btn_submit = (Button) v.findViewById(R.id.btn_submit);
		numberDivider = v.findViewById(R.id.numberDivider);
		etCountryName.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		// Runs only after every view is looked up, because both argument branches write into these
		// views.
		checkArguments();
		return v;
	}

	/*
	 * check whether the calling fragment/activity send the parameters and act according
	 */
	public void checkArguments() {
		Bundle arguments = getArguments();	
		if (arguments != null) {	
			// A URI means a country was chosen, and it is loaded through the content resolver.
			// Otherwise a contact number may have arrived under CONTACT_NUMBER. The analytics Type
			// records which path filled the form.
			Uri uri = (Uri) arguments.getParcelable("uri");
			if(uri != null){
				analyticsParams.put("Action", "Add Visiting Country");
				analyticsParams.put("Type", "Manually");
				uriCountry(uri);
			}else{
				String number = arguments.getString(CONTACT_NUMBER);
				if (number != null) {
					analyticsParams.put("Action", "Add Visiting Country");
					analyticsParams.put("Type", "Pick from contact");
					uriContact(number);
				}
			}
		}
	}

	/*
	 * Fill in the number picked from a contact and hide the country selection
	 */
	private void uriContact(String contactNumber) {
		if (contactNumber.isEmpty() || contactNumber.length() == 0) {
			return;
		}
		// Keeps digits and '+', then drops a leading '00' or single '0'. For example, '0044
		// 20-7946' becomes '0044207946' and then '44207946', and '(020) 123' becomes '20123'. A
		// leading '+' is kept unchanged.
		forwardNumber = contactNumber.replaceAll("[^0-9+]", "");
		if (forwardNumber.startsWith("00")) {
			forwardNumber = forwardNumber.substring(2);
		} else if (forwardNumber.charAt(0) == '0') {
			forwardNumber = forwardNumber.substring(1);
		}
		etTravelingNumber.setText(forwardNumber);
		// With a contact number the country row and code are hidden and countryIso stays null, so
		// submit relies on forwardNumber and the ISO is later derived from the number itself.
		etCountryCode.setVisibility(View.GONE);
		numberDivider.setVisibility(TextView.GONE);
		travelingCountryViewgroup.setVisibility(View.GONE);
		pickContactCheckMessage.setVisibility(View.VISIBLE);
	}

	private void uriCountry(Uri uri) {
		String[] projection = new String[] { "_id", "countryName", "countryCode", "countryISO" };
		// Reads only the first row. Its three text columns fill the fields that onResume and
		// updateTravelingCountryNumber use, and a non-null countryIso marks that a country was
		// chosen.
		Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			int countryNameIndex = cursor.getColumnIndexOrThrow("countryName");
			int countryCodeIndex = cursor.getColumnIndexOrThrow("countryCode");
			int countryCodeISO = cursor.getColumnIndexOrThrow("countryISO");
			countryName = cursor.getString(countryNameIndex);
			countryCode = cursor.getString(countryCodeIndex);
			countryIso = cursor.getString(countryCodeISO);
			etCountryName.setText(countryName);
			etCountryCode.setText("+" + countryCode);
			setCountryFlag(countryIso, countryName);
			cursor.close();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		handler.resume();
		// When the fragment comes back from the back stack its views are rebuilt but these fields
		// survive, so the saved name and code are written back into the new views.
		if (countryName != null && countryCode != null) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					etCountryName.setText(countryName);
					etCountryCode.setText("+" + countryCode);
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.destroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		handler.pause();
	}

	public void setCountryFlag(String countryIso, String countryName) {
		countryFlag.setVisibility(View.VISIBLE);
		String drawableName = "drawable/" + AppUtils.getCountryFlag(countryIso, countryName);
		// getIdentifier returns 0 when no drawable has that name, which falls back to the noflag
		// image.
		int resID = getResources().getIdentifier(drawableName, null, AppUtils.getMainPackageName(getActivity()));
		if (resID != 0) {
			countryFlag.setImageResource(resID);
		} else {
			countryFlag.setImageResource(R.drawable.noflag);
		}
	}

	Map<String, String> analyticsParams = new HashMap<String, String>();

	public void updateTravelingCountryNumber() {

		String etTravelingNumberText = AppUtils.removeSign(etTravelingNumber.getText().toString());

		// With a chosen country, the code text is cleaned by removeSign and one leading '-' is
		// dropped, then it is prepended to the typed number. An empty code makes charAt throw, and
		// the catch then sends the typed number alone.
		if (countryIso != null) {
			String countryCode = AppUtils.removeSign(etCountryCode.getText().toString());
			try {
				if (countryCode.charAt(0) == '-') {
					countryCode = countryCode.substring(1);
				}
				travelCountryNumber = countryCode + etTravelingNumberText;
			} catch (Exception e) {
				travelCountryNumber = etTravelingNumberText;
			}
		} else {
			travelCountryNumber = etTravelingNumberText;
		}

		// Without a chosen country, the ISO is parsed from '+' plus the typed number. If that
		// lookup throws MissingResourceException, an alert is shown and nothing is sent. On
		// success the labelled break skips the stored-preference fallback, which is reached only
		// when number is null.
		if (countryIso == null) {

			caseCountryInfoNA: {
				String number = AppUtils.removeSign(etTravelingNumber.getText().toString().trim());
				if (number != null) {
					try {
						countryIso = AppUtils.getISOFromNumber("+" + number);
					} catch (MissingResourceException e) {
						e.printStackTrace();
						
						final DialogOk alertDialog = new DialogOk(getActivity(), "Visiting Country Number", getString(R.string.pick_contact_check_alert),
								getString(R.string.ok));

						alertDialog.setOkClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								alertDialog.dismiss();
								etTravelingNumber.requestFocus();
							}
						});
						alertDialog.show();
						return;
					}
					Logger.logDebug(5, TAG, "Country ISO : " + countryIso);
					break caseCountryInfoNA;
				}
				countryIso = AppSharedPreferences.getCountryISO(getActivity());
			}
		}

		Logger.logInfo(5, TAG, "Country ISO:" + countryIso);

		// Analytics are recorded before the request, so the event is logged whether or not the
		// server accepts the number.
		analyticsParams.put("Number", travelCountryNumber);
		AnalyticsEvent.addEvent("Roaming", analyticsParams);
		try {
			JSONObject postParams = new JSONObject();

			postParams.put("tnumber", AppSharedPreferences.getUserId(getActivity()));
			// The server receives digits only, whatever separators or '+' the combined number
			// still holds.
			postParams.put("tcnumber", travelCountryNumber.replaceAll("[^0-9]", ""));
			// serviceid is 1 when preferences mark roaming as available, and 3 otherwise.
			if (AppSharedPreferences.isRoamingAvailable(getActivity())) {
				postParams.put("serviceid", 1);
			} else {
				postParams.put("serviceid", 3);
			}
			// The priority is sent as the string "1" and stored locally as 1 once the server takes it.
			postParams.put("priority", 1 + "");
			postParams.put("countryISO", countryIso);
			/* adding DID number as parameter */
			postParams.put("did", AppSharedPreferences.getDIDNumber(getActivity()));
			ProgressDialog _progress = HTTPPostTask.createProgressBarDefault(getActivity());
			HTTPPostTask.executeTask(getActivity(), new UpdateTravelingCountry(), _progress, postParams, APIConstants.API_TRAVELING_COUNTRY);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Interprets the plain-text reply. A connection exception or a null reply shows an error, and
	 * '-1' is a server error. '0' saves the number with DID '0'. 'UNSUBSCRIBE' sends the handler a
	 * message flagged to show RoamingFragment and clears roaming locally. Any other text is saved
	 * as the DID to call through. Error paths save nothing, so the user can submit again.
	 */
	public class UpdateTravelingCountry implements HTTPPostTask.HttpPostCallback {

		@Override
		public void onPostExecute(boolean isException, String result) {
			Logger.logDebug(5, TAG, "result:" + result);
			if (isException) {
				AppUtils.myDialog(getActivity(), getString(R.string.title_connectivity_issue), getString(R.string.connection_error_message));
			} else if (result != null) {
				if (result.equalsIgnoreCase("-1")) {
					AppUtils.myDialog(getActivity(), getString(R.string.title_server_error), getString(R.string.server_error));
				} else if (result.equalsIgnoreCase(0 + "")) {
					AppSharedPreferences.saveTravelingCountryNumber(getActivity(), travelCountryNumber);
					AppSharedPreferences.saveCallPriority(getActivity(), 1);
					// An empty Message has an empty data bundle, so getBoolean reads
					// SHOW_ROAMING_FRAGMENT as false and the handler opens RoamingStatusFragment.
					handler.sendMessage(new Message());
					/* saving roaming call through did as "0" */
					AppSharedPreferences.saveRoamingCallThroughDID(getActivity(), "0");
					Logger.logDebug(5, TAG, getString(R.string.did_not_available));
				} else if (result.equalsIgnoreCase("UNSUBSCRIBE")) {
					Logger.logDebug(5, TAG, "Roaming already unsubscribed");
					AppUtils.myToast(getActivity(), getString(R.string.roaming_already_unsubscribed));
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putBoolean(UpdateTravelCountryHandler.SHOW_ROAMING_FRAGMENT, true);
					msg.setData(bundle);
					handler.sendMessage(msg);
					// The flag message is sent before the local unsubscribe runs, so both happen
					// for the same reply.
					new UnsubscribeRoaming(getActivity(), null).unsubscribeFromLocal(true);
				} else {
					AppSharedPreferences.saveTravelingCountryNumber(getActivity(), travelCountryNumber);
					AppSharedPreferences.saveCallPriority(getActivity(), 1);
					handler.sendMessage(new Message());
					/* getting did and saving into shared preference */
					AppSharedPreferences.saveRoamingCallThroughDID(getActivity(), result);
					AppUtils.myToast(getActivity(), getString(R.string.travel_country_update_successfully));
				}
			} else {
				AppUtils.myDialog(getActivity(), getString(R.string.title_server_error), getString(R.string.server_error));
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.countryName:
				// Passes FRAGMENT_TAG as caller_class_tag and adds the replacement to the back
				// stack, so Back returns to this fragment and onResume restores the chosen
				// country.
				CountryListFragment countryListFragment = new CountryListFragment();
				Bundle bundle = new Bundle();
				bundle.putString("caller_class_tag", FRAGMENT_TAG);
				countryListFragment.setArguments(bundle);
				FragmentManager manager = getActivity().getSupportFragmentManager();
				FragmentTransaction transaction = manager.beginTransaction();
				transaction.replace(R.id.container, countryListFragment);
				transaction.addToBackStack(null);
				transaction.commit();
				break;

			case R.id.btn_cancel:
				try {
					// Popping can throw if the fragment manager is in a state that refuses it. The
					// exception is logged and the screen stays as is.
					getActivity().getSupportFragmentManager().popBackStack();
				} catch (Exception ex) {
					Logger.logStackTrace(5, TAG, ex);
				}
				break;

			case R.id.btn_submit:
				String etCountryCodeText = AppUtils.removeSign(etCountryCode.getText().toString());
				String etTravelingNumberText = AppUtils.removeSign(etTravelingNumber.getText().toString());
				
				// A country is required unless a contact number filled the form. After that, the
				// typed number must have at least 7 characters after removeSign, so '12345' is
				// rejected before any request is built.
				if (etCountryCodeText.equalsIgnoreCase("") && forwardNumber==null){
					AppUtils.myDialog(getActivity(), getString(R.string.title_validation_error), getString(R.string.select_traveling_country));
				} else if (etTravelingNumberText.length() == 0) {
					AppUtils.myDialog(getActivity(), getString(R.string.title_validation_error), getString(R.string.enter_your_traveling_country_number));
				} else if (etTravelingNumberText.length() < 7) {
					AppUtils.myDialog(getActivity(), getString(R.string.title_validation_error), getString(R.string.enter_valid_traveling_country_number));
				} else {
					updateTravelingCountryNumber();
				}
				break;

			default:
				break;
		}
	}
	
	static class UpdateTravelCountryHandler extends PauseHandler{
		public static String SHOW_ROAMING_FRAGMENT = "show_roaming_fragment";

		@Override
		protected final void navigateAfterUpdate(FragmentActivity activity, Message message) {
			// Both branches pop two back-stack entries and then add the new screen with its own
			// back-stack entry, so Back from it skips the screens that led here.
			if(!message.getData().getBoolean(SHOW_ROAMING_FRAGMENT)){			
				// This branch casts the activity to MainActivity to refresh the navigation drawer,
				// so the host must be a MainActivity or the cast throws.
				FragmentManager manager = activity.getSupportFragmentManager();
				manager.popBackStack();
				manager.popBackStack();
				manager.beginTransaction().replace(R.id.container, new RoamingStatusFragment()).addToBackStack(null).commit();
				((MainActivity) activity).notifyNavigationDrawer();
			}else{
				// Here the transaction is begun before the two pops but committed after them, so
				// the replacement is queued behind the pops.
				RoamingFragment fragment = new RoamingFragment();
				
				FragmentManager mManager = activity.getSupportFragmentManager();
				FragmentTransaction mTransaction = mManager.beginTransaction();
				mTransaction.replace(R.id.container, fragment);
				mManager.popBackStack();
				mManager.popBackStack();
				mTransaction.addToBackStack(null);
				mTransaction.commit();
			}
		}		
		
	}
}
