/*
 * Shows purchasable outcall packages, either the global popular list when no country was passed in
 * or the packages for one country read from a content URI in the fragment arguments. A GET request
 * runs on the AsyncTask thread pool, and its callback parses the JSON into the shared packages
 * list and calls prepareListData. prepareListData builds one description per package and rebinds
 * the expandable list, which keeps one group open at a time. Buying checks the cached balance,
 * asks for confirmation, posts the purchase and turns the server's status string into a dialog.
 * onCreate must run before onCreateView, because it sets context and activeCountries, which the
 * request and buy paths use.
 */
package com.renvenor.app.outcallpackages;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.CountryListFragment;
import com.renvenor.app.Utility.DialogOk;
import com.renvenor.app.Utility.DialogYesNo;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.analyticsevents.AnalyticsEvent;
import com.renvenor.app.balanceupdate.UpdateBalanceHTTPRequest;
import com.renvenor.app.roamingscheduling.ScheduleModel;
import com.renvenor.app.webtask.APIConstants;
import com.renvenor.app.webtask.HTTPGetTask;
import com.renvenor.app.webtask.HTTPPostTask;
import com.renvenor.app.webtask.JSONReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OutcallPackageFragment extends Fragment implements View.OnClickListener {

    private static String TAG = "OutcallPackageFragment";
    public static String FRAGMENT_TAG = "OutcallPackageFragment";
    OutcallPackageListAdapter listAdapter;
    ExpandableListView packageListView;
    /**
     * Callbacks replace this list with a freshly parsed one, and getOutPack clears it. The adapter
     * keeps the reference it was built with, so every change is followed by prepareListData, which
     * builds a new adapter.
     */
    List<OutcallPackageModel> packages = new ArrayList<OutcallPackageModel>();
    /**
     * Keyed by package instance. Each value is a one-element list holding the text shown as that
     * group's only child row.
     */
    HashMap<OutcallPackageModel, List<String>> descriptionsByPackage = new HashMap<OutcallPackageModel, List<String>>();
    /**
     * ISO codes taken from the "ACTIVE" argument in onCreate. buy uses them to warn that an
     * unlimited pack would replace one the user already has.
     */
    ArrayList<String> activeCountries = new ArrayList<String>();
    TextView popularLabel = null;
    TextView countryNameView=null;
    TextView errorMessageView=null;
    /**
     * Holds countryIso as it was when the country picker was opened. onCreateView compares the two
     * to decide whether a new request is needed.
     */
    String previousCountryIso=null;
    /**
     * Null means popular mode. Otherwise it is the ISO code read by checkArguments and used in the
     * country request path.
     */
    String countryIso=null;
    private Context context;
    private InterstitialAd mInterstitialAd;
    ProgressBar loadingIndicator=null;
    private ImageView countryFlag;
    /**
     * The most recent GET task from either request. onDetach cancels it if it is still running.
     */
    HTTPGetTask httpTask=null;
    /**
     * Group index of the open package row, or -1 when none has been expanded yet.
     */
    private int lastExpandedPosition = -1;

    private NativeExpressAdView adView = null;

    /**
     * @void
     * API request to get Outcall Packages by Country
     */
    private void getOutPack() {
        // Shows the spinner, hides the list and empties packages before the request, so the old
        // country's rows are not shown while the new ones load.
        Logger.logDebug(5, TAG, "getOutPack for" + countryIso);
        loadingIndicator.setVisibility(View.VISIBLE);
        packageListView.setVisibility(View.GONE);
        packages.clear();
        if (AppUtils.isInternetAvailable(context)) {
            ResponseGetPackageByCountry responseGetPackageByCountry = new ResponseGetPackageByCountry();
            httpTask=new HTTPGetTask(context, responseGetPackageByCountry, null);
            // The thread-pool executor lets this request run alongside other AsyncTasks instead of
            // waiting in the default serial queue. With countryIso "USA", the path is the country
            // endpoint followed by "/USA".
            httpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    new String[]{APIConstants.API_OUT_PACK_COUNTRY + "/" + countryIso});
        } else {
            // When offline, the spinner is hidden but the list stays hidden, so the screen shows
            // only the dialog.
            AppUtils.myDialog(context, context.getString(R.string.title_connectivity_issue), context.getString(R.string.internet_not_available));
            loadingIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * @void
     * API request to get Global Popular Outcall packages
     */
    private void getPopularOutPack() {
        Logger.logDebug(5, TAG, "getPopularPackages");
        // Unlike getOutPack, this path does not clear packages or change list visibility before
        // the request starts.
        if (AppUtils.isInternetAvailable(context)) {
            ResponseGetPopularPackages responseGetPopularPackages = new ResponseGetPopularPackages();
            httpTask=new HTTPGetTask(context, responseGetPopularPackages, null);
            httpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    new String[]{APIConstants.API_POPULAR_OUT_PACK});
        } else {
            AppUtils.myDialog(context, context.getString(R.string.title_connectivity_issue), context.getString(R.string.internet_not_available));
            loadingIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Prepare the list data
     */
    private void prepareListData() {
        // Switches from the loading or error state to the list. This runs in every path that has
        // packages to show, whether cached or just parsed.
        packageListView.setVisibility(View.VISIBLE);
        loadingIndicator.setVisibility(View.GONE);
        errorMessageView.setVisibility(View.GONE);
        for (int i = 0; i < packages.size(); i++) {
            List<String> singleItem = new ArrayList<String>();
            OutcallPackageModel pack = packages.get(i);
            int validityDays = pack.getValidity();
            int validityMonths = validityDays / 30;
            String description;
            // Limited packs share one generic description. Unlimited packs insert their validity
            // in days into the popular description, so a validity of 30 fills the placeholder with
            // "30".
            if (!pack.isUnlimited())
                description = getString(R.string.outcall_pack_description);
            else {
                description = String.format(getString(R.string.popular_pack_description), String.valueOf(validityDays));
            }
            // USA packs get an extra paragraph placed before the normal description and separated
            // from it by a blank line. The comparison ignores case.
            if (pack.getCountryISO().equalsIgnoreCase("USA")) {
                String extraDescrp = getString(R.string.extra_description_usa);
                description = extraDescrp + "\n\n" + description;
            }
            singleItem.add(description);
            descriptionsByPackage.put(pack, singleItem);
        }
        //When we select a country
        if (countryIso != null)
            listAdapter = new OutcallPackageListAdapter(this, packages, descriptionsByPackage, false);
        else // Popular packages when no country is selected
            listAdapter = new OutcallPackageListAdapter(this, packages, descriptionsByPackage, true);
        packageListView.setAdapter(listAdapter);
        packageListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapsing the previous group when a different one opens keeps at most one
                // package expanded. Reopening the same group just records it again.
                if (lastExpandedPosition != -1 && groupPosition != lastExpandedPosition) {
                    packageListView.collapseGroup(lastExpandedPosition);
                }
                lastExpandedPosition = groupPosition;
            }
        });
    }

    /**
     * @param context
     * @param mPackage
     * @void
     * Show the purchase success alert, with start and expiry dates for unlimited packages
     */
    private void showActivationAlert(Context context, OutcallPackageModel mPackage) {
        final DialogOk dialog;
        String message;
        if (!mPackage.isUnlimited())
            message = getString(R.string.outcall_pack_buy_success);
        else {
            // Start and expiry dates are shown only for unlimited packs. Both are computed on the
            // device from the current time, not taken from the server response.
            long currentTime = System.currentTimeMillis();
            Logger.logDebug(4, TAG, "currentTimeMillis:" + currentTime);
            ScheduleModel startTime = new ScheduleModel(currentTime);
            Logger.logDebug(4, TAG, "validity:" + mPackage.getValidity());
            // The cast to long comes before the multiplication. For 30 days the product is
            // 30×24×60×60×1000 = 2,592,000,000, which would overflow an int (maximum
            // 2,147,483,647).
            long validityInMillSec = (long) mPackage.getValidity() * 24 * 60 * 60 * 1000;
            Logger.logDebug(4, TAG, "validityInMillSec:" + validityInMillSec);
            long totalTimeInMill = currentTime + validityInMillSec;
            Logger.logDebug(4, TAG, "expiryTimeInMill:" + totalTimeInMill);
            ScheduleModel expiryTime = new ScheduleModel(totalTimeInMill);
            // Builds year-month-day strings without zero padding, adding one to the month.
            // AppUtils.dateConvert then turns them into the display format.
            String startData = startTime.getYear() + "-" + (startTime.getMonth() + 1) + "-" + startTime.getDay();
            String expiryDate = expiryTime.getYear() + "-" + (expiryTime.getMonth() + 1) + "-" + expiryTime.getDay();
            startData = AppUtils.dateConvert(startData);
            expiryDate = AppUtils.dateConvert(expiryDate);

            message = getString(R.string.outcall_pack_buy_success) + "\n\n\t\t" + getString(R.string.start)
                    + " :"
                    + " " + startData + "\n\t\t" + getString(R.string.expire) + " :" + " " + expiryDate;
        }
        dialog = new DialogOk(context, getString(R.string.title_success),
                message, getString(R.string.txtcontinue));
        dialog.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue opens the active-packages screen in the container. Flag 1 is
                // POP_BACK_STACK_INCLUSIVE, so the pop removes back-stack entries down to and
                // including one named by ActivePackageFragment.FRAGMENT_TAG, if such an entry
                // exists. The transaction is built before the pop but committed after it.
                Fragment fragment = new ActivePackageFragment();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.replace(R.id.container, fragment);
                fragmentManager.popBackStackImmediate(ActivePackageFragment.FRAGMENT_TAG,1);
                ft.addToBackStack(null);
                ft.commit();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showDialogAlreadyPurchased() {
        final DialogOk dialog = new DialogOk(getActivity(), getString(R.string.title_already_purchased),
                getString(R.string.already_purchased), getString(R.string.ok));
        dialog.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Called with a package chosen from the list. A null package does nothing.
     */
    public void buy(final OutcallPackageModel mPackage) {
        if (mPackage != null) {
            // The balance comes from shared preferences, not the server. A price equal to the
            // cached balance is allowed through, and the server's INSUFFICIENT BALANCE reply
            // covers a stale cache.
            double lastBalance = AppSharedPreferences.getBalance(getActivity());
            if (mPackage.getBuyingPrice() > lastBalance) {
                AppUtils.dialogLowBalanceAlert(getActivity(), getString(R.string.ajurapacklowbal), null);
            } else {
                final DialogYesNo yesNoDialog;
                String message;

                // The overwrite warning appears only for unlimited packs whose country is already
                // in activeCountries. A null activeCountries skips the warning.
                if (mPackage.isUnlimited() && activeCountries != null && activeCountries.contains(mPackage.getCountryISO())) {
                    String countryName = AppUtils.getCountryNameByIso(context, mPackage.getCountryISO());
                    String overwriteMsg = String.format(getString(R.string.outcall_pack_overwrite), countryName);
                    // The cost sentence is lowercased here because it follows the overwrite
                    // sentence instead of starting the message.
                    message = overwriteMsg + getString(R.string.mtu_cost_msg_1).toLowerCase()
                            + mPackage.getBuyingPrice() + " " + getString(R.string.mtu_cost_msg_2);
                } else {
                    message = getString(R.string.mtu_cost_msg_1) + mPackage.getBuyingPrice()
                            + " " + getString(R.string.mtu_cost_msg_2);
                }


                yesNoDialog = new DialogYesNo(getActivity(),
                        getString(R.string.title_confirm_purchase),
                        message,
                        getString(R.string.txtcontinue),
                        getString(R.string.cancel));
                yesNoDialog.setYesClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The request body carries the user id as "tnumber" and the package id as
                        // "packId". Only the put calls can throw JSONException, and then nothing
                        // is sent.
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("tnumber", AppSharedPreferences.getUserId(getActivity()));
                            obj.put("packId", mPackage.getPackId());
                            // The progress dialog is handed to HTTPPostTask, which shows it while
                            // the purchase request is in flight.
                            ProgressDialog pd = HTTPPostTask.createProgressBarDefault(getActivity());
                            HTTPPostTask.executeTask(getActivity(), new ResponseBuyOutpack(mPackage), pd, obj, APIConstants.API_BUY_OUT_PACK);
                        } catch (JSONException e) {
                            Logger.logStackTrace(5, TAG, e);
                        }
                        // The confirm dialog closes even when building the request failed.
                        yesNoDialog.dismiss();
                    }
                });
                yesNoDialog.setNoClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancelling shows the interstitial only if it has already loaded, and it
                        // also logs a "Cancel" analytics event.
                        showInterstitialAd();
                        yesNoDialog.dismiss();
                        Map<String, String> params = new HashMap<>();
                        params.put("Action", "Cancel");
                        AnalyticsEvent.addEvent("Outcall Packages",params);
                    }
                });
                yesNoDialog.show();
            }
        }
    }

    /**
     * Reads the country from the "uri" argument. It queries that row through the content resolver,
     * uses the first row's name and ISO code, and updates the label and flag. With no arguments or
     * no URI, countryIso stays null and the screen is in popular mode.
     */
    public void checkArguments() {
        // load the selected country from the bundle's uri
        Bundle bundle = getArguments();
        if (bundle != null) {
            Uri uri = bundle.getParcelable("uri");
            if (uri != null) {
                String[] PROJECTION = {
                        "_id", "countryName",
                        "countryCode", "countryISO"};
                Cursor cursor = getActivity().getContentResolver().query(uri,
                        PROJECTION, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    String name = cursor.getString(cursor
                            .getColumnIndexOrThrow("countryName"));
                    countryNameView.setText(name);
                    countryIso = cursor.getString(cursor
                            .getColumnIndexOrThrow("countryISO"));
                    // The cursor is closed before setCountryFlag runs, since only the two copied
                    // strings are needed after this point.
                    cursor.close();
                    setCountryFlag(countryIso, name);
                }
            }
        }
    }

    /**
     * A new interstitial is created and loaded on each onCreateView, so one may already be ready
     * when the user cancels a purchase. Its listener only logs events.
     */
    public void loadInterstitialAd() {

        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId(getString(R.string.ADMOB_OUTCALL_PACKAGE_INTERSTITIAL_AD));

        AdRequest adRequest = new AdRequest.Builder().build();
        // Start loading the interstitial ad in the background.
        mInterstitialAd.loadAd(adRequest);

        // Set the ad listener to learn more about the ad loading process.
        mInterstitialAd.setAdListener(new AdListener() {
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
                Logger.logDebug(5, TAG, "Ads onAdLoaded");
            }

            @Override
            public void onAdOpened() {
                Logger.logDebug(5, TAG, "Ads onAdOpened");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.country:
                // Remembers the current country before the picker replaces this fragment. That
                // lets onCreateView skip the request if the same country comes back.
                previousCountryIso=countryIso;
                Fragment fragment = new CountryListFragment();
                Bundle bundle = new Bundle();
                // The caller tag in the bundle identifies this screen to CountryListFragment.
                bundle.putString("caller_class_tag", OutcallPackageFragment.FRAGMENT_TAG);
                fragment.setArguments(bundle);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.replace(R.id.container, fragment);
                ft.addToBackStack(null);
                ft.commit();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is stored here so that the request methods and buy can use it after
        // onCreateView.
        context = getActivity();
        // Unlike checkArguments, this line assumes arguments are present and reads them without a
        // null check.
        activeCountries = getArguments().getStringArrayList("ACTIVE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_outcall_package, container, false);

        /** Loading AdMob banner ad */
        adView=(NativeExpressAdView)v.findViewById(R.id.adView);

        countryNameView = (TextView) v.findViewById(R.id.country);
        countryNameView.setOnClickListener(this);
        popularLabel = (TextView) v.findViewById(R.id.label_popular_pack);
        errorMessageView = (TextView) v.findViewById(R.id.error_message);
        countryFlag = (ImageView) v.findViewById(R.id.flagImageView);
        loadingIndicator = (ProgressBar) v.findViewById(R.id.progressLoading);
        packageListView = ((ExpandableListView) v.findViewById(R.id.popularPackListView));
        // Removes the expand arrow on child rows and makes the divider between child rows
        // transparent.
        packageListView.setChildIndicator(null);
        packageListView.setChildDivider(getResources().getDrawable(R.color.transparent));
        // Must run before the branch below, because that branch reads the countryIso set here.
        checkArguments();
        if (countryIso == null) {
            // packages is a field, so it survives when the view is recreated. In popular mode the
            // request is made only when nothing is cached.
            if (packages.size() == 0) {
                getPopularOutPack();
            } else {
                prepareListData();
            }
        } else {
            popularLabel.setText(getString(R.string.outcall_packages));
            // A null previousCountryIso makes equalsIgnoreCase return false, so a first visit
            // always fetches. With previous "USA" and current "usa", the list is rebuilt from the
            // cache without a request.
            if (!countryIso.equalsIgnoreCase(previousCountryIso))
                getOutPack();
            else {
                // Same country as before: the cached list is shown, or the no-package message if
                // the previous fetch found nothing.
                if (packages.size() > 0)
                    prepareListData();
                else {
                    errorMessageView.setText(getString(R.string.no_package));
                    errorMessageView.setVisibility(View.VISIBLE);
                    packageListView.setVisibility(View.GONE);
                    loadingIndicator.setVisibility(View.GONE);
                }
            }

        }
        //When we select a country
        if (countryIso != null)
            listAdapter = new OutcallPackageListAdapter(this, packages, descriptionsByPackage, false);
        else // Popular packages when no country is selected
            listAdapter = new OutcallPackageListAdapter(this, packages, descriptionsByPackage, true);
        packageListView.setAdapter(listAdapter);
        packageListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                if (lastExpandedPosition != -1 && groupPosition != lastExpandedPosition) {
                    packageListView.collapseGroup(lastExpandedPosition);
                }
                lastExpandedPosition = groupPosition;
            }
        });
        // Both ads start loading each time the view is created.
        showAdMobBannerAd();
        loadInterstitialAd();
        return v;
    }

    @Override
    public void onDetach() {
        // HTTPGetTask is run as an AsyncTask, and cancelling one makes it skip onPostExecute. That
        // keeps a late callback from reaching views after detach. A task that is still pending and
        // not yet running is left alone.
        if(httpTask!=null) {
            if (httpTask.getStatus() == AsyncTask.Status.RUNNING) {
                Logger.logDebug(4, TAG, "canceling task");
                httpTask.cancel(true);
            }
        }
        super.onDetach();
    }

    public void setCountryFlag(String iso, String countryName) {
        // set Country Flag
        String mDrawableName = AppUtils.getCountryFlag(iso, countryName);
        countryFlag.setVisibility(View.VISIBLE);
        mDrawableName = "drawable/" + mDrawableName;
        int resID = getResources().getIdentifier(
                mDrawableName, null,
                AppUtils.getMainPackageName(getActivity()));
        // getIdentifier returns 0 when no drawable has that name, and then the generic noflag
        // image is shown.
        if (resID != 0)
            countryFlag.setImageResource(resID);
        else
            countryFlag.setImageResource(R.drawable.noflag);
    }

    /**
     * Keeps the purchased package so that the success alert can show its validity dates.
     */
    private class ResponseBuyOutpack implements HTTPPostTask.HttpPostCallback {

        OutcallPackageModel mPackage = null;

        public ResponseBuyOutpack(OutcallPackageModel mPackage) {
            this.mPackage = mPackage;
        }

        @Override
        public void onPostExecute(boolean hasError, String result) {
            Logger.logDebug(5, TAG, " ResponseBuyOutpack result:" + result);
            // Replies are compared ignoring case. A transport error gives the connectivity dialog,
            // while null or "failure" gives the server-error dialog. "success", "INSUFFICIENT
            // BALANCE" and "ALREADY EXIST" each get their own dialog, and any other string shows
            // nothing.
            if (hasError) {
                AppUtils.myDialog(getActivity(), getString(R.string.title_connectivity_issue),
                        getString(R.string.connection_error_message));
            } else if (result != null && !result.equalsIgnoreCase("failure")) {
                if (result.equalsIgnoreCase("success")) {
                    // Successfully purchased Outcall package
                    OutcallPackageFragment.this.showActivationAlert(getActivity(), mPackage);

                    // Update balance
                    UpdateBalanceHTTPRequest updateBalanceHTTPRequest = new UpdateBalanceHTTPRequest(getActivity());

                    updateBalanceHTTPRequest.update();

                    Map<String, String> params = new HashMap<>();
                    params.put("Action", "Buy");
                    // Email and user id are added to the "Buy" event only when they are non-null
                    // and non-empty.
                    String email = AppSharedPreferences.getProfileInfo(getActivity())
                            .getUserEmail();
                    if (email != null && !email.isEmpty()) {
                        params.put("Email", email);
                    }
                    String userId = AppSharedPreferences.getUserId(getActivity());
                    if (userId != null && !userId.isEmpty()) {
                        params.put("UserId", userId);
                    }
                    AnalyticsEvent.addEvent("Outcall Packages",params);
                } else if (result.equalsIgnoreCase("INSUFFICIENT BALANCE")) {
                    // Insufficient Balance
                    AppUtils.dialogLowBalanceAlert(getActivity(), getString(R.string.ajurapacklowbal), null);
                } else if (result.equalsIgnoreCase("ALREADY EXIST")) {
                    showDialogAlreadyPurchased();
                }
            } else {
                AppUtils.myDialog(getActivity(), getString(R.string.title_server_error),
                        getString(R.string.server_error));
            }
        }

    }

    public class ResponseGetPackageByCountry implements HTTPGetTask.HttpGetCallback {
        @Override
        public void onPostExecute(boolean hasError, String result) {
            Logger.logDebug(5, TAG, "GetOutPack Result:" + result);
            // The spinner is hidden first, so it is cleared in every outcome.
            loadingIndicator.setVisibility(View.GONE);
            if (hasError) {
                AppUtils.myDialog(getActivity(), getString(R.string.title_connectivity_issue),
                        getString(R.string.connection_error_message));
            } else if (result != null) {
                // A literal "[]" body means the country has no packages, and the error text
                // replaces the list.
                if (!result.equalsIgnoreCase("[]")) {
                    try {
                        // The parsed list replaces packages, and prepareListData then rebuilds the
                        // adapter around it.
                        packages = JSONReader.getOutPackages(result);
                        prepareListData();
                    } catch (JSONException e) {
                        Logger.logStackTrace(5, TAG, e);
                        AppUtils.myDialog(getActivity(), getString(R.string.title_server_error),
                                getString(R.string.server_error));
                    }
                    // The "Country Packages" event is logged for any non-empty reply, even one
                    // that failed to parse.
                    Map<String, String> params = new HashMap<>();
                    params.put("Action", "Country Packages");
                    params.put("Country Name", AppUtils.getCountryNameByIso(getActivity(),countryIso));
                    AnalyticsEvent.addEvent("Outcall Packages",params);
                }else {
                    errorMessageView.setText(getString(R.string.no_package));
                    errorMessageView.setVisibility(View.VISIBLE);
                    packageListView.setVisibility(View.GONE);
                }
            }else {
                AppUtils.myDialog(getActivity(), getString(R.string.title_server_error),
                        getString(R.string.server_error));
            }
        }
    }
    public class ResponseGetPopularPackages implements HTTPGetTask.HttpGetCallback {

        @Override
        public void onPostExecute(boolean hasError, String result) {
            Logger.logDebug(5, TAG, "GetPopularOutPack Result:"+result);
            // The whole callback is wrapped so that any runtime exception is logged instead of
            // thrown. One example is getString raising IllegalStateException after the fragment
            // has detached.
            try{
            loadingIndicator.setVisibility(View.GONE);
            if (hasError) {
                AppUtils.myDialog(getActivity(), getString(R.string.title_connectivity_issue), getString(R.string.connection_error_message));
            } else if (result != null) {
                // Only an empty body counts as no packages here. The country callback checks for
                // "[]" instead.
                if(!result.equalsIgnoreCase("")){
                    try {
                        packages = JSONReader.getOutPackages(result);
                        prepareListData();
                    } catch (JSONException e) {
                        Logger.logStackTrace(5, TAG, e);
                        AppUtils.myDialog(getActivity(), getString(R.string.title_server_error),
                                getString(R.string.server_error));
                    }

                    // The "Popular Packages" event is logged after the parse attempt, whether or
                    // not it succeeded.
                    Map<String, String> params = new HashMap<>();
                    params.put("Action", "Popular Packages");
                    AnalyticsEvent.addEvent("Outcall Packages",params);
                }else{
                    errorMessageView.setText(getString(R.string.no_package));
                    errorMessageView.setVisibility(View.VISIBLE);
                    packageListView.setVisibility(View.GONE);
                }
            }else {
                AppUtils.myDialog(getActivity(), getString(R.string.title_server_error),
                        getString(R.string.server_error));
            }
            }catch (Exception exception){
                Logger.logStackTrace(5,TAG,exception);
            }
        }
}

    /**
     * Loads the native express ad into the adView found in onCreateView. The listener only logs.
     */
    public void showAdMobBannerAd(){
        AdRequest adRequest = new AdRequest.Builder().build();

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
                // Take no action.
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

    public void showInterstitialAd(){
        // If the interstitial has not finished loading, the cancel action only logs, and no retry
        // is scheduled.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Logger.logDebug(5, TAG, "The interstitial wasn't loaded yet.");
        }
    }
    }
