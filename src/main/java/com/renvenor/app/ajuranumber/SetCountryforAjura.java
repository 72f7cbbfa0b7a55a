/*
 * Lets the user choose a country and fetch the global-number packages offered for it. When the
 * fragment is opened with a content "uri" argument, it reads the country's name, code and ISO code
 * from that row. It then shows the name and flag and requests the packages straight away.
 * Otherwise the user taps the country name to pick from CountryListFragment, then presses the buy
 * button. Each request is an HTTP GET keyed by countryIso and is sent only when countryIso is
 * non-null. GetAjuraGlobalPackageList parses the reply and replaces this fragment with
 * AjuraGlobalPackageList.
 */
package com.renvenor.app.ajuranumber;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.CountryListFragment;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.analyticsevents.AnalyticsEvent;
import com.renvenor.app.webtask.APIConstants;
import com.renvenor.app.webtask.HTTPGetTask;
import com.renvenor.app.webtask.JSONReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class SetCountryforAjura extends Fragment implements View.OnClickListener  {

	/**
	 * SubscribedAjuraNumber and UpdateForwardNumberHandler also use this value as the transaction
	 * tag when they put MyAjuraNumberList into the container.
	 */
	public static final String FRAGMENT_TAG = "SetCountryForAjura";
	private static final String TAG = "SetCountryForAjura";
	private Uri uri = null;
	private float setupCharge = 0.0f;

	/**
	 * Set from the content row in checkArguments; countryIso is the part that keys the package
	 * request and is passed on to the next fragment.
	 */
	private String countryName = null;
	private String countryCode = null;
	private String countryIso = null;
	private String renewalDate = null;
	private String didNumber = null;

	/**
	 * Filled by GetAjuraGlobalPackageList from the server reply, then handed to
	 * AjuraGlobalPackageList as a parcelable list argument.
	 */
	ArrayList<AjuraGlobalNumberPackage> ajuraGlobalNumberPackages= null;

	private TextView ajuraCountryName;
	private Button buyAjuraNumber;
	private ImageView countryFlag;
	private Context context;
	AdView adView;

	public SetCountryforAjura() {
		// Empty constructor required for fragment subclasses
	}

	/**
	 * Reads only the first row of the query. getColumnIndexOrThrow throws IllegalArgumentException
	 * if the provider lacks one of the three columns, and a null cursor leaves every country field
	 * unset.
	 */
	public void checkArguments() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			uri = bundle.getParcelable("uri");
			if (uri != null) {
				String[] projection = { "_id",
						"countryName",
						"countryCode",
						"countryISO"};
				Cursor cursor = getActivity().getContentResolver().query(uri,
						projection, null, null, null);
				if (cursor != null) {
					cursor.moveToFirst();
					countryName = cursor.getString(cursor
							.getColumnIndexOrThrow("countryName"));
					countryCode = cursor.getString(cursor
							.getColumnIndexOrThrow("countryCode"));
					countryIso = cursor.getString(cursor
							.getColumnIndexOrThrow("countryISO"));
					cursor.close();

					// With an ISO code present, the country is shown and the packages are
					// requested at once. Without one, a validation dialog asks the user to pick a
					// country and nothing is sent.
					if(countryIso!=null) {
						setCountryFlag(countryIso,countryName);
						getAjuraGlobalNumberPackages();
					}
					else {
						AppUtils.myDialog(getActivity(),getString(R.string.title_validation_error),
								getString(R.string.please_select_country));
					}
				}

			}
		}
	}

	/**
	 * The country name for the analytics event is resolved from the ISO code through the context
	 * saved in onCreateView. The request URL is the package endpoint plus "/" and the ISO code, so
	 * ISO "GB" gives API_GET_AJURA_GLOBAL_PACKAGE + "/GB".
	 */
	public void getAjuraGlobalNumberPackages() {

		ProgressDialog progressDialog = HTTPGetTask.createProgressBarDefault(getActivity());
		Logger.logDebug(5,TAG,"countryIso : "+countryIso);

		if(countryIso!=null) {
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("Action", "Proceed");
			parameters.put("Country Name", AppUtils.getCountryNameByIso(context, countryIso));
			AnalyticsEvent.addEvent("Ajura Global Number", parameters);

			HTTPGetTask.executeTask(getActivity(), new GetAjuraGlobalPackageList(), progressDialog, APIConstants.API_GET_AJURA_GLOBAL_PACKAGE+"/"+countryIso);
		}
	}

	/**
	 * Callback for the package request; a true status is handled as a connection failure, and
	 * false means a reply arrived to be parsed.
	 */
	public class GetAjuraGlobalPackageList implements HTTPGetTask.HttpGetCallback {

		@Override
		public void onPostExecute(boolean status, String response) {

			Logger.logDebug(5, FRAGMENT_TAG, "result:" + response);

			if(status) {

				AppUtils.myDialog(getActivity(), getString(R.string.title_connectivity_issue),
						getString(R.string.connection_error_message));

			} else {
				// A null body and the literal empty JSON array "[]" both count as no packages and
				// get the same server error dialog as a parse failure.
				if(response!=null && !response.equals("[]")) {
					try {
						ajuraGlobalNumberPackages = JSONReader.getGlobalPackList(response);
						boolean isDocRequired =JSONReader.isDocRequiredInGlobalPack(response);

						// Clearing "uri" in this fragment's own arguments means checkArguments
						// finds no row when the user comes back here through the back stack.
						// Without it, the query and package request would run again and push the
						// list once more.
						getArguments().putParcelable("uri", null);
						AjuraGlobalPackageList setCountryForAjura = new AjuraGlobalPackageList();
						Bundle bundle = new Bundle();
						bundle.putString("countryISO", countryIso);
						bundle.putParcelableArrayList(AjuraGlobalPackageList.GLOBAL_PACK_LIST,ajuraGlobalNumberPackages);
						bundle.putBoolean(AjuraGlobalPackageList.IS_DOC_REQUIRED, isDocRequired);
						setCountryForAjura.setArguments(bundle);

						// commitAllowingStateLoss lets the transaction go through even if the
						// reply arrives after the activity has saved its state, where a plain
						// commit throws IllegalStateException.
						getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, setCountryForAjura).addToBackStack(null).commitAllowingStateLoss();

					} catch (JSONException e) {
						// On a parse failure the stack trace is printed and the server error
						// dialog is shown.
						e.printStackTrace();
						AppUtils.myDialog(getActivity(), getString(R.string.title_server_error),
								getString(R.string.server_error));
					}

				} else {
					AppUtils.myDialog(getActivity(), getString(R.string.title_server_error),
							getString(R.string.server_error));
				}
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			// Opens the country list, passing this fragment's tag string as caller_class_tag and 1
			// as did_status_extra for CountryListFragment to read.
			case R.id.ajuraCountryName:
				CountryListFragment countryListFrag = new CountryListFragment();
		        Bundle bundle = new Bundle();
		        bundle.putString("caller_class_tag", "SetCountryForAjura");
		        bundle.putInt("did_status_extra", 1);
		        countryListFrag.setArguments(bundle);

		        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
		        fragmentTransaction.replace(R.id.container, countryListFrag);
		        fragmentTransaction.addToBackStack(null);
		        fragmentTransaction.commit();
		        break;
			case R.id.buyAjuraNumber:

				// A non-empty country label stands for "a country has been chosen". The request
				// itself still checks that countryIso is set.
				if(ajuraCountryName.getText().length() != 0) {
					getAjuraGlobalNumberPackages();
				}else {
					AppUtils.myDialog(getActivity(), getString(R.string.title_validation_error), getString(R.string.please_select_country));
				}
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast fails if the host is not MainActivity; the exception is logged and creation
		// carries on.
		try {
			((MainActivity) getActivity()).setDrawerIndicatorEnabled(false);
		} catch(Exception e) {
			Logger.logStackTrace(5, TAG, e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setcountryforajura, container, false);
		// Kept for getAjuraGlobalNumberPackages, which needs a context to resolve the country
		// name.
		context = getActivity();
		adView = (AdView)view.findViewById(R.id.adView);
		ajuraCountryName = (TextView)view.findViewById(R.id.ajuraCountryName);
		ajuraCountryName.setOnClickListener(this);

		buyAjuraNumber = (Button)view.findViewById(R.id.buyAjuraNumber);
		buyAjuraNumber.setOnClickListener(this);

		countryFlag = ((ImageView)view.findViewById(R.id.flagImageView));
		// Runs only after every view is found, because checkArguments may call setCountryFlag,
		// which writes into ajuraCountryName and countryFlag.
		checkArguments();
		showAdMobBannerAd();
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Builds a resource name as "drawable/" plus the name from AppUtils.getCountryFlag and looks
	 * it up in the app's package. getIdentifier returns 0 when no such drawable exists, and the
	 * noflag image is used instead.
	 */
	public void setCountryFlag(String iso,String countryName){
		ajuraCountryName.setText(countryName);

		countryFlag.setVisibility(View.VISIBLE);
		String countryImageUri = "drawable/" + AppUtils.getCountryFlag(iso, countryName);
		Logger.logDebug(5, TAG, "countryImageUri : " + countryImageUri);

		int imageResource = getResources().getIdentifier(countryImageUri, null, AppUtils.getMainPackageName(getActivity()));
		Logger.logDebug(5, TAG, "imageResource : " + imageResource);

		if(imageResource != 0){
			countryFlag.setImageResource(imageResource);
		}else{
			countryFlag.setImageResource(R.drawable.noflag);
		}
	}

	/**
	 * Builds the ad request, loads it into the banner, and attaches a listener whose callbacks
	 * only log ad events.
	 */
	public void showAdMobBannerAd() {

		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice("EDCEC60B4C5C34EE4D81C75E1DF6380B").build();

		adView.loadAd(adRequest);

		adView.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				Logger.logDebug(5, TAG, "Ads onAdClosed");
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				Logger.logDebug(5, TAG, "Ads onAdFailedToLoad");
			}

			@Override
			public void onAdLeftApplication() {
				Logger.logDebug(5, TAG, "Ads onAdLeftApplication");
			}

			@Override
			public void onAdLoaded() {
				Logger.logDebug(5, TAG, "onAdLoaded");
			}

			@Override
			public void onAdOpened() {
				Logger.logDebug(5, TAG, "Ads onAdOpened");
			}
		});
	}
}
