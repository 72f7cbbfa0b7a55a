/*
 * Shows the user's current roaming packages with their start and expiry dates and offers three
 * actions: buying the outgoing pack as an upsell, extending through ExtendPackageFragment, and
 * choosing another country. The list comes from the arguments or, when absent or empty, from
 * getUserPack, whose reply ResponseGetUserPack parses and passes to showPackages. roamingPackages
 * and outgoingPack are shared state: showPackages sets outgoingPack, the upsell methods read it,
 * and extendPackage hands roamingPackages on. A successful upsell reloads the list from the server
 * through getUserPack.
 */
package com.renvenor.app.roamingpackage;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.DialogOk;
import com.renvenor.app.Utility.DialogYesNo;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.balanceupdate.UpdateBalanceHTTPRequest;
import com.renvenor.app.roamingscheduling.ScheduleModel;
import com.renvenor.app.webtask.APIConstants;
import com.renvenor.app.webtask.HTTPPostTask;
import com.renvenor.app.webtask.JSONReader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h1> Roaming Package Fragment
 * This is a main fragment for roaming packages. All roaming packages are showed here.
 * </h1>
 */
public class RoamingPackageFragment extends Fragment implements View.OnClickListener{
	private static final String TAG="RoamingPackageFragment";

	private TextView incomingPackName, outgoingPackName, upsellPackName, incomingStartDate, incomingExpireDate, outgoingStartDate, outgoingExpireDate;
	private LinearLayout outgoingPackLayout, upsellPackLayout;
	private Button buttonExtendPackage, buttonUpsell, buttonChooseAnotherPackage;

