/*
 * Shows the user's roaming state and runs the actions around it: adding, changing or removing a
 * traveling country number, turning off call forwarding, and buying a roaming package.
 * onCreateView reads the stored traveling number and builds one of two screen states, and
 * onTravelingCountryNumberRemove later restores the no-number state. Buying starts with
 * getSubscribedRoamingPack. Its callback either asks whether to buy again or goes straight to
 * getRoamingPackInfo, whose callback passes the parsed packages through packageHandler to open
 * ChoosePackageFragment. Both handlers receive the activity in onCreate and then follow the
 * fragment through resume, pause and destroy.
 */
package com.renvenor.app.roaming;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.DialogYesNo;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.Utility.PauseHandler;
import com.renvenor.app.analyticsevents.AnalyticsEvent;
import com.renvenor.app.contactpicker.PickContactActivity;
import com.renvenor.app.roamingpackage.ChoosePackageFragment;
import com.renvenor.app.roamingpackage.RoamingPackageModel;
import com.renvenor.app.webtask.APIConstants;
import com.renvenor.app.webtask.HTTPPostTask;
import com.renvenor.app.webtask.JSONReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RoamingStatusFragment extends Fragment implements View.OnClickListener {

    public static final String FRAGMENT_TAG = "RoamingStatusFragment";
    /**
     * Key of a boolean argument. When it is true, onCreate opens the add/update number dialog as
     * soon as the fragment is created.
     */
    public static final String UPDATE_TRAVEL_COUNTRY_NO = "update_travel_country_no";
    private static final String TAG = FRAGMENT_TAG;

    /**
     * Request code for the contact picker. onActivityResult acts only on results that carry this
     * code.
     */
    private static final int REQUEST_CODE_PICK_CONTACT = 1;

    Button changeNumberButton;
    Button disableCallForwardingButton;
    Button choosePackagesButton;
    TextView travelingNumberText;
    TextView travelCountryNumberText;
    TextView roamingRateText;
    /**
     * Packages parsed from the last successful getRoamingPackInfo response, which are also sent on
     * to ChoosePackageFragment.
     */
    ArrayList<RoamingPackageModel> incomingPackList = null;
    /**
     * Traveling number as stored in preferences, without the leading plus. It is set in
     * onCreateView and read by getRoamingPackInfo, so package lookups use the value current when
     * the view was built. Null means no number is set.
     */
    String travelingCountryNumber = null;

    /**
     * Handler passed to UnsubscribeRoaming when the user disables call forwarding. It gets the
     * same lifecycle calls as packageHandler.
     */
    private UnsubscribeRoaming.UnsubscribeRoamingHandler handler =
        new UnsubscribeRoaming.UnsubscribeRoamingHandler(true);

    private RoamingPackageHandler packageHandler = new RoamingPackageHandler();

    /**
     * Opens ChoosePackageFragment when a package-list message arrives, using the message's bundle
     * as the fragment's arguments. As a static nested class it keeps no reference to the enclosing
     * fragment and gets the activity as a parameter. The transaction goes on the back stack, so
     * Back returns here.
     */
    private static class RoamingPackageHandler extends PauseHandler {
        @Override
        protected final void handlePackageMessage(FragmentActivity activity, Message message) {

            Bundle data = message.getData();
            ChoosePackageFragment fragment = new ChoosePackageFragment();
            fragment.setArguments(data);
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment).addToBackStack(null).commit();
        }
    }

    /**
     * Call on getting all roaming packages for user selected country
     */
    public void getRoamingPackInfo() {
        Logger.logDebug(Log.WARN, TAG, "get Roaming Packages ");
        // Posts the user id and the ISO code derived from the traveling number to the incoming
        // pack info API, and ResponseRoamingPackInfo handles the reply. If building the JSON
        // throws, the error is only logged and nothing is sent.
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("tnumber",
                AppSharedPreferences.getUserId(getActivity()));

            // The stored number lacks the plus sign, so one is added before the ISO code is
            // derived; a stored "123456" is looked up as "+123456".
            String visitingNumber = "+" + travelingCountryNumber;
            String isoCode = AppUtils.getISOFromNumber(visitingNumber);

            Logger.logDebug(Log.WARN, TAG, "countryIso:" + isoCode);

            jsonObject.put("countryISO", isoCode);
            // The progress dialog is created here and handed to executeTask together with the
            // callback and request body.
            ProgressDialog progressBar = HTTPPostTask.createProgressBarDefault(getActivity());

            HTTPPostTask.executeTask(getActivity(),
                new ResponseRoamingPackInfo(),
                progressBar, jsonObject,
                APIConstants.API_ROAMING_INCOMING_PACK_INFO);

        } catch (JSONException e) {
            Logger.logStackTrace(Log.WARN, TAG, e);
        }

    }

    /**
     * callback implementation for get all roaming packages
     */
    public class ResponseRoamingPackInfo implements HTTPPostTask.HttpPostCallback {

        @Override
        public void onPostExecute(boolean errorOccurred, String httpResult) {
            Logger.logDebug(Log.WARN, TAG, "GetIncomingPackInfo result:" + httpResult);

            // The checks run in order: transport error, then null body, then a body that is
            // exactly an empty JSON array. Each shows its own dialog and stops, so for "[]" the
            // user sees the no-package message rather than a server error.
            if (errorOccurred) {
                // showing dialog on error
                AppUtils.myDialog(getActivity(),
                    getString(R.string.title_connectivity_issue),
                    getString(R.string.connection_error_message));
                return;
            } else if (httpResult == null) { // server message
                AppUtils.myDialog(getActivity(),
                    getString(R.string.title_server_error),
                    getString(R.string.server_error));
                return;
            } else if (httpResult.equalsIgnoreCase("[]")) {
                AppUtils.myDialog(getActivity(),
                    getString(R.string.title_server_error),
                    getString(R.string.no_package));
                return;
            }

            try {

                // A JSONException ends the callback with only a log entry and no dialog.
                // incomingPackList then keeps whatever value it had before.
                incomingPackList = JSONReader.getIncomingPackInfoList(httpResult);
            } catch (JSONException e) {
                Logger.logStackTrace(Log.WARN, TAG, e);
                return;
            }

            // A null or empty parsed list also stops quietly, so no empty package screen is
            // opened.
            if (incomingPackList == null || incomingPackList.size() == 0) {
                return;

            }

            // The list travels under the key "IncomingPackList". ChoosePackageFragment receives
            // this bundle as its arguments, so reading it there needs the same key.
            Bundle data = new Bundle();
            data.putParcelableArrayList("IncomingPackList", incomingPackList);

            Message message = new Message();
            message.setData(data);
            // Navigation happens through packageHandler, whose handlePackageMessage performs the
            // fragment transaction, rather than being committed directly from this callback.
            packageHandler.sendMessage(message);

            // The analytics event is recorded only after a non-empty list has been sent on.
            Map<String, String> properties = new HashMap<String, String>();
            properties.put("Action", "Get Packages");
            AnalyticsEvent.addEvent("Roaming Package", properties);
        }
    }

    /**
     * call on getting all subscribe packages for selected country
     */
    public void getSubscribedRoamingPack() {
        // Unlike getRoamingPackInfo, this request uses the country ISO stored in preferences
        // rather than deriving it from the traveling number.
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("tnumber",
                AppSharedPreferences.getUserId(getActivity()));
            jsonObject.put("countryISO",
                AppSharedPreferences.getCountryISO(getActivity()));

            ProgressDialog progressBar = HTTPPostTask.createProgressBarDefault(getActivity());

            HTTPPostTask.executeTask(getActivity(),
                new SubscribedRoamingPack(),
                progressBar, jsonObject,
                APIConstants.API_ROAMING_GET_INCOMING_PACK);

        } catch (JSONException e) {
            Logger.logStackTrace(Log.WARN, TAG, e);
        }
    }

    public class SubscribedRoamingPack implements HTTPPostTask.HttpPostCallback {

        @Override
        public void onPostExecute(boolean errorOccurred, String httpResult) {
            Logger.logDebug(Log.WARN, TAG, "SubscribedIncomingPack result:" + httpResult);

            if (errorOccurred) {
                // showing dialog on error

                AppUtils.myDialog(getActivity(),
                    getString(R.string.title_connectivity_issue),
                    getString(R.string.connection_error_message));
                return;
            } else if (httpResult == null) { // server message
                AppUtils.myDialog(getActivity(),
                    getString(R.string.title_server_error),
                    getString(R.string.server_error));

                // On a null body the error dialog is shown and then the back stack is popped,
                // leaving this screen. A transport error, by contrast, keeps the user here.
                getActivity().getSupportFragmentManager().popBackStack();
                return;
            }

            ArrayList<RoamingPackageModel> packageModels = null;
            try {
                // A parse failure is logged and stops the flow without any dialog.
                packageModels = JSONReader.getUserPack(httpResult);
            } catch (JSONException e) {
                Logger.logStackTrace(Log.WARN, TAG, e);
                return;
            }

            // With no subscribed pack, the flow moves straight to fetching packages for purchase,
            // with no confirmation.
            if (packageModels == null || packageModels.size() == 0) {
                getRoamingPackInfo();
                return;
            }

            // Picks the subscribed pack of type 1 from the list. Its country ISO gives the country
            // name that is formatted into the already-bought message.
            RoamingPackageModel model =
                ChoosePackageFragment.getPackByType(packageModels, 1);

            String countryName = AppUtils.getCountryNameByIso(getActivity(),
                model.getCountryISO());
            String title = getString(R.string.confirmation);
            String message = String.format(getString(R.string.already_bought_roaming_pack),
                countryName);
            // Declared final so the two click listeners below can dismiss it. Yes re-runs
            // getRoamingPackInfo; No only closes the dialog.
            final DialogYesNo yesNoDialog = new DialogYesNo(
                getActivity(), title, message,
                getString(R.string.btn_yes),
                getString(R.string.btn_no));

            yesNoDialog.setYesClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        getRoamingPackInfo();
                        yesNoDialog.dismiss();
                    }
                });
            yesNoDialog.setNoClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        yesNoDialog.dismiss();
                    }
                });

            yesNoDialog.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host is cast to MainActivity to hide the drawer indicator. With any other host, or
        // if the call fails, the error is logged and creation continues.
        try {
            ((MainActivity) getActivity()).setDrawerIndicatorEnabled(false);
        } catch (Exception e) {
            Logger.logStackTrace(Log.WARN, TAG, e);
        }

        Bundle arguments = getArguments();
        if (arguments != null) {
            // Bundle.getBoolean returns false for a missing key, so the dialog opens only when the
            // caller set the flag to true.
            boolean requireUpdate = arguments.getBoolean(UPDATE_TRAVEL_COUNTRY_NO);
            if (requireUpdate) {
                updateTravelingNumber();
            }
        }

        // Both handlers get the hosting activity here; onResume, onPause and onDestroy below
        // complete their lifecycle.
        handler.onCreate(getActivity());
        packageHandler.onCreate(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
        @Nullable
        ViewGroup container,
        @Nullable
        Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_roaming_status, container, false);

        choosePackagesButton = (Button) view.findViewById(R.id.btn_choose_packages);

        // The button is hidden first when roaming is unavailable. The branch below only makes it
        // visible again when a number is set and roaming is available, so both conditions are
        // needed for it to show.
        if (!AppSharedPreferences.isRoamingAvailable(getActivity())) {

            choosePackagesButton.setVisibility(View.INVISIBLE);
        }
        choosePackagesButton.setOnClickListener(this);

        changeNumberButton = (Button) view.findViewById(R.id.change_travel_country_number);
        changeNumberButton.setOnClickListener(this);

        disableCallForwardingButton = (Button) view.findViewById(R.id.disable_call_forwarding);
        disableCallForwardingButton.setOnClickListener(this);

        travelingNumberText = (TextView) view.findViewById(R.id.travelingNumberText);
        roamingRateText = (TextView) view.findViewById(R.id.roamingRateForVisitingCountry);

        TextView userNumberView = (TextView) view.findViewById(R.id.userNumber);
        travelCountryNumberText = (TextView) view.findViewById(R.id.travelCountryNumber);

        // The user id is stored without the plus, which is added for display as with the traveling
        // number.
        String userNumber = "+" + AppSharedPreferences.getUserId(getActivity());
        userNumberView.setText(userNumber);

        //to know whether the traveling country number is set or not
        travelingCountryNumber = AppSharedPreferences.getTravelingCountryNumber(getActivity());
        // Two screen states follow. With a number set, the button reads "update" and the rate line
        // is shown. Without one, placeholder texts appear and the button reads "add".
        // onTravelingCountryNumberRemove repeats this second state.
        if (travelingCountryNumber != null) {
            if (AppSharedPreferences.isRoamingAvailable(getActivity())) {
                choosePackagesButton.setVisibility(View.VISIBLE);
            }

            travelingNumberText.setVisibility(View.VISIBLE);

            changeNumberButton.setText(R.string.updatetravelnumber);

            //To display traveling country number with + prefix
            String travelingNumberString = "+" + travelingCountryNumber;
            travelCountryNumberText.setText(travelingNumberString);

            // Show visiting country rate information
            String rates = AppUtils.getVisitingCountryRates(getActivity(), travelingCountryNumber);
            // The rate line is built as the label, a space, the rate value, then the per-minute
            // suffix. If no rate is found for the number, roamingRateText keeps its layout text.
            if (rates != null) {
                StringBuilder sb = new StringBuilder();
                sb.append(getString(R.string.txt_ajura_roam_rate));
                sb.append(" ");
                sb.append(rates);
                sb.append(getString(R.string.txt_usd_per_min));
                roamingRateText.setText(sb.toString());
            }
        } else {
            choosePackagesButton.setVisibility(View.INVISIBLE);
            travelingNumberText.setVisibility(View.INVISIBLE);
            travelCountryNumberText.setText(getString(R.string.ajura_app));
            roamingRateText.setText(getString(R.string.roaming_status_message));
            changeNumberButton.setText(R.string.addtravelnumber);
        }

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logDebug(Log.INFO, TAG, "onActivityResult");
        // Cancelled picks and other request codes are ignored. The picked number is read from the
        // "contact_number" extra and forwarded under the same key to
        // UpdateTravelingCountryFragment, which replaces this fragment on the back stack.
        if (requestCode == REQUEST_CODE_PICK_CONTACT && resultCode == Activity.RESULT_OK) {
            Logger.logDebug(Log.INFO, TAG, "show UpdateTravelingCountryFragment");
            String number = data.getStringExtra("contact_number");
            FragmentManager fragmentManager = this.getActivity().getSupportFragmentManager();

            //pass on the contact number to the new fragment
            Fragment fragment = new UpdateTravelingCountryFragment();
            Bundle bundle = new Bundle();
            bundle.putString("contact_number", number);
            fragment.setArguments(bundle);

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container, fragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; all three buttons register this fragment as their
        // listener in onCreateView.
        switch (v.getId()) {
            case R.id.change_travel_country_number:

                updateTravelingNumber();

                break;

            case R.id.disable_call_forwarding:

                // Call forwarding is turned off through UnsubscribeRoaming with the shared
                // handler, starting from deactivateRoamingAlert.
                new UnsubscribeRoaming(getActivity(), handler, true).deactivateRoamingAlert();
                break;

            case R.id.btn_choose_packages:
                // Package purchase starts by checking existing subscriptions, not by listing
                // packages.
                getSubscribedRoamingPack();
                break;

            default:
                break;
        }

    }

    public void updateTravelingNumber() {
        // Builds a bottom-anchored, full-width menu dialog. Its labels depend on whether a
        // traveling number is stored right now, which is read again from preferences rather than
        // from the field.
        final Dialog dialog = new Dialog(getActivity(), R.style.DialogSlideAnim);
        dialog.setContentView(R.layout.dialog_updatevisitingnumber);
        dialog.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        TextView listItem1 = (TextView) dialog.findViewById(R.id.listItem1);
        TextView listItem2 = (TextView) dialog.findViewById(R.id.listItem2);
        TextView listItem3 = (TextView) dialog.findViewById(R.id.listItem3);
        Button buttonNo = (Button) dialog.findViewById(R.id.buttonNo);

        String updatetravelcountry = AppSharedPreferences.getTravelingCountryNumber(getActivity());
        if (updatetravelcountry != null) {
            listItem1.setText(getString(R.string.updatemanually));
            listItem2.setText(getString(R.string.updatecontact));
            listItem3.setText(getString(R.string.removenumber));
        } else {
            listItem1.setText(getString(R.string.add_manually));
            listItem2.setText(getString(R.string.add_contact));
            // With no number there is nothing to remove, so the third option is taken out of the
            // layout entirely.
            listItem3.setVisibility(View.GONE);
        }

        // Not cancelable, so Back and outside taps do not close it. Only one of the options or the
        // No button dismisses it.
        dialog.setCancelable(false);

        listItem1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // show update traveling country fragment
                FragmentTransaction fragmentManager =
                    getActivity().getSupportFragmentManager().beginTransaction();
                // Manual entry opens UpdateTravelingCountryFragment with an empty bundle, without
                // the "contact_number" argument that the contact-pick path supplies.
                UpdateTravelingCountryFragment createListFragment =
                    new UpdateTravelingCountryFragment();

                Bundle bundle = new Bundle();
                createListFragment.setArguments(bundle);

                fragmentManager.replace(R.id.container, createListFragment,
                    "UpdateTravelingCountryFragment");
                fragmentManager.addToBackStack(null);
                fragmentManager.commit();

                dialog.dismiss();
            }
        });

        listItem2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().beginTransaction();

                // pick a contact; the result arrives in onActivityResult
                Intent intent = new Intent(getActivity(), PickContactActivity.class);
                // Started from the fragment rather than the activity, so the result reaches this
                // fragment's onActivityResult with REQUEST_CODE_PICK_CONTACT.
                startActivityForResult(intent, REQUEST_CODE_PICK_CONTACT);

                dialog.dismiss();
            }
        });

        listItem3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Map<String, String> properties = new HashMap<String, String>();
                properties.put("Action", "Remove Visiting Number");
                AnalyticsEvent.addEvent("Roaming", properties);

                // The request receives this fragment along with the activity, and
                // RemoveTravelingNumberHTTPRequest carries out the removal itself.
                RemoveTravelingNumberHTTPRequest removeTravelingNumber =
                    new RemoveTravelingNumberHTTPRequest(getActivity(),
                        RoamingStatusFragment.this);
                removeTravelingNumber.removeTravelingNumber();
                dialog.dismiss();
            }
        });

        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Puts the screen back into the no-number state built in onCreateView, then asks MainActivity
     * to refresh its navigation drawer. A host of another type only produces a log entry.
     */
    public void onTravelingCountryNumberRemove() {

        travelingNumberText.setVisibility(View.INVISIBLE);
        travelCountryNumberText.setText(getString(R.string.ajura_app));
        choosePackagesButton.setVisibility(View.INVISIBLE);
        changeNumberButton.setText(R.string.addtravelnumber);
        roamingRateText.setText(getString(R.string.roaming_status_message));

        try {
            ((MainActivity) getActivity()).notifyNavigationDrawer();

        } catch (Exception e) {
            Logger.logStackTrace(Log.WARN, TAG, e);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Resume, pause and destroy are passed on to both handlers in step with the fragment's own
        // lifecycle.
        handler.resume();
        packageHandler.resume();
    }

    @Override
    public void onPause() {
        super.onPause();

        handler.pause();
        packageHandler.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        handler.destroy();
        packageHandler.destroy();
    }

}
