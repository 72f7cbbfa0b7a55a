/*
 * Runs a mobile top-up screen: the user picks a country, enters a number, gets that number's
 * operator and price list from the server, chooses an amount and confirms a recharge. The country,
 * operator, amount, cost, currency and price map sit in fields shared by the click handlers, the
 * server callback and checkArguments, which takes a table URI and, depending on which table it
 * names, sets the country, the operator or the amount. onResume copies those fields into the
 * views. The screen needs this order: country, then number, then operator lookup, then amount,
 * then submit. Changing the number clears the operator and amount.
 */
package com.renvenor.app.mtu;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.analyticsevents.AnalyticsEvent;
import com.renvenor.app.database.tables.TableCountryOperator;
import com.renvenor.app.database.tables.TableMTUCountryList;
import com.renvenor.app.database.tables.TableTopupAmountCost;
import com.renvenor.app.webtask.APIConstants;
import com.renvenor.app.webtask.HTTPPostTask;
import com.renvenor.app.webtask.JSONReader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class MTUFragment extends Fragment implements View.OnClickListener {

    /**
     * Static, so showAdMobInterstitialAd can reach it without an instance. Each confirmed submit
     * replaces it with a new ad, and onDestroy sets it to null.
     */
    static InterstitialAd interstitialAd;
    public static String TAG = "MTU_FRAGMENT";
    /**
     * Used in the shown code only as a prefix for a log message.
     */
    public static final String MTU_COUNTRY_CODE = "MTU_COUNTRY_CODE";
    public static final String MTU_OPERATOR_ID = "MTU_OPERATOR_ID";
    private Context context;
    private String countryName = null;
    private String countryCode = null;
    private String operatorName = null;
    private String operatorID = null;
    private ImageView countryFlag;
    private EditText mtuMobileNumber;
    private Button mtuButtonSubmit, mtuButtonReset;
    private float currentBalance;
    /**
     * Set in checkArguments by looking up the chosen amount in priceMap. It is shown in the
     * confirm dialog and saved as text in the recharge history.
     */
    private float topupCost;
    private TextView mtuCountryName, mtuOperator, mtuTopUpAmount, mtuCountryCode, mtuRechargeHistory;
    private String topupAmount = null;
    private String mobileNumber;
    private String currency = null;
    private String countryIso = null;
    /**
     * Passed unchanged to MTUHTTPRequest.update on every submit.
     */
    int rechargeType = 1;

    public MTUFragment() {
        // Required empty public constructor
    }

    /**
     * Last parsed operator response; it is null when the response could not be parsed.
     */
    MTUGetOperator operatorResult = null;
    /**
     * Maps a top-up amount to its cost, as returned by the operator lookup. It stays null until
     * the first successful response, and each response replaces it.
     */
    HashMap<Integer, Float> priceMap = null;
    /**
     * Together with the null checks in onResume, decides whether the default country is reloaded.
     * Once the default has loaded this is true, so every resume reloads it. A country picked
     * through checkArguments sets it to false, so that pick survives the next resume.
     */
    boolean countryLoaded = false;


    /**
     * The number is prefixed with "+" before ISO lookup, so a stored number such as 44123 is read
     * as +44123. The ISO is lower-cased for the query, so the table's countryIso column must hold
     * lower-case codes to match.
     */
    private void getDefaultCountry() {

        // Country ISO comes from the traveling country number, else from the stored preference.

        try {
            String number = AppSharedPreferences.getTravelingCountryNumber(context);
            Logger.logInfo(5, TAG, "number:" + number);
            if (number != null) {
                number = "+" + number;
                countryIso = AppUtils.getISOFromNumber(number);
            } else {
                countryIso = AppSharedPreferences.getCountryISO(getActivity());
            }

            Logger.logInfo(5, TAG, "countryIso:" + countryIso);

            // Look up the country with this ISO in the MTU country list table
            String[] PROJECTION = new String[]{"_id", "countryName", "countryCode", "countryIso", "ttCode"};
            String selection = "countryIso=?";
            String[] selectionArgs = new String[]{countryIso.toLowerCase(Locale.getDefault())};
            Cursor cursor = getActivity().getContentResolver().query(TableMTUCountryList.CONTENT_URI, PROJECTION, selection, selectionArgs, null);
            // Only the first matching row is used. When no row matches, the country fields keep
            // their previous values.
            if (cursor != null && cursor.moveToFirst()) {
                countryName = cursor.getString(cursor.getColumnIndexOrThrow("countryName"));
                countryCode = cursor.getString(cursor.getColumnIndex("countryCode"));
                countryIso = cursor.getString(cursor.getColumnIndexOrThrow("countryIso"));
                mtuMobileNumber.setPadding(10, 0, 0, 0);

                setCountryFlag(countryIso, countryName);

            } else {
                Logger.logDebug(5, TAG, "No country found");
            }
            if (cursor != null) {
                cursor.close();
            }

            // Set even when no country matched. If an earlier step throws, this line is skipped
            // and the flag keeps its old value.
            countryLoaded = true;

        } catch (Exception e) {
            Logger.logStackTrace(5, TAG, e);
        }

    }

    /**
     * Leaves the country, priceMap, currency and topupCost as they are. Clearing the number field
     * fires mobileNumberWatcher, which may clear the operator fields a second time.
     */
    private void resetAllValues() {
        //Reset All values
        mtuOperator.setText("");
        mtuMobileNumber.setText("");
        mtuTopUpAmount.setText("");
        operatorName = null;
        operatorID = null;
        topupAmount = null;
    }


    /**
     * Shows the ad only after it has finished loading. Otherwise the call just logs and returns.
     */
    public static void showAdMobInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            Logger.logDebug(5, TAG, "The interstitial wasn't loaded yet.");
        }
    }

    /**
     * Chooses a branch by whether the URI text contains one of the three table content URIs,
     * checked in this order. A null URI is ignored.
     */
    public void checkArguments(Uri uri) {

        if (uri == null)
            return;

        Logger.logDebug(5, TAG, "uri:" + uri);

        if (uri.toString().contains(TableMTUCountryList.CONTENT_URI.toString())) {
            String[] PROJECTION = new String[]{"_id", "countryName", "countryCode", "countryIso", "ttCode"};
            Cursor cursor = getActivity().getContentResolver().query(uri, PROJECTION, null, null, null);
            if (cursor != null) {
                // Reads the first row of the result. Setting countryLoaded to false keeps onResume
                // from overwriting this pick with the default country.
                cursor.moveToFirst();
                countryName = cursor.getString(cursor.getColumnIndexOrThrow("countryName"));
                countryCode = cursor.getString(cursor.getColumnIndex("countryCode"));
                countryIso = cursor.getString(cursor.getColumnIndexOrThrow("countryIso"));
                countryLoaded = false;
                cursor.close();
            }
        } else if (uri.toString().contains(TableCountryOperator.CONTENT_URI.toString())) {
            Logger.logDebug(5, TAG, "CountryOperatorTable block");
            String[] PROJECTION = new String[]{"_id", "operatorName", "operatorID", "countryCode", "ttCode"};
            Cursor cursor = getActivity().getContentResolver().query(uri, PROJECTION, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                operatorName = cursor.getString(cursor.getColumnIndexOrThrow("operatorName"));
                operatorID = cursor.getString(cursor.getColumnIndex("operatorID"));
                cursor.close();
            }
            Logger.logDebug(5, TAG, "CountryOperatorTable block end");
        } else if (uri.toString().contains(TableTopupAmountCost.CONTENT_URI.toString())) {

            // For an amount, the value is the second whitespace-separated token of the URI text.
            // For "<table uri> 10", str[1] is "10", so topupAmount is "10" and topupCost is
            // priceMap.get(10). That amount must be a key in priceMap, because the Float is
            // unboxed into topupCost.
            String inputText = uri.toString();
            String[] str = inputText.split("\\s+");
            topupAmount = str[1];
            topupCost = priceMap.get(Integer.parseInt(str[1]));
        }

    }

    /**
     * Logs a "Number Entered" analytics event with the full number, "+" + country code + number.
     * It then posts {rechnum, countryCode} to the operator API behind a progress dialog. The reply
     * arrives later in getOperator.onPostExecute, which fills in the operator, currency and
     * priceMap.
     */
    public void getOperatorAndPriceMap(String rechargeNumber, String coutryCode) {
        Logger.logDebug(5, TAG, MTU_COUNTRY_CODE + " " + coutryCode);
        Logger.logDebug(5, TAG, "MTU_RECHARGE_NO " + rechargeNumber);

        java.util.Map<String, String> params = new HashMap<>();
        params.put("Action", "Number Entered");
        params.put("Number", "+" + coutryCode + rechargeNumber);
        AnalyticsEvent.addEvent("MTU", params);

        JSONObject jsonAuthentication = new JSONObject();
        try {
            jsonAuthentication.put("rechnum", rechargeNumber);
            jsonAuthentication.put("countryCode", coutryCode);


            ProgressDialog progressBar = HTTPPostTask.createProgressBarDefault(context);
            progressBar.setMessage(context.getString(R.string.fetching_operators));

            getOperator operator = new getOperator();

            HTTPPostTask.executeTask(context, operator, progressBar, jsonAuthentication, APIConstants.API_GET_MTU_OPERATOR);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates and starts loading a new ad each time, replacing the static instance. The listener
     * only logs; the ad is shown through showAdMobInterstitialAd.
     */
    public void loadAdMobInterstitialAd() {
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(context.getString(R.string.ADMOB_MTU_SUCCESS_INTERSTITIAL_AD));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {

            public void onAdClosed() {
                Logger.logDebug(5, TAG, "Ads onAdClosed");
            }

            public void onAdFailedToLoad(int errorCode) {
                Logger.logDebug(5, TAG, "Ads onAdFailedToLoad");
            }

            public void onAdLeftApplication() {
                Logger.logDebug(5, TAG, "Ads onAdLeftApplication");
            }

            public void onAdLoaded() {

                Logger.logDebug(5, TAG, "Ads onAdLoaded");

            }

            public void onAdOpened() {
                Logger.logDebug(5, TAG, "Ads onAdOpened");
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // The operator and amount depend on the country, so they are cleared when the country
            // list opens. The typed number is kept.
            case R.id.mtuCountryName:
                MTUCountryListFragment countryListFragment = new MTUCountryListFragment();
                Bundle argsCountry = new Bundle();
                argsCountry.putString("caller_class_tag", "PHONE_FRAGMENT");
                countryListFragment.setArguments(argsCountry);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.container, countryListFragment);
                transaction.addToBackStack(null);
                transaction.commit();

                //Reset All values
                operatorName = null;
                operatorID = null;
                topupAmount = null;
                mtuOperator.setText("");
                mtuTopUpAmount.setText("");
                break;

            case R.id.mtuOperator:

                // Blocks only when both the country name and the code are null.
                if (countryName == null && countryCode == null) {

                    AppUtils.myDialog(context, getString(R.string.title_validation_error), getString(R.string.select_country_before_mobile_operator));
                } else if (mtuMobileNumber.getText().length() == 0) {

                    AppUtils.myDialog(context, getString(R.string.title_validation_error), getString(R.string.enter_mobile_number));

                } else {
                    mobileNumber = mtuMobileNumber.getText().toString();
                    // The lookup runs only while no operator is set. After one resolves, tapping
                    // again does nothing until mobileNumberWatcher clears it.
                    if (operatorName == null && operatorID == null) {
                        getOperatorAndPriceMap(mobileNumber, countryCode);
                    }
                }
                break;

            case R.id.mtuTopUpAmount:

                if (operatorName == null && operatorID == null) {
                    AppUtils.myDialog(context, getString(R.string.title_validation_error), getString(R.string.select_mobile_operator_before_amount));
                } else {
                    // Cleared before the list opens, so submit is refused until checkArguments
                    // supplies a new amount. The list receives priceMap and currency through its
                    // arguments.
                    topupAmount = null;
                    MTUDenominationListFragment denominationListFragment = new MTUDenominationListFragment();
                    Bundle argsAmount = new Bundle();
                    argsAmount.putString("caller_class_tag", "PHONE_FRAGMENT");
                    argsAmount.putSerializable("amount", priceMap);
                    Logger.logDebug(5, TAG, "priceMap : " + priceMap);
                    argsAmount.putString("currency", currency);
                    denominationListFragment.setArguments(argsAmount);
                    FragmentTransaction newtransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    newtransaction.replace(R.id.container, denominationListFragment);
                    newtransaction.addToBackStack(null);
                    newtransaction.commit();
                }
                break;

            case R.id.mtuButtonReset:
                resetAllValues();
                break;

            case R.id.mtuButtonSubmit:

                // The checks run in this order: country, number, operator, amount, connectivity.
                // Only the first one that fails shows a dialog.
                if (countryName == null && countryCode == null) {

                    AppUtils.myDialog(context, getString(R.string.title_validation_error), getString(R.string.select_country_name));

                } else if (mtuMobileNumber.getText().length() == 0) {

                    AppUtils.myDialog(context, getString(R.string.title_validation_error), getString(R.string.enter_mobile_number));

                } else if (operatorName == null && operatorID == null) {

                    AppUtils.myDialog(context, getString(R.string.title_validation_error), getString(R.string.select_mobile_operator));

                } else if (topupAmount == null) {

                    AppUtils.myDialog(context, getString(R.string.title_validation_error), getString(R.string.select_top_up_amount));

                } else if (!AppUtils.isInternetAvailable(context)) {
                    AppUtils.myDialog(context, getString(R.string.title_connectivity_issue), getString(R.string.internet_not_available));
                } else {

                    // These values are read back from the views, so topupAmount becomes the
                    // displayed text. onResume shows currency + " " + amount, so with a currency X
                    // and amount 10 the value sent is "X 10".
                    countryName = mtuCountryName.getText().toString();
                    operatorName = mtuOperator.getText().toString();
                    mobileNumber = mtuMobileNumber.getText().toString();
                    topupAmount = mtuTopUpAmount.getText().toString();

                    final String refrenceId;
                    // The reference is the seconds timestamp string followed by a random value
                    // from 0 to 8998, with no zero-padding. Appending 42 gives "<timestamp>42",
                    // and its length varies with the random part.
                    Random r = new Random();
                    int i1 = r.nextInt(8999);
                    String date_time = AppUtils.getCurrentTimeStampInSecond();
                    refrenceId = date_time + String.valueOf(i1);

                    Date currentDateTime = new Date();
                    // With the English locale, this format gives the day, the full month name, the
                    // year and the full time-zone name.
                    String dateFormat = "dd MMMM yyyy zzzz";
                    SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
                    DateFormat df = dateFormatter;
                    final String rechargeDate = df.format(currentDateTime);

                    final Dialog dialog = new Dialog(context);
                    dialog.setContentView(R.layout.dialog_yes_no);
                    Window dialogWindow = dialog.getWindow();
                    dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    TextView textTitle = (TextView) dialog.findViewById(R.id.textTitleContent);
                    TextView textMessage = (TextView) dialog.findViewById(R.id.textMessageContent);
                    Button buttonYes = (Button) dialog.findViewById(R.id.buttonYes);
                    Button buttonNo = (Button) dialog.findViewById(R.id.buttonNo);
                    textTitle.setText(getString(R.string.confirm));
                    textMessage.setText(getString(R.string.mtu_cost_msg_1) + topupCost + " " + getString(R.string.mtu_cost_msg_2));
                    // Not cancelable, so only Yes or No can close the dialog.
                    dialog.setCancelable(false);
                    buttonNo.setText(getActivity().getString(R.string.cancel));
                    buttonYes.setText(getActivity().getString(R.string.txtcontinue));
                    buttonYes.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {

                            // The history record is saved as PENDING, with the same reference ID
                            // as the request, before the request is sent. resetAllValues must come
                            // after both steps because they read operatorName and topupAmount. The
                            // analytics step after the reset still works because the reset clears
                            // neither countryCode nor mobileNumber.
                            loadAdMobInterstitialAd();

                            // Add recharge to the Database
                            RechargeHistoryUtils.saveRechargeHistory(getActivity(), mobileNumber, countryCode, operatorName, operatorID, refrenceId, topupAmount, String.valueOf(topupCost), rechargeDate, "PENDING");

                            MTUHTTPRequest mtuPost = new MTUHTTPRequest(context);
                            mtuPost.update(AppSharedPreferences.getUserId(context), countryCode, operatorID, topupAmount, refrenceId, mobileNumber, rechargeType);

                            //Reset All values
                            resetAllValues();

                            // Adding submit event to analytics
                            java.util.Map<String, String> params = new HashMap<>();
                            params.put("Action", "Submit");
                            params.put("Number", "+" + countryCode + mobileNumber);
                            AnalyticsEvent.addEvent("MTU", params);

                            dialog.dismiss();
                        }
                    });
                    // Declining also clears the number, operator and amount, so the user has to
                    // enter them again.
                    buttonNo.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {

                            //Reset All values
                            resetAllValues();

                            dialog.dismiss();

                        }
                    });

                    dialog.show();

                }
                break;

            case R.id.mtuRechargeHistory:
                // Opens the history screen in the same container and adds it to the back stack, so
                // Back returns here.
                android.support.v4.app.FragmentManager fm = getActivity().getSupportFragmentManager();
                MTURechargeHistory myRechargeHistory = new MTURechargeHistory();
                fm.beginTransaction().replace(R.id.container, myRechargeHistory).addToBackStack(null).commit();
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_mtu, container, false);
        // The activity is kept as context, and later dialogs, preferences and resource lookups use
        // it.
        context = getActivity();

        mtuCountryName = (TextView) rootView.findViewById(R.id.mtuCountryName);
        mtuCountryCode = (TextView) rootView.findViewById(R.id.mtuCountryCode);
        mtuOperator = (TextView) rootView.findViewById(R.id.mtuOperator);
        mtuTopUpAmount = (TextView) rootView.findViewById(R.id.mtuTopUpAmount);
        countryFlag = (ImageView) rootView.findViewById(R.id.flagImageView);
        mtuRechargeHistory = (TextView) rootView.findViewById(R.id.mtuRechargeHistory);
        mtuMobileNumber = (EditText) rootView.findViewById(R.id.mtuMobileNumber);
        mtuButtonSubmit = (Button) rootView.findViewById(R.id.mtuButtonSubmit);
        mtuButtonReset = (Button) rootView.findViewById(R.id.mtuButtonReset);

        mtuCountryName.setOnClickListener(this);
        mtuOperator.setOnClickListener(this);
        mtuTopUpAmount.setOnClickListener(this);
        mtuRechargeHistory.setOnClickListener(this);
        mtuButtonSubmit.setOnClickListener(this);
        mtuButtonReset.setOnClickListener(this);

        mtuMobileNumber.addTextChangedListener(mobileNumberWatcher);

        // A failure reading the balance is only logged, and currentBalance keeps its default of 0.
        try {
            currentBalance = AppSharedPreferences.getBalance(context);
        } catch (Exception e) {
            Logger.logStackTrace(5, TAG, e);
        }

        mtuMobileNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isDone = false;

                mobileNumber = mtuMobileNumber.getText().toString(); // number entered in the mobile field
                // The lookup starts only when the number is non-empty and no operator is set yet.
                // The method returns true, consuming the action, only when it started a lookup.
                if (actionId == 6 && mobileNumber.length() != 0 && operatorName == null && operatorID == null) { // "Done" key pressed: fetch the operator

                    AppUtils.hideSoftKeyPad(getActivity());
                    getOperatorAndPriceMap(mobileNumber, countryCode);
                    isDone = true;
                }

                return isDone;
            }
        });


        return rootView;
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static ad so it does not outlive this fragment.
        interstitialAd = null;
    }


    @Override
    public void onResume() {
        super.onResume();
        getActivity().runOnUiThread(new Runnable() {
            public void run() {


                // && binds before ||, so this reads countryLoaded || (both null). The default
                // reloads on the first resume and on every later resume, unless checkArguments has
                // set a country and reset the flag.
                if (countryLoaded || countryCode == null && countryName == null) {

                    getDefaultCountry();

                }

                // The country row is shown only when both the name and the code are known.
                if (countryName != null && countryCode != null) {
                    mtuCountryName.setText(countryName);
                    mtuCountryCode.setVisibility(View.VISIBLE);
                    mtuCountryCode.setText("+" + countryCode);
                    mtuMobileNumber.setPadding(10, 0, 0, 0);

                    setCountryFlag(countryIso, countryName);
                }

                if (operatorName != null) {
                    mtuOperator.setText(operatorName);
                }

                if (topupAmount != null) {
                    // The amount is shown with the currency in front. The submit handler reads
                    // this combined text back into topupAmount.
                    mtuTopUpAmount.setText(currency + " " + topupAmount);
                }


            }
        });

    }

    /**
     * Looks up a drawable named after the flag for this ISO and country. getIdentifier returns 0
     * when no such drawable exists, so the noflag image is used instead.
     */
    public void setCountryFlag(String iso, String countryName) {
        // Make the country flag visible

        countryFlag.setVisibility(View.VISIBLE);
        String flagName = AppUtils.getCountryFlag(iso, countryName);
        String code = "drawable/" + flagName;
        int pic = getResources().getIdentifier(code, null, AppUtils.getMainPackageName(context));
        if (pic != 0) {
            countryFlag.setImageResource(pic);
        } else {
            countryFlag.setImageResource(R.drawable.noflag);
        }

    }

    /**
     * Handles the reply to the operator request. On a transport error it shows a connectivity
     * dialog; on a null result it only logs.
     */
    public class getOperator implements HTTPPostTask.HttpPostCallback {
        @Override
        public void onPostExecute(boolean error, String result) {

            Logger.logDebug(5, TAG, "result:" + result);

            if (error) {
                AppUtils.myDialog(context, getString(R.string.title_connectivity_issue), context.getString(R.string.connection_error_message));
            } else if (result != null) {

                // priceMap is reset to an empty map before parsing, so if parsing fails it stays
                // empty rather than keeping the previous operator's prices.
                priceMap = new HashMap<Integer, Float>();
                operatorResult = null;
                try {
                    operatorResult = JSONReader.getMTUOperator(result);
                } catch (JSONException e) {
                    Logger.logDebug(5, TAG, e.toString());
                }

                if (operatorResult != null) {

                    operatorID = operatorResult.getOperatorId();
                    operatorName = operatorResult.getOperatorName();
                    currency = operatorResult.getCurrency();
                    priceMap = operatorResult.getPriceMap();

                    // Only the operator name is pushed to its view here. The fields set above
                    // become visible on the next resume or in the lists that read them.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {

                            mtuOperator.setText(operatorName);
                        }
                    });


                } else {
                    AppUtils.myDialog(context, getString(R.string.title_validation_error), context.getString(R.string.mtu_number_invalid));
                }

            } else {
                Logger.logDebug(5, TAG, "parsing_error_message");
            }
        }
    }

    TextWatcher mobileNumberWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            Logger.logDebug(5, TAG, "onTextChanged");

            // Compares the text against the last captured number, ignoring case. Any difference
            // clears the operator and amount so they must be fetched again. Before any number has
            // been captured, nothing is cleared. This watcher never updates mobileNumber itself,
            // so after a change every further keystroke clears again until the number is captured
            // again.
            if (mobileNumber != null && !mobileNumber.equalsIgnoreCase(s.toString())) {

                operatorName = null;
                operatorID = null;
                topupAmount = null;
                mtuOperator.setText("");
                mtuTopUpAmount.setText("");
            } else {
                Logger.logDebug(5, TAG, "Text before and after same");
            }
        }
    };

}
