/*
 * Lets the user extend a roaming package they already hold by a chosen number of days.
 * onCreateView reads the package list passed under RoamingPackageFragment.ROAMING_PACKAGE.
 * showPackagesInfo picks the incoming pack (type 1) and, when purchased, the outgoing pack (type
 * 2), and records the incoming expiry. Pressing Continue computes the new expiry and the charge,
 * showConfirmDialog checks the charge against the stored balance, and extendPackage posts the
 * request whose reply GetExtendedPack handles. On success the back stack is cleared and
 * RoamingPackageFragment opens with empty arguments, so it reloads the packages from the server.
 */
package com.renvenor.app.roamingpackage;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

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

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/*
To extend the already roaming package
* */
public class ExtendPackageFragment  extends Fragment implements View.OnClickListener{
	public final String TAG="ExtendPackageFragment";
	private NumberPicker extendedDatePicker;
	private Button buttonContinue;
	private LinearLayout outgoingPackLayout;
	private TextView incomingPackName, outgoingPackName;

	/**
	 * Total to deduct, set on each Continue press and read again by the confirm handler to compare
	 * with the balance.
	 */
	private float extentionCharge=0;

	/**
	 * Both are epoch milliseconds: expiryDate comes from the incoming pack, and extendedDate is
	 * that expiry plus the chosen days, shown in the success message.
	 */
	private long extendedDate, expiryDate;

	private String countryName=null;

	/**
	 * Starts at "1", the picker's minimum, so pressing Continue without touching the picker
	 * extends by one day.
	 */
	private String extendDays="1";

