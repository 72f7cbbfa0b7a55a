/*
 * Shows a subscribed global number with three actions: change the forwarding number, forward calls
 * to the app, or list all numbers. The AjuraNumberModel comes in the arguments under
 * AJURA_NUMBER_MODEL and is read in onCreate, before onCreateView builds the text from it. The
 * app-forwarding request is sent by SendAjuraGlobalNumberPriority, which is given handler. A
 * message on that handler switches to the number list. The handler is bound to the activity in
 * onCreate and follows the fragment's pause, resume and destroy.
 */
package com.renvenor.app.ajuranumber;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.Appirater;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.Utility.PauseHandler;

public class SubscribedAjuraNumber extends Fragment implements View.OnClickListener {
	/**
	 * Argument key for the model; ChangeForwardNumber receives the model under the same key.
	 */
	public static final String  AJURA_NUMBER_MODEL= "ajura_number_model";
	public AjuraNumberModel ajuraNumberModel;
	/**
	 * Created with the fragment but only bound to the activity in onCreate, so it is ready before
	 * any click can send through it.
	 */
	public UpdateForwardingHandler handler = new UpdateForwardingHandler();
	private TextView textView1;
	private TextView textView2;
	private Button forwardToAnotherNo;
	public Button forwardToApp;
	private Button viewAllNo;
	private static String TAG =  "SubscribedAjuraNumber";

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.forwardToAnotherNo:
			ChangeForwardNumber changeForwardNumber = new ChangeForwardNumber();
			Bundle bundle = new Bundle();
			bundle.putParcelable(AJURA_NUMBER_MODEL, ajuraNumberModel);
			changeForwardNumber.setArguments(bundle);

			getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, changeForwardNumber,
					"ForwardAjuraNumber").addToBackStack(null).commit();
			break;
		case R.id.forwardToApp:
			// Passes 1 as the priority value with the model; the outcome arrives through handler,
			// whose processMessage shows the number list.
			new  SendAjuraGlobalNumberPriority(getActivity(), 1,ajuraNumberModel, handler).send();
			break;
		case R.id.viewAllAjuraNo:
			showAjuraNumberList();
			break;
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if(bundle != null) {
			ajuraNumberModel = bundle.getParcelable(AJURA_NUMBER_MODEL);
		}

		try {
			// setFragment registers this fragment with MainActivity; a host of another type throws
			// here and the exception is only logged.
			MainActivity mainActivity = ((MainActivity) getActivity());
			mainActivity.setDrawerIndicatorEnabled(false);
			mainActivity.setFragment(this);
		} catch(Exception e) {
			Logger.logStackTrace(5, TAG, e);
		}
		handler.onCreate(getActivity());
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view =  inflater.inflate(R.layout.subscribedajuranumber, container, false);
		forwardToApp = (Button)view.findViewById(R.id.forwardToApp);
		forwardToAnotherNo = (Button)view.findViewById(R.id.forwardToAnotherNo);
		viewAllNo = (Button)view.findViewById(R.id.viewAllAjuraNo);

		forwardToApp.setOnClickListener(this);
		forwardToAnotherNo.setOnClickListener(this);
		viewAllNo.setOnClickListener(this);
		textView1 = (TextView)view.findViewById(R.id.textView1);
		textView2 = (TextView)view.findViewById(R.id.textView2);

		// Needs the model from the arguments; a fragment created without one fails here with a
		// NullPointerException.
		String countryIso = ajuraNumberModel.getCountryIso();

		String countryName = AppUtils.getCountryNameByIso(getActivity(),countryIso);

		// Falls back to the raw ISO code when no country name is found for it.
		if(countryName==null){
			countryName=countryIso;
		}

		// The number is shown with a "+" before it, placed between the localized "your", "number
		// is" and subscription strings.
		textView1.setText(getString(R.string.txt_your)+countryName+getString(R.string.txt_number_is)+"+"+ajuraNumberModel.getAjuraNumber()+
				getString(R.string.txtsubscribeajura));

		String userId = AppSharedPreferences.getUserId(getActivity());

		// The rate line becomes visible whenever a user id exists, but it gets text only when a
		// visiting-country rate is found for that user.
		if(userId!=null){
			textView2.setVisibility(View.VISIBLE);
			String rateValue = AppUtils.getVisitingCountryRates(getActivity(),userId);
			if(rateValue!=null) {
				textView2.setText(getString(R.string.txt_incoming_call_cost) + rateValue + getString(R.string.txt_usd_per_min));
			}
		}

		Appirater.eventAjuraNumberSubscribed(getActivity());
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The lifecycle calls below pass the fragment's pause, resume and destroy on to the
		// handler.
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

	private class UpdateForwardingHandler extends PauseHandler {
		@Override
		protected final void processMessage(FragmentActivity activity, Message msg) {
			showAjuraNumberList();
		}
	}

	/**
	 * popBackStack is queued before the commit, so the top entry is removed first.
	 * MyAjuraNumberList then replaces the container and is added as a new back stack entry under
	 * SetCountryforAjura's tag.
	 */
	public void showAjuraNumberList() {
		MyAjuraNumberList myAjuraNumberList = new MyAjuraNumberList();
		Bundle bundle = new Bundle();
		myAjuraNumberList.setArguments(bundle);

		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.container, myAjuraNumberList, SetCountryforAjura.FRAGMENT_TAG);
		fragmentTransaction.addToBackStack(null);
		fragmentManager.popBackStack();
		fragmentTransaction.commit();
	}
}