	RelativeLayout mainLayout=null;
	/**
	 * Kept across view re-creation, so returning to this screen reuses the list instead of reading
	 * the arguments again; each successful server load replaces it.
	 */
	ArrayList<RoamingPackageModel> roamingPackages=null;
	RoamingPackageModel outgoingPack=null;
	/**
	 * Bundle key under which both this fragment and ExtendPackageFragment read the package list.
	 */
	public static final String ROAMING_PACKAGE="roaming_package";
	/**
	 * Called to do initial creation of a fragment.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A host that is not a MainActivity makes the cast throw; the exception is only logged and
		// creation continues.
		try {
			((MainActivity) getActivity()).setDrawerIndicatorEnabled(false);
		}catch(Exception e){
			Logger.logStackTrace(5, TAG, e);

		}
	}

	/**
	 * Inflates the layout and shows the user's packages, loading them from the server if none were passed in.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_roaming_package, container, false);

		mainLayout=(RelativeLayout) view.findViewById(R.id.mainLayout);
		upsellPackLayout=(LinearLayout) view.findViewById(R.id.upsellLayout);
		outgoingPackLayout=(LinearLayout) view.findViewById(R.id.outgoingLayout);
		incomingPackName=(TextView) view.findViewById(R.id.incomingPackName);
		outgoingPackName=(TextView) view.findViewById(R.id.outgoingPackName);
		upsellPackName=(TextView) view.findViewById(R.id.upsell_pack_name);
		incomingStartDate=(TextView) view.findViewById(R.id.incomingStartDate);
		incomingExpireDate=(TextView) view.findViewById(R.id.incomingExpireDate);
		outgoingStartDate=(TextView) view.findViewById(R.id.outgoingStartDate);
		outgoingExpireDate=(TextView) view.findViewById(R.id.outgoingExpireDate);
		buttonExtendPackage=(Button) view.findViewById(R.id.extendPackage);
		buttonChooseAnotherPackage=(Button) view.findViewById(R.id.chooseAnotherPackage);
		buttonUpsell=(Button) view.findViewById(R.id.button_upsell);

		buttonChooseAnotherPackage.setOnClickListener(this);
		buttonExtendPackage.setOnClickListener(this);
		buttonUpsell.setOnClickListener(this);

		if (roamingPackages==null){
			// The instance created by ExtendPackageFragment carries an empty Bundle, which yields
			// null here and leads to a server load.
			roamingPackages=this.getArguments().getParcelableArrayList(ROAMING_PACKAGE);
		}
		// Null and empty lists both trigger a server load instead of drawing empty rows.
		if (roamingPackages==null|| roamingPackages.size()==0){
			getUserPack();
		} else {
			showPackages(roamingPackages);
		}

		return view;
	}

	/**
	 * Show the various roaming packages. incoming and outgoing pack.
	 */
	public void showPackages(ArrayList<RoamingPackageModel> roamingPackages){
		Logger.logDebug(5, TAG, "showPackages");
		// Undoes the hiding done by getUserPack while loading.
		mainLayout.setVisibility(View.VISIBLE);
		// Incoming roaming pack
		RoamingPackageModel incomingPack=ChoosePackageFragment.getPackByType(roamingPackages,1);
		String textToShow=getString(R.string.in_pack_text)+" "+AppUtils.getCountryNameByIso(getActivity(), incomingPack.getCountryISO())+" "+getString(R.string.txt_sim);
		incomingPackName.setText(textToShow);
		long timeStamp=incomingPack.getActivationDate();
		ScheduleModel startDate=new ScheduleModel(timeStamp);
		// Builds year-month-day text with the month raised by one, then dateConvert formats it;
		// the same steps repeat for each date below.
		String startDate2=startDate.getYear()+"-"+(startDate.getMonth()+1)+"-"+startDate.getDay();
		startDate2=AppUtils.dateConvert(startDate2);

		incomingStartDate.setText(getString(R.string.start)+" "+startDate2);

		timeStamp=incomingPack.getExpirationDate();
		ScheduleModel endDate=new ScheduleModel(timeStamp);

		String endDate2=endDate.getYear()+"-"+(endDate.getMonth()+1)+"-"+endDate.getDay();
		endDate2=AppUtils.dateConvert(endDate2);

		incomingExpireDate.setText(getString(R.string.expire)+" "+endDate2);

		// Outgoing roaming pack
		outgoingPack=ChoosePackageFragment.getPackByType(roamingPackages,2);

		// A purchased outgoing pack shows its dates and hides the upsell; otherwise only the
		// upsell offer is shown, and neither when the country has no outgoing pack.
		if (outgoingPack!=null && outgoingPack.isPurchased()){
			outgoingPackLayout.setVisibility(View.VISIBLE);
			upsellPackLayout.setVisibility(View.GONE);
			textToShow=getString(R.string.in_call_to_text)+" "+AppUtils.getCountryNameByIso(getActivity(), outgoingPack.getCountryISO());
			outgoingPackName.setText(textToShow);
			timeStamp=outgoingPack.getActivationDate();
			startDate=new ScheduleModel(timeStamp);
			startDate2=startDate.getYear()+"-"+(startDate.getMonth()+1)+"-"+startDate.getDay();
			startDate2=AppUtils.dateConvert(startDate2);

			outgoingStartDate.setText(getString(R.string.start)+" "+startDate2);

			timeStamp=outgoingPack.getExpirationDate();
			endDate=new ScheduleModel(timeStamp);

			endDate2=endDate.getYear()+"-"+(endDate.getMonth()+1)+"-"+endDate.getDay();
			endDate2=AppUtils.dateConvert(endDate2);

			outgoingExpireDate.setText(getString(R.string.expire)+" "+endDate2);
		}else if (outgoingPack!=null){
			outgoingPackLayout.setVisibility(View.GONE);
			upsellPackLayout.setVisibility(View.VISIBLE);
			textToShow=getString(R.string.add_call_to_text)+" "+AppUtils.getCountryNameByIso(getActivity(), outgoingPack.getCountryISO());
			upsellPackName.setText(textToShow);
			buttonUpsell.setText(getString(R.string.pay)+" $"+AppUtils.getFormattedFloat(outgoingPack.getBuyingPrice())+""+getString(R.string.txt_per_day));
		}
	}