	ArrayList<RoamingPackageModel> roamingPackages=null;
	RoamingPackageModel incomingPack=null, outgoingPack=null;
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.buttonContinue : {
				if (extendDays!=null) {
					// The 24L keeps the product in long arithmetic, since 31 days is 2,678,400,000
					// ms, more than an int holds; for 3 days the expiry moves by 259,200,000 ms.
					extendedDate = expiryDate + (Integer.parseInt(extendDays) * 24L * 3600 * 1000);
					// Per-day price times days, plus the outgoing pack's price only when it is
					// purchased; e.g. 2.5 and 1.0 per day over 3 days give 7.5 + 3.0 = 10.5.
					extentionCharge=incomingPack.getBuyingPrice()*Float.parseFloat(extendDays);
					if (outgoingPack!=null && outgoingPack.isPurchased())
						extentionCharge+=outgoingPack.getBuyingPrice()*Float.parseFloat(extendDays);
					String str = getString(R.string.pack_extend_message)+" "+extendDays+" "+
							(Integer.valueOf(extendDays).intValue()==1?getString(R.string.day):getString(R.string.days))+".\n\n$"+extentionCharge+" "+getString(R.string.will_be_deducted);
					showConfirmDialog(str);
				}
			} break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_extend_package, container, false);
		outgoingPackLayout=(LinearLayout) view.findViewById(R.id.outgoingPackLayout);
		incomingPackName=(TextView) view.findViewById(R.id.incomingPackName);
		outgoingPackName=(TextView) view.findViewById(R.id.outgoingPackName);

		extendedDatePicker=(NumberPicker) view.findViewById(R.id.extendedDatePicker);
		buttonContinue=(Button) view.findViewById(R.id.buttonContinue);

		buttonContinue.setOnClickListener(this);

		extendedDatePicker.setMinValue(1);
		extendedDatePicker.setMaxValue(31);
		extendedDatePicker.setWrapSelectorWheel(true);

		extendedDatePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){
			@Override
			public void onValueChange(NumberPicker numberPicker, int i, int i1)
			{
				// i1 is the new picker value, kept as text; onClick parses it back and
				// extendPackage sends it unchanged.
				extendDays=String.valueOf(i1);
			}
		});

		// getArguments must not be null here; RoamingPackageFragment.extendPackage supplies the
		// list, and without one incomingPack and expiryDate stay unset.
		roamingPackages=this.getArguments().getParcelableArrayList(RoamingPackageFragment.ROAMING_PACKAGE);
		if (roamingPackages!=null && roamingPackages.size()!=0){
			showPackagesInfo(roamingPackages);
		}

		return view;
	}

	public void showPackagesInfo(ArrayList<RoamingPackageModel> list){
		// Incoming roaming pack
		incomingPack = ChoosePackageFragment.getPackByType(list, 1);
		countryName=AppUtils.getCountryNameByIso(getActivity(), incomingPack.getCountryISO());
		String str=getString(R.string.in_pack_text)+" "+countryName+" "+getString(R.string.txt_sim);
		incomingPackName.setText(str);

		// Outgoing roaming pack
		outgoingPack = ChoosePackageFragment.getPackByType(list, 2);

		// The outgoing row is shown only for a purchased outgoing pack, the same condition onClick
		// uses to add its price.
		if (outgoingPack!=null && outgoingPack.isPurchased()) {
			outgoingPackLayout.setVisibility(View.VISIBLE);
			str=getString(R.string.in_call_to_text)+" "+AppUtils.getCountryNameByIso(getActivity(), outgoingPack.getCountryISO());
			outgoingPackName.setText(str);
		} else {
			outgoingPackLayout.setVisibility(View.GONE);
		}

		// onClick builds the new expiry from this value, so it relies on this method having run
		// first.
		expiryDate=incomingPack.getExpirationDate();
	}

	/**
	 * Sends the user id, task "extend" and the day count to the incoming-pack endpoint;
	 * GetExtendedPack receives the reply.
	 */
	public void extendPackage(){
		Logger.logDebug(5, TAG, "extendDays : "+extendDays);
		JSONObject request=new JSONObject();
		try {
			request.put("tnumber", AppSharedPreferences.getUserId(getActivity()));
			request.put("userTask", "extend");
			request.put("daysValid", extendDays);

			ProgressDialog progressDialog = HTTPPostTask.createProgressBarDefault(getActivity());
			HTTPPostTask.executeTask(getActivity(),
					new GetExtendedPack(),
					progressDialog,
					request,
					APIConstants.API_ROAMING_CHOOSE_INCOMING_PACK);
		} catch (JSONException e) {
			Logger.logStackTrace(5, TAG, e);
		}
	}

	/**
	 * Replies are plain status words compared ignoring case: "FAIL" or null shows a server error,
	 * "SUCCESS" the result dialog, "INSUFFICIENT_BALANCE" the low-balance alert, and any other
	 * word shows nothing.
	 */
	public class GetExtendedPack implements HTTPPostTask.HttpPostCallback {
		@Override
		public void onPostExecute(boolean error, String json) {
			Logger.logDebug(5, TAG, "result:" + json);

			if (error) {
				AppUtils.myDialog(getActivity(), getString(R.string.title_connectivity_issue), getString(R.string.connection_error_message));
			} else if (json != null && !json.equalsIgnoreCase("FAIL")) {
				if (json.equalsIgnoreCase("SUCCESS")) {
					ScheduleModel scheduleModel=new ScheduleModel(extendedDate);
					// The month is raised by one before the year-month-day text goes to
					// dateConvert, the same steps the package screen uses for its dates.
					String extnDate = scheduleModel.getYear()+"-"+(scheduleModel.getMonth()+1)+"-"+scheduleModel.getDay();

					extnDate=AppUtils.dateConvert(extnDate);
					String msg= getString(R.string.pack_extend_success)+"\n\n"+getString(R.string.pack_extend_1)+" "+
							extnDate+" "+getString(R.string.pack_extend_2)+countryName+" "+getString(R.string.pack_extend_3);

					// Asks for the stored balance to be refreshed now that the extension
					// succeeded.
					new UpdateBalanceHTTPRequest(getActivity()).update();
					final DialogOk dialog=new DialogOk(getActivity(), getString(R.string.roaming),
							msg, getString(R.string.txtcontinue));
					dialog.setOkClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v){
							RoamingPackageFragment fragment = new  RoamingPackageFragment();
							Bundle args=new Bundle();
							fragment.setArguments(args);
							FragmentManager fragmentManager=getActivity().getSupportFragmentManager();
							FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
							fragmentTransaction.replace(R.id.container, fragment);
							// Clearing the whole back stack before committing keeps Back from
							// returning to this extend screen; the new fragment gets empty
							// arguments and so fetches the packages again.
							fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
							fragmentTransaction.addToBackStack(null);
							fragmentTransaction.commit();
							dialog.dismiss();
						}
					});
					dialog.show();
				} else if (json.equalsIgnoreCase("INSUFFICIENT_BALANCE")){
					AppUtils.dialogLowBalanceAlert(getActivity(), getString(R.string.ajurapacklowbal), null);
				}
			} else {
				AppUtils.myDialog(getActivity(), getString(R.string.title_server_error),
						getString(R.string.server_error));
			}
		}
	}

	public void showConfirmDialog(String message){
		final DialogYesNo dialog=new DialogYesNo(getActivity(), getString(R.string.confirm), message, getString(R.string.confirm), getString(R.string.cancel));
		dialog.setYesClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Float balance=AppSharedPreferences.getBalance(getActivity());
				Float min= Float.valueOf(extentionCharge);
				// Float.compare above zero means the charge exceeds the stored balance; e.g. 10.5
				// against 8.0 shows the low-balance alert, while an equal balance goes on to the
				// request.
				if (Float.compare(min, balance) > 0){
					AppUtils.dialogLowBalanceAlert(getActivity(), getString(R.string.ajurapacklowbal), null);
				}
				else
					extendPackage();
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
}
