/*
 * Shows the packages offered for one country, lets the user confirm one, and subscribes to it over
 * HTTP. onCreateView reads the package list, country code and documentation flag from the fragment
 * arguments and fills the list. Tapping a row opens the dialog from showConfirmationAlert, whose
 * confirm button checks the stored balance and calls getAjuraNumber. GetAjuraNumber receives the
 * response, saves the new number and posts a Message to the nested handler, which swaps in the
 * subscribed-number screen. The handler follows the fragment's create, pause, resume and destroy
 * calls.
 */
package com.renvenor.app.ajuranumber;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.Utility.PauseHandler;
import com.renvenor.app.analyticsevents.AnalyticsEvent;
import com.renvenor.app.balanceupdate.UpdateBalanceHTTPRequest;
import com.renvenor.app.webtask.APIConstants;
import com.renvenor.app.webtask.HTTPPostTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AjuraGlobalPackageList extends Fragment{

	public static String TAG = AjuraGlobalPackageList.class.getSimpleName();
	public static String GLOBAL_PACK_LIST = "GlobalPackList";
	public static String IS_DOC_REQUIRED = "is_doc_required";

	/**
	 * Set from the arguments in onCreateView; the item click listener indexes into it by row
	 * position, so it must stay the same list the adapter shows.
	 */
	ArrayList<AjuraGlobalNumberPackage> globalPackages;
	private TextView countryNameTextView;
	private TextView docRequiredView;
	private ImageView flagImageView;
	private String countryName = null;
	private String countryIso = null;
	private String renewalDate = null;
	private String didNumber = null;
	/**
	 * Receives the success Message from GetAjuraNumber; the lifecycle methods below forward
	 * onCreate, pause, resume and destroy to it.
	 */
	private AjuraGlobalPackageHandler handler = new AjuraGlobalPackageHandler();

	boolean docRequired = false;

	public AjuraGlobalPackageList() {
	}

    /**
     * Posts a subscribe request for the current country and the chosen period while a progress
     * dialog is shown; GetAjuraNumber.onPostExecute handles the outcome. If building the JSON
     * fails, only a stack trace is logged and no request is sent.
     */
    public void getAjuraNumber(String servicePeriod) {
		JSONObject requestData = new JSONObject();
		try {
			requestData.put("tnumber", AppSharedPreferences.getUserId(getActivity()));
			requestData.put("serviceid", 2);
			requestData.put("countryISO", countryIso);
			requestData.put("daysValid", servicePeriod);

			ProgressDialog progressDialog = HTTPPostTask.createProgressBarDefault(getActivity());
			GetAjuraNumber getAjuraNumber = new GetAjuraNumber();
			HTTPPostTask.executeTask(getActivity(), getAjuraNumber, progressDialog, requestData,
					APIConstants.API_SUBSCRIBE_AJURA);
		} catch (JSONException e) {
			Logger.logStackTrace(5, TAG, e);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Gives the handler the hosting activity, which showSubscribedNumber later receives for
		// its fragment transactions.
		handler.onCreate(getActivity());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View fragmentView = inflater.inflate(R.layout.fragment_ajuraglobalpack, container, false);

		countryNameTextView = (TextView) fragmentView.findViewById(R.id.countryNameTextView);
		docRequiredView = (TextView) fragmentView.findViewById(R.id.documentation_required);
		flagImageView = (ImageView) fragmentView.findViewById(R.id.flagImageView);
		globalPackages = new ArrayList<>();

		// Arguments must carry the parcelable package list under GLOBAL_PACK_LIST, the country
		// code under countryISO and the documentation flag under IS_DOC_REQUIRED; a missing
		// boolean reads as false.
		Bundle bundle = this.getArguments();
		globalPackages = bundle.getParcelableArrayList(GLOBAL_PACK_LIST);
		countryIso = bundle.getString("countryISO");
		docRequired = bundle.getBoolean(IS_DOC_REQUIRED);
		Logger.logDebug(5, TAG, "isDocRequired:" + docRequired);
		// Must be set before setCountryNameandFlagView below and before any confirmation dialog,
		// because both read it.
		countryName = AppUtils.getCountryNameByIso(getActivity(), countryIso);

		GlobalPackArrayAdapter arrayAdapter = new GlobalPackArrayAdapter(getActivity(),
				R.layout.row_globalpacklist, globalPackages);

		ListView packListView = (ListView) fragmentView.findViewById(R.id.globalPackListView);
		packListView.setAdapter(arrayAdapter);
		packListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				AjuraGlobalNumberPackage package1= globalPackages.get(i);
				String days = package1.getDaysValid();
				String charge = package1.getCharge();
				showConfirmationAlert(days, charge);
			}
		});

		// The documentation notice keeps its layout default unless the flag is set. Once shown,
		// tapping it opens the terms page only when a connection is available; otherwise it shows
		// a connectivity dialog.
		if (docRequired) {
			docRequiredView.setVisibility(View.VISIBLE);
			docRequiredView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(AppUtils.isInternetAvailable(getActivity())) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://carrier-site.example/website/global-number-subscription/terms-and-conditions"));
						getActivity().startActivity(intent);
					}
					else{
						String title = getActivity().getString(R.string.title_connectivity_issue);
						String message = getActivity().getString(R.string.internet_not_available);
						AppUtils.myDialog(getActivity(), title, message);
					}
				}
			});
		}

		setCountryNameandFlagView();

		return fragmentView;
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

	@Override
	public void onResume() {
		super.onResume();
		handler.resume();
	}

	public void setCountryNameandFlagView() {
		countryNameTextView.setText(countryName);
		flagImageView.setVisibility(View.VISIBLE);
		// The flag drawable is looked up by name at runtime; getIdentifier returns 0 when no
		// resource has that name, which falls back to the noflag image.
		String flagName = "drawable/" + AppUtils.getCountryFlag(countryIso, countryName);
		int id = getResources().getIdentifier(flagName, null,
				AppUtils.getMainPackageName(getActivity()));
		if (id != 0) {
			flagImageView.setImageResource(id);
		}
		else{
			flagImageView.setImageResource(R.drawable.noflag);
		}
	}

	public void showConfirmationAlert(final String days, final String charge){
		final Dialog dialog = new Dialog(getActivity(), R.style.DialogSlideAnim);
		dialog.setContentView(R.layout.dialog_yes_no);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.setCancelable(false);

        TextView textTitle = (TextView) dialog.findViewById(R.id.textTitleContent);
		TextView textMessage = (TextView) dialog.findViewById(R.id.textMessageContent);
		Button btnYes = (Button) dialog.findViewById(R.id.buttonYes);
		Button btnNo = (Button) dialog.findViewById(R.id.buttonNo);
		btnYes.setText(getString(R.string.txt_confirm));
		btnNo.setText(getString(R.string.dismiss));
		textTitle.setText(getString(R.string.ajuranumber));

		// Integer division turns the day count into whole 30-day months, which give both a display
		// period and an analytics action code. For example, 90 days gives 3 months and code 3mn;
		// 365 days gives 12 months, so 1 year and 0 months, code 1yr; 400 days gives 1yr1mn. Under
		// 30 days gives 0 months and matches no branch, so the text stays empty and the code null.
		// A non-numeric string makes Integer.valueOf throw NumberFormatException.
		int months = Integer.valueOf(days) / 30;
		String uvPeriod = "";
		String action = null;

		if(months == 1){
			uvPeriod = months + getString(R.string.txt_month);
			action = 1 + "mn";
		}
		else if(months > 1 && months < 12){
			uvPeriod = months + getString(R.string.txt_months);
			action = months + "mn";
		}
		else if(months >= 12){
			int years = months / 12;
			months = months % 12;
			if(months == 0){
				action = years + "yr";
				uvPeriod = years + getString(R.string.txt_year);
			}
			else{
				action = years + "yr" + months + "mn";
				uvPeriod = years + getString(R.string.txt_year) + months + getString(R.string.txt_month);
			}
		}

		textMessage.setText(getString(R.string.txtajurapack) + " " + countryName + " " +
				getString(R.string.txtajurapacky1) + " " + uvPeriod + getString(R.string.txtajurapacky2) + " $"
				+ charge + " " + getString(R.string.txtajurapacky3));

		final String actionCode = action;
		btnYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Float userBalance = AppSharedPreferences.getBalance(getActivity());

				// A charge strictly above the stored balance shows the low-balance alert, while an
				// equal charge proceeds. The dialog is dismissed either way. Only the affordable
				// path records the analytics event and sends the request.
				if(Float.compare(Float.valueOf(charge), userBalance) > 0) {
					AppUtils.dialogLowBalanceAlert(getActivity(),
							getString(R.string.ajurapacklowbal), "Ajura Global Number");
				}
				else {
                    Map<String, String> eventAttributes = new HashMap<String, String>();
                    eventAttributes.put("Action", actionCode);
                    eventAttributes.put("Days", days);
                    AnalyticsEvent.addEvent("Ajura Global Number", eventAttributes);

					getAjuraNumber(days);
				}
				dialog.dismiss();
			}
		});

		btnNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
                Map<String, String> eventAttributes = new HashMap<String, String>();
                eventAttributes.put("Action", "Cancel");
                AnalyticsEvent.addEvent("Ajura Global Number", eventAttributes);
			}
		});
		dialog.show();
	}

    /**
     * The success screen's fragment transactions run here, using the activity passed in, rather
     * than inside the HTTP callback.
     */
    class AjuraGlobalPackageHandler extends PauseHandler {
        @Override
        protected final void showSubscribedNumber(FragmentActivity activity, Message inputMessage) {
            // popBackStack is asynchronous, so this pop and the ones below queue in call order
            // ahead of the replace committed last. They include a pop down to and including the
            // entry named MY_AJURA_NUMBER_LIST. The new fragment's arguments are the Message data,
            // which holds the saved model under ajura_number_model.
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            fragmentManager.popBackStack();

            SubscribedAjuraNumber subscribedAjuraNumber = new SubscribedAjuraNumber();
            subscribedAjuraNumber.setArguments(inputMessage.getData());
            fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container, subscribedAjuraNumber);
            fragmentTransaction.addToBackStack(null);
            fragmentManager.popBackStack("MY_AJURA_NUMBER_LIST", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fragmentManager.popBackStack();
            fragmentTransaction.commit();
        }
    }

	public class GetAjuraNumber implements HTTPPostTask.HttpPostCallback {
		@Override
		public void onPostExecute(boolean error, String result) {
			Logger.logDebug(5, TAG, "result:" + result);
            Map<String, String> eventAttributes = new HashMap<String, String>();

			if (error) {
				String message = getString(R.string.connection_error_message);
				String title = getString(R.string.title_connectivity_issue);
				AppUtils.myDialog(getActivity(), title, message);
			} else if (result == null || result.equalsIgnoreCase("{}")) {
				String title = getString(R.string.title_server_error);
				String message = getString(R.string.server_error);
				AppUtils.myDialog(getActivity(), title, message);
                eventAttributes.put("Action", "Failed");
                AnalyticsEvent.addEvent("Ajura Global Number", eventAttributes);
			} else {

				// The balance refresh starts before parsing, so it is issued even when the body
				// then fails to parse.
				UpdateBalanceHTTPRequest updateBalanceHttpRequest = new UpdateBalanceHTTPRequest(getActivity());
				updateBalanceHttpRequest.update();

				try {
					// getString throws JSONException when renewalDate or didNumber is missing; the
					// catch shows a server error, records Failed and returns before anything is
					// saved.
					JSONObject jsonObject = new JSONObject(result);
					renewalDate = jsonObject.getString("renewalDate");
					didNumber = jsonObject.getString("didNumber");
				} catch (JSONException e) {
					Logger.logStackTrace(5, TAG, e);
					AppUtils.myDialog(getActivity(), getString(R.string.title_server_error),
							getString(R.string.server_error));
					eventAttributes.put("Action", "Failed");
					AnalyticsEvent.addEvent("Ajura Global Number", eventAttributes);
					return;
				}

				// The subscriber's own user id becomes the forwarding number, and calls default to
				// PRIORTY_ON_GSM.
				String forwardNumber = AppSharedPreferences.getUserId(getActivity());
				AjuraNumberModel ajuraNumberModel = new AjuraNumberModel(didNumber,
						forwardNumber, countryIso, renewalDate, AjuraNumberUtils.PRIORTY_ON_GSM);
				AjuraNumberUtils.saveAjuraNumber(getActivity(), ajuraNumberModel);
				Logger.logInfo(5, TAG, result);

				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putParcelable("ajura_number_model", ajuraNumberModel);
				message.setData(bundle);
				handler.sendMessage(message);

                eventAttributes.put("Action", "Successful");
                AnalyticsEvent.addEvent("Ajura Global Number", eventAttributes);
			}
		}
	}

}