	/**
	 * Called when a view has been clicked.
	 *
	 * @param v The view that was clicked.
	 */
	@Override
	public void onClick(View v) {
		// Dispatches by view id to the three buttons wired in onCreateView.
		switch (v.getId()){
			case R.id.button_upsell: {
				upsellPackage();
			} break;
			case R.id.extendPackage:{
				extendPackage();
			} break;

			case R.id.chooseAnotherPackage:{
				// Confirms before leaving for country selection; No only closes the dialog.
				final DialogYesNo dialog=new DialogYesNo(getActivity(),
						getString(R.string.confirmation),
						getString(R.string.already_have_roam_pack),
						getString(R.string.btn_yes),
						getString(R.string.btn_no));
				dialog.setYesClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						chooseCountry();
						dialog.dismiss();
					}
				});

				dialog.setNoClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v){
						dialog.dismiss();
					}
				});

				dialog.show();
			} break;
		}
	}

	private void chooseCountry(){
		Logger.logDebug(5, TAG, "chooseCountry");
		Fragment fragment = new ChooseCountryFragment();
		Bundle bundle=new Bundle();
		fragment.setArguments(bundle);
		FragmentTransaction fragmentTransaction=getActivity().getSupportFragmentManager().beginTransaction();
		// Replaces the content container and records the step on the back stack so Back returns
		// here.
		fragmentTransaction.replace(R.id.container, fragment, "ChooseCountryFragment");
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/***
	 * Opens the screen to extend the user's existing package.
	 */
	private void extendPackage() {
		Logger.logDebug(5, TAG, "extendPackage");
		// Without a list only a debug line is logged and the screen stays.
		if (roamingPackages == null) {
			Logger.logDebug(5, TAG, "packlist null");
		} else {
			Fragment fragment = new ExtendPackageFragment();
			Bundle bundle = new Bundle();
			// Passes the same list so ExtendPackageFragment can show the packs without a request
			// of its own.
			bundle.putParcelableArrayList(ROAMING_PACKAGE, roamingPackages);
			fragment.setArguments(bundle);
			FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.container, fragment, "ChooseCountryFragment");
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		}
	}

	/**
	 * Asks the user to confirm the purchase of the upsell package.
	 */
	private void upsellPackage(){
		String title=getString(R.string.confirmation);
		// The total is validity days times the per-day price, e.g. 7 × 1.5 = 10.5; the country
		// named in the message comes from shared preferences, not from the pack.
		float totalPrice=outgoingPack.getValidity()*outgoingPack.getBuyingPrice();
		final String  msg=getString(R.string.upsell_msg)+" "+AppUtils.getCountryNameByIso(getActivity(), AppSharedPreferences.getCountryISO(getActivity()))+"\n\n"+
				getString(R.string.duration)+" "+outgoingPack.getValidity()+" "+getString(R.string.days)+"\n\n$"+totalPrice+" "+getString(R.string.will_be_deducted);
		final DialogYesNo dialog=new DialogYesNo(getActivity(), title, msg, getString(R.string.confirm), getString(R.string.cancel));
		dialog.setYesClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// The request is sent only after Confirm; Cancel just closes the dialog.
				upsellRequest();
				dialog.dismiss();
			}
		});

		dialog.setNoClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Sends the upsell purchase request to the server.
	 */
	private void upsellRequest(){
		// outgoingPack is set by showPackages; before that nothing is sent.
		if (outgoingPack!=null) {
			JSONArray jArray=new JSONArray();
			// The server takes the pack ids as a JSON array, here holding the single outgoing pack
			// id.
			jArray.put(outgoingPack.getPackId());

			JSONObject request = new JSONObject();
			try {
				request.put("tnumber", AppSharedPreferences.getUserId(getActivity()));
				request.put("userTask", "upsell");
				request.put("packs",jArray);

				ProgressDialog progressDialog = HTTPPostTask.createProgressBarDefault(getActivity());
				HTTPPostTask.executeTask(getActivity(),
						new ResponseUpsell(),
						progressDialog,
						request,
						APIConstants.API_CHOOSE_PACK);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Response of upsell purchase request to server
	 */
	class ResponseUpsell implements HTTPPostTask.HttpPostCallback {
		/**
		 * A connection error is only logged here, unlike the package load, which also shows a
		 * dialog; status words compare ignoring case, and a reply matching none of them shows
		 * nothing.
		 */
		@Override
	public void onPostExecute(boolean error, String json){
			Logger.logDebug(5, TAG, "result:"+json);
			if (error){
				Logger.logDebug(5, TAG, getActivity().getString(R.string.connection_error_message));
			} else if (json==null || json.equalsIgnoreCase("fail")) {
				AppUtils.myDialog(getActivity(), getString(R.string.title_server_error), getString(R.string.server_error));
			} else if (json.equalsIgnoreCase("success")){
				// Marks the local copy as activated now; the list is reloaded from the server once
				// the user presses Continue.
				outgoingPack.setActivationDate(System.currentTimeMillis());
				// Asks for the stored balance to be refreshed after the purchase.
				new UpdateBalanceHTTPRequest(getActivity()).update();
				final DialogOk dialog= new DialogOk(getActivity(), getString(R.string.title_roaming_package),
						getString(R.string.upsell_success_message)+" "+AppUtils.getCountryNameByIso(getActivity(), outgoingPack.getCountryISO()),
						getString(R.string.txtcontinue));
				dialog.setOkClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v){
						// Reloading redraws every row, including the newly purchased outgoing
						// pack.
						getUserPack();
						dialog.dismiss();
					}
				});
				dialog.show();

			} else if (json.equalsIgnoreCase("INSUFFICIENT_BALANCE")){
				AppUtils.dialogLowBalanceAlert(getActivity(), getString(R.string.ajurapacklowbal), null);
			}
		}
	}
	/**
	 *User package request to server. It will take the packages that are validate against user.
	 */
	public void getUserPack(){
		// Hides the content until showPackages makes it visible again after a successful load.
		mainLayout.setVisibility(View.GONE);
		JSONObject request=new JSONObject();
		try {
			// The request carries only the user id.
			request.put("tnumber", AppSharedPreferences.getUserId(getActivity()));

			ProgressDialog progressDialog = HTTPPostTask.createProgressBarDefault(getActivity());
			HTTPPostTask.executeTask(getActivity(),
					new ResponseGetUserPack(),
					progressDialog,
					request,
					APIConstants.API_GETUSERPACKS);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Response of the user's valid packages request to server.
	 */
	class ResponseGetUserPack implements HTTPPostTask.HttpPostCallback {
		@Override
		public void onPostExecute(boolean error, String json){
			Logger.logDebug(5, TAG, "result:" + json);
			if (error) {
				Logger.logDebug(5, TAG, getActivity().getString(R.string.connection_error_message));
				AppUtils.myDialog(getActivity(), getString(R.string.title_connectivity_issue), getString(R.string.connection_error_message));
			} else if (json != null) {
				try {
					// Replaces the shared list with the parsed reply; a JSONException while
					// parsing goes to the server-error dialog below.
					roamingPackages=JSONReader.getUserPack(json);
					if (roamingPackages==null || roamingPackages.size()==0){
						// With no packages the top back-stack entry is popped and country
						// selection opens, so the user picks a new package instead.
						getActivity().getSupportFragmentManager().popBackStack();
						chooseCountry();
					} else {
						showPackages(roamingPackages);
					}
				} catch (JSONException e) {
					// A reply that cannot be parsed is logged and a server error is shown.
					Logger.logStackTrace(5, TAG, e);
					AppUtils.myDialog(getActivity(), getString(R.string.title_server_error), getString(R.string.server_error));
				}
			} else {
				AppUtils.myDialog(getActivity(), getString(R.string.title_server_error), getString(R.string.server_error));
				// A null reply shows the server error and pops the top back-stack entry.
				getActivity().getSupportFragmentManager().popBackStack();
			}
		}
	}

}
