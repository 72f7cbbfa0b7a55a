/*
 * Loads the user's subscribed outcall packages by posting the user id, then shows them in an
 * expandable list where each package can be renewed or have its auto-renewal toggled through
 * further posts. The response callbacks write to the shared packages, childData and
 * activeCountries fields, and prepareListData turns those into the adapter. Renew and toggle
 * callbacks change the shared package model in place and then refresh the adapter. An empty server
 * list or a tap on the add-more button sends a message to a PauseHandler subclass, whose
 * showOutcallPackages override replaces this fragment with OutcallPackageFragment and passes the
 * active country codes. The handler is paused and resumed with the fragment and destroyed in
 * onDestroy.
 */
package com.renvenor.app.outcallpackages;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.DialogOk;
import com.renvenor.app.Utility.DialogYesNo;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.Utility.PauseHandler;
import com.renvenor.app.analyticsevents.AnalyticsEvent;
import com.renvenor.app.balanceupdate.UpdateBalanceHTTPRequest;
import com.renvenor.app.roamingscheduling.ScheduleModel;
import com.renvenor.app.webtask.APIConstants;
import com.renvenor.app.webtask.HTTPPostTask;
import com.renvenor.app.webtask.JSONReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivePackageFragment extends Fragment {
	private String TAG = "ActivePackageFragment";
	public static String FRAGMENT_TAG = "ActivePackageFragment";
	public static String OUTCALL_PACKAGES = "outcall_packages";

	Button addMoreButton = null;
	ActivePackageListAdapter adapter;
	RelativeLayout packageLayout = null;
	/**
	 * Holds the ISO codes of the listed packages. prepareListData rebuilds it, and the handler
	 * passes it to OutcallPackageFragment under the "ACTIVE" key.
	 */
	ArrayList<String> activeCountries = new ArrayList<>();
	ArrayList<OutcallPackageModel> packages = new ArrayList<>();
	/**
	 * Maps each package model to a one-element list that holds its description text, which the
	 * adapter shows as the group's only child.
	 */
	HashMap<OutcallPackageModel, List<String>> childData = new HashMap<>();
	/**
	 * Only the fetch for active packages is kept here, so onDetach can cancel it. Renew and toggle
	 * requests are started without being stored.
	 */
	HTTPPostTask task = null;
	ExpandableListView listView;
	private OutcallPackageHandler handler = new OutcallPackageHandler();
	/**
	 * A value of -1 means no group has been expanded yet. Otherwise it holds the open group, so
	 * that only one group stays expanded at a time.
	 */
	private int lastExpandedPosition = -1;
	private Context context;

	/**
	 * Posts {"tnumber": userId} to the subscribed-packages endpoint on the thread pool executor,
	 * and ResponseGetActivePackages handles the reply. When offline it sends nothing and shows a
	 * connectivity dialog instead.
	 */
	private void getActiveOutPack()
	{
		Logger.logDebug(5,TAG,"getPopularPackages");
		JSONObject obj = new JSONObject();
		try
		{
			obj.put("tnumber",AppSharedPreferences.getUserId(getActivity()));
			ProgressDialog progress = HTTPPostTask.createProgressBarDefault(getActivity());
			if(AppUtils.isInternetAvailable(context)) {
				task = new HTTPPostTask(context,new ResponseGetActivePackages(),progress,obj);
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[]{APIConstants.API_SUBSCRIBED_OUT_PACK});
			} else {
				// The offline dialog is only shown when a progress bar could be created. Its OK
				// button pops the fragment back stack and then dismisses itself.
				if(progress != null) {
					final DialogOk okDialog = new DialogOk(context, context.getString(R.string.title_connectivity_issue), context.getString(R.string.internet_not_available), getString(R.string.ok));
					okDialog.setOkClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							getActivity().getSupportFragmentManager().popBackStack();
							okDialog.dismiss();
						}
					});
					okDialog.show();
				}
			}
		}catch (JSONException e)
		{
			Logger.logStackTrace(5,TAG,e);
		}
	}

	/**
	 * Handles the fetch reply in four ways: an error shows a connectivity dialog, a null result
	 * shows a server error, the exact text "[]" opens the available-packages screen, and any other
	 * text is parsed into packages and displayed.
	 */
	private class ResponseGetActivePackages implements HTTPPostTask.HttpPostCallback
	{
		@Override
		public void onPostExecute(boolean error,String result) {
			Logger.logDebug(5,TAG,"GetActiveOutPack Result:"+result);
			if (error)
			{
				AppUtils.myDialog(getActivity(), getString(R.string.title_connectivity_issue), getString(R.string.connection_error_message));
			} else
			{
				if (result != null) {
					// The check compares the whole string, ignoring case, so any other text,
					// including "[ ]" with a space, goes to the JSON parser.
					if (!result.equalsIgnoreCase("[]")) {
						try
						{
							// A parse failure shows a server error and leaves the list unbuilt, but
							// the analytics event below is still sent.
							packages = JSONReader.getOutPackages(result);
							prepareListData();
						}catch (JSONException e)
						{
							Logger.logStackTrace(5,TAG,e);
							AppUtils.myDialog(getActivity(), getString(R.string.title_server_error), getString(R.string.server_error));
						}
						Map<String,String> event = new HashMap<>();
						event.put("Action", "Activated Package");
						AnalyticsEvent.addEvent("Outcall Packages", event);
					} else {
						//no active packages, display available packages
						handler.sendMessage(new Message());
					}
				} else
				{
					AppUtils.myDialog(getActivity(),getString(R.string.title_server_error),getString(R.string.server_error));
                }
			}

		}
	}

	/**
	 * Needs the views set up in onCreateView. For each package it builds a description: unlimited
	 * packages use active_pack_description and others use outcall_pack_description. USA packages
	 * get extra text and a blank line in front. It records each ISO code, then creates a new
	 * adapter and installs the expand listener.
	 */
	private void prepareListData()
	{
		packageLayout.setVisibility(View.VISIBLE);
		activeCountries.clear();
		for(int i = 0;i<packages.size();i++){
			List<String> child = new ArrayList<String>();
			OutcallPackageModel model = packages.get(i);
			String description = "";
			if(!model.isUnlimited())
				description = getString(R.string.outcall_pack_description);
			else
				description  = getString(R.string.active_pack_description);
			Logger.logDebug(4,TAG,"description:"+description);
			// Assumes getCountryISO() is non-null. The comparison ignores case, so "usa" also gets
			// the extra text.
			if(model.getCountryISO().equalsIgnoreCase("USA"))
				description = getString(R.string.extra_description_usa)+"\n\n"+description;
			child.add(description);
			activeCountries.add(model.getCountryISO());
			childData.put(packages.get(i),child);
		}

		adapter = new ActivePackageListAdapter(this,packages,childData);
		listView.setAdapter(adapter);
		listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				// For example, with group 0 open, expanding group 2 collapses group 0 and sets the
				// field to 2. Expanding the group that is already recorded collapses nothing.
				if (lastExpandedPosition != -1 && groupPosition != lastExpandedPosition) {
					listView.collapseGroup(lastExpandedPosition);
				}
				lastExpandedPosition = groupPosition;
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		handler.onCreate(getActivity());
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_active_outcall_pack, container, false);
		packageLayout = (RelativeLayout)rootView.findViewById(R.id.layoutActivePackage);
		listView = (ExpandableListView) rootView.findViewById(R.id.activePackListView);
        listView.setChildIndicator(null);
        listView.setChildDivider(getResources().getDrawable(R.color.transparent));
		// The fragment keeps its fields when its view is rebuilt, for example on returning from
		// the back stack. The list is fetched only while packages is empty; otherwise it is
		// rebuilt from the cached data.
		if(packages.size() == 0)
		{
			getActiveOutPack();
		} else {
			prepareListData();
		}

		addMoreButton = (Button)rootView.findViewById(R.id.addMoreOutcallPack);
		addMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This uses the same message as the empty-list case. Because packages is non-empty
				// here, the replacement goes onto the back stack and Back returns to this list.
				Message msg = new Message();
				handler.sendMessage(msg);
				Map<String, String> event = new HashMap<>();
				event.put("Action", "Add More Packages");
				AnalyticsEvent.addEvent("Outcall Packages", event);
			}
		});
		return rootView;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		handler.destroy();
	}

	@Override
	public void onDetach() {
		// Only a fetch that is still RUNNING is cancelled. cancel(true) also allows the worker
		// thread to be interrupted.
		if(task != null)
			if(task.getStatus() == AsyncTask.Status.RUNNING){
				Logger.logDebug(4,TAG,"canceling task");
				task.cancel(true);
			}
		super.onDetach();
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

	class OutcallPackageHandler extends PauseHandler
	{
		@Override
		protected final void showOutcallPackages(final FragmentActivity activity, Message msg) {
			Fragment fragment = new OutcallPackageFragment();
			Bundle args = new Bundle();
			args.putStringArrayList("ACTIVE", activeCountries);
			fragment.setArguments(args);
			FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.container, fragment, OutcallPackageFragment.FRAGMENT_TAG);
			// With no active packages the transaction is not added to the back stack, so Back does
			// not return to an empty list.
			if(packages.size() != 0)	//if there is no active package fragment don't back stack to fragment.
				fragmentTransaction.addToBackStack(OutcallPackageFragment.FRAGMENT_TAG);
			fragmentTransaction.commit();
		}
	}

	/**
	 * Keeps the model that the toggle was requested for. Any non-null result other than "failure"
	 * (ignoring case) counts as success: the model's flag is flipped locally, the list is
	 * refreshed, and the new On/Off state is logged.
	 */
	private class ResponseAutoRenewalStatusUpdate implements HTTPPostTask.HttpPostCallback
	{
		OutcallPackageModel packageModel = null;
		public ResponseAutoRenewalStatusUpdate(OutcallPackageModel model)
		{
			packageModel = model;
		}

		@Override
		public void onPostExecute(boolean error,String result) {
			Logger.logDebug(5,TAG,"ResponseAutoRenewalStatusUpdate result:"+result);
			// getString and the dialogs need an attached activity; on a detached fragment
			// getString throws, so the reply is dropped.
			if (getActivity() == null) return;
			if(error)
			{
				AppUtils.myDialog(getActivity(), getString(R.string.title_connectivity_issue),
						getString(R.string.connection_error_message));
			} else
			{
				if (result != null) {
					if (!result.equalsIgnoreCase("failure")) {
						Logger.logDebug(4, TAG, "Status updated successfully");
						packageModel.setIsAutoRenewOn(!packageModel.isAutoRenewOn());
						adapter.notifyDataSetChanged();
						Map<String,String> event = new HashMap<>();
						event.put("Action", "Toggle Renewal State");
						event.put("Value", packageModel.isAutoRenewOn()?"On":"Off");
						AnalyticsEvent.addEvent("Outcall Packages", event);
					} else {
					  AppUtils.myDialog(getActivity(), getString(R.string.title_server_error), getString(R.string.server_error));
                    }
				} else
				{
					AppUtils.myDialog(getActivity(),getString(R.string.title_server_error),getString(R.string.server_error));
                }
			}
		}
	}

	/**
	 * Only "success" extends the expiry, refreshes the list, shows the new date, requests a
	 * balance update and logs a Renew event. "INSUFFICIENT BALANCE" shows the low-balance dialog,
	 * "failure" or null shows a server error, and any other text does nothing.
	 */
	private class ResponseRenewOutpack implements HTTPPostTask.HttpPostCallback
	{
		OutcallPackageModel packageModel = null;
		public ResponseRenewOutpack(OutcallPackageModel model)
		{
			packageModel = model;
		}

		@Override
		public void onPostExecute(boolean error,String result) {
			Logger.logDebug(5,TAG," ResponseBuyOutpack result:"+result);
			if (getActivity() == null) return;
			if(error) {
				AppUtils.myDialog(getActivity(), getString(R.string.title_connectivity_issue),
						getString(R.string.connection_error_message));
			} else
			{
				if (result != null) {
					if (!result.equalsIgnoreCase("failure")) {
						if(result.equalsIgnoreCase("success"))
						{
							// Converts validity days to milliseconds. The long cast makes the
							// multiplication 64-bit: 30 days gives 2,592,000,000 ms, which is more
							// than an int can hold.
							long validityTime = 1000*60*60*24*((long)packageModel.getValidity());
							// The new expiry counts from the package's current expiration date,
							// not from the present time.
							long expiryDate = packageModel.getExpirationDate() + validityTime;
							packageModel.setExpirationDate(expiryDate);
							adapter.notifyDataSetChanged();
							showActivationAlert(getActivity(), packageModel);
							new UpdateBalanceHTTPRequest(getActivity()).update();
							Map<String,String> event = new HashMap<>();
							event.put("Action", "Renew");
							AnalyticsEvent.addEvent("Outcall Packages", event);
						} else if (result.equalsIgnoreCase("INSUFFICIENT BALANCE")) {
							AppUtils.dialogLowBalanceAlert(getActivity(),getString(R.string.ajurapacklowbal),null);
						}
					} else {
						AppUtils.myDialog(getActivity(),getString(R.string.title_server_error),getString(R.string.server_error));
                    }
				} else
				{
					AppUtils.myDialog(getActivity(),getString(R.string.title_server_error),getString(R.string.server_error));
                }
			}
		}
	}

	/**
	 * Builds a year-month-day string from the model's expiration time, with one added to
	 * getMonth(). It formats that string through AppUtils.dateConvert and shows it in a success
	 * dialog with a Continue button.
	 */
	private void showActivationAlert(Context context, OutcallPackageModel model)
	{
		long validityTime = model.getExpirationDate();
		ScheduleModel expiryDate = new ScheduleModel(validityTime);
		String date = expiryDate.getYear() + "-" + (expiryDate.getMonth()+1) + "-" + expiryDate.getDay();
		date = AppUtils.dateConvert(date);
		String message = getString(R.string.outcall_pack_renew_success)+"\n" +
				"\t\t"+getString(R.string.expire)+" : "+date;
		final DialogOk okDialog = new DialogOk(context,getString(R.string.title_success),message,getString(R.string.txtcontinue));
		okDialog.setOkClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				okDialog.dismiss();
			}
		});
		okDialog.show();
	}

	/**
	 * The adapter's Renew button calls this. If the price is greater than the locally stored
	 * balance, it shows the low-balance dialog and sends nothing: a price of 5.0 against a balance
	 * of 4.99 is blocked, while an equal balance passes. Otherwise, confirming posts tnumber and
	 * packId to the renew endpoint.
	 */
	void renewPackage(final OutcallPackageModel model)
	{
		if(model != null){
			final double buyingPrice = model.getBuyingPrice();
			if(buyingPrice > AppSharedPreferences.getBalance(getActivity())){
				AppUtils.dialogLowBalanceAlert(getActivity(),getString(R.string.ajurapacklowbal),null);
				return;
			}

			String message = String.format(getString(R.string.msg_renewal),
					model.getPackName(),String.valueOf(model.getValidity()));
			final DialogYesNo yesNoDialog = new DialogYesNo(getActivity(), getString(R.string.title_confirm_renewal), message, getString(R.string.txtcontinue), getString(R.string.cancel));
			yesNoDialog.setYesClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					JSONObject obj = new JSONObject();
					try {
						obj.put("tnumber", AppSharedPreferences.getUserId(getActivity()));
						obj.put("packId", model.getPackId());
						ProgressDialog progress = HTTPPostTask.createProgressBarDefault(getActivity());
						HTTPPostTask.executeTask(getActivity(), new ResponseRenewOutpack(model), progress, obj, APIConstants.API_RENEW_OUT_PACK);
					} catch (JSONException e) {
						Logger.logStackTrace(5,TAG,e);
					}
					// The dialog is dismissed after the request is started, and also when building
					// the JSON body fails.
					yesNoDialog.dismiss();
				}
			});
			yesNoDialog.setNoClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					yesNoDialog.dismiss();
				}
			});
			yesNoDialog.show();
		}
	}

	/**
	 * Sends the request at once, without asking for confirmation. The model's flag is flipped only
	 * in ResponseAutoRenewalStatusUpdate, after the server replies with anything other than
	 * "failure".
	 */
	void toggleAutoRenew(final OutcallPackageModel model)
	{
		if(model != null){
			JSONObject obj = new JSONObject();
			try {
				obj.put("tnumber",AppSharedPreferences.getUserId(getActivity()));
				obj.put("packId",model.getPackId());

				ProgressDialog progress = HTTPPostTask.createProgressBarDefault(getActivity());
				HTTPPostTask.executeTask(getActivity(), new ResponseAutoRenewalStatusUpdate(model), progress, obj, APIConstants.API_UPDATE_RENEW_STATUS);
			}catch (JSONException e)
			{
				Logger.logStackTrace(5,TAG,e);
			}
		}
	}
}
