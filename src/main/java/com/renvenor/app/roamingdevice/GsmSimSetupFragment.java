/*
 * Lets the user choose which SIM the roaming device uses: their own number, or another number
 * typed after the country dialing prefix. It then posts a roaming subscription with service id 3
 * and, if the status is "success", moves to DeviceVerificationFragment. The proceed button stays
 * disabled until a radio button is checked; the click handler checks the length of the other
 * number, sends the request and logs an analytics event. The response callback saves the device ID
 * and packs deviceId (plus sim_number for another SIM) into a Message. The static PauseHandler
 * subclass then swaps the fragment using the activity it is handed.
 */
package com.renvenor.app.roamingdevice;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.Utility.PauseHandler;
import com.renvenor.app.analyticsevents.AnalyticsEvent;
import com.renvenor.app.webtask.APIConstants;
import com.renvenor.app.webtask.HTTPPostTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GsmSimSetupFragment extends Fragment implements View.OnClickListener {

    /**
     * Static so that the static nested handler can log with it through getLogTag.
     */
    private static String TAG = "GsmSimSetupFragment";

    private Context context;
    private String subscriberNumber = null;
    private String deviceSimNumber = null;
    private String deviceID = null;
    /**
     * Holds "+" plus the dialing code for the saved country ISO; it prefixes any other number the
     * user types.
     */
    private String countryISO = null;

    private RadioGroup radioGroup;
    private Button proceed, cancel;

    private RadioButton radio_useMySIM, radio_useAnotherSIM;
    private TextView myNumber, countryCode;
    private EditText anotherNumber;

    private GSMSimSetupHandler handler = new GSMSimSetupHandler();


    static String getLogTag() {
        return TAG;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_proceed:
                // -1 means no radio button is checked; proceed is disabled until one is, so this
                // is a second guard.
                int id = radioGroup.getCheckedRadioButtonId();
                if (id != -1) {
                    // The other number needs at least 8 typed characters before the prefix is
                    // added, e.g. 7 digits gets a validation dialog; the own-SIM choice is not
                    // checked.
                    if (radio_useAnotherSIM.isChecked() && anotherNumber.getText().length() < 8)
                        AppUtils.myDialog(getActivity(), getActivity().getString(R.string.title_validation_error), getActivity().getString(R.string.alert_enter_valid_number));
                    else {
                        // request DID
                        subscribeDeviceRoaming();
                        // Analytics
                        Map<String,String> ACTIONPARAMS = new HashMap<>();
                        ACTIONPARAMS.put("Action","Request DID");
                        ACTIONPARAMS.put("Type",(radio_useMySIM.isChecked())?"My SIM":"Another SIM");
                        AnalyticsEvent.addEvent("Device Roaming", ACTIONPARAMS);
                    }
                }
                break;
            case R.id.btn_cancel:
                // Cancel pops the back stack without sending a request.
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // Ties the handler to the hosting activity before the response callback can send it a
        // message.
        handler.onCreate(getActivity());
        try {
            ((MainActivity) context).setDrawerIndicatorEnabled(false);
        } catch (Exception e) {
            Logger.logStackTrace(5, TAG, e);
        }
        // getArguments() must supply deviceId; it is saved and forwarded after a successful
        // subscription.
        deviceID = getArguments().getString("deviceId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gsm_sim_setup, container, false);

        // Views
        radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
        radio_useMySIM = (RadioButton) view.findViewById(R.id.radio_useMySIM);
        radio_useAnotherSIM = (RadioButton) view.findViewById(R.id.radio_useAnotherSIM);

        myNumber = (TextView) view.findViewById(R.id.myNumber);
        countryCode = (TextView) view.findViewById(R.id.text_country_code);
        anotherNumber = (EditText) view.findViewById(R.id.text_another_number);

        proceed = (Button) view.findViewById(R.id.btn_proceed);
        cancel = (Button) view.findViewById(R.id.btn_cancel);

        // Click Listeners
        proceed.setOnClickListener(this);
        cancel.setOnClickListener(this);

        // Display-only form of the user's number with a leading "+"; the request sends the stored
        // ID without it.
        subscriberNumber = "+"+AppSharedPreferences.getUserId(context);
        countryISO = "+"+AppUtils.getCountryCodeByIso(context, AppSharedPreferences.getCountryISO(context));

        myNumber.setText(subscriberNumber);
        countryCode.setText(countryISO);
        // Starts with no choice made: the other-number field is off and proceed is locked.
        anotherNumber.setEnabled(false);
        proceed.setEnabled(false);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                if (checkedId == R.id.radio_useMySIM) {
                    anotherNumber.setEnabled(false);
                    anotherNumber.setCursorVisible(false);
                    // Switching back to the own SIM clears any typed number so it cannot be sent
                    // later.
                    anotherNumber.getText().clear();
                    deviceSimNumber = null;
                    AppUtils.hideSoftKeyPad(getActivity());
                }
                if (checkedId == R.id.radio_useAnotherSIM) {
                    anotherNumber.setEnabled(true);
                    anotherNumber.setCursorVisible(true);
                    anotherNumber.requestFocus();
                    // Captures the field at the moment of switching, which is usually still empty;
                    // the request reads the field again when it is sent.
                    deviceSimNumber = countryISO+anotherNumber.getText().toString().trim();
                    AppUtils.showSoftKayPad(getActivity());
                }
                // Any radio choice unlocks proceed.
                proceed.setEnabled(true);
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the handler when the fragment is destroyed, after which it cannot swap screens.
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


    public void subscribeDeviceRoaming() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tnumber", AppSharedPreferences.getUserId(context));
            // Service id is sent as the string "3".
            jsonObject.put("serviceid", String.valueOf(3));
            // Another SIM is sent as prefix plus the trimmed input, e.g. "+44" and " 7700900123 "
            // give "+447700900123"; the own SIM is sent as the stored user ID.
            if (radio_useAnotherSIM.isChecked())
                jsonObject.put("gsmDeviceSim", countryISO+anotherNumber.getText().toString().trim());
            else // use my sim
                jsonObject.put("gsmDeviceSim", AppSharedPreferences.getUserId(context));
        } catch (JSONException e) {
            Logger.logStackTrace(5, TAG, e);
        }
        ProgressDialog progressDialog = HTTPPostTask.createProgressBarDefault(getActivity());
        // Runs the request with a default progress dialog; SubscribeDeviceRoaming receives the
        // result.
        HTTPPostTask.executeTask(getActivity(), new SubscribeDeviceRoaming(), progressDialog, jsonObject, APIConstants.API_SUBSCRIBE_ROAMING);
    }




    public class SubscribeDeviceRoaming implements HTTPPostTask.HttpPostCallback {
        @Override
        public void onPostExecute(boolean error, String result) {
            Logger.logDebug(5, getLogTag(), "result:" + result);
            if (error)
                AppUtils.myDialog(context, getString(R.string.title_connectivity_issue), getString(R.string.connection_error_message));
            else {
                if (result != null) {
                    try {

                        JSONObject resultJson = new JSONObject(result);
                        String status = resultJson.getString("status");
                        // Only a "status" of "success" (case-insensitive) moves on; a missing
                        // status key throws JSONException and, like any other status, shows the
                        // server error dialog.
                        if (status.equalsIgnoreCase("success")) {
                            // Stores the device ID through saveDIDNumber before the screen
                            // changes.
                            AppSharedPreferences.saveDIDNumber(getActivity(), deviceID);
                            Bundle bundle = new Bundle();
                            bundle.putString("deviceId", deviceID);
                            // sim_number is added only for another SIM; DeviceVerificationFragment
                            // then leaves it null for the own-SIM choice.
                            if (radio_useAnotherSIM.isChecked())
                                bundle.putString("sim_number", countryISO+anotherNumber.getText().toString().trim());
                            Message hMessage = new Message();
                            hMessage.setData(bundle);
                            // The handler performs the swap, so the fragment change happens
                            // through the PauseHandler rather than directly in this callback.
                            handler.sendMessage(hMessage);

                            // Analytics
                            Map<String,String> ACTIONPARAMS = new HashMap<>();
                            ACTIONPARAMS.put("Action","Did Received");
                            ACTIONPARAMS.put("Did Number",deviceID);
                            AnalyticsEvent.addEvent("Device Roaming", ACTIONPARAMS);
                        } else
                            AppUtils.myDialog(getActivity(), getString(R.string.title_server_error), getString(R.string.server_error));
                    } catch (JSONException e) {
                        Logger.logStackTrace(5, getLogTag(), e);
                        AppUtils.myDialog(getActivity(), getString(R.string.title_server_error), getString(R.string.server_error));
                    }
                } else
                    AppUtils.myDialog(getActivity(), getString(R.string.title_server_error), getString(R.string.server_error));
            }
        }
    }


    /**
     * Static, so it reaches the fragment manager only through the activity passed to
     * processMessage and holds no fragment reference.
     */
    static class GSMSimSetupHandler extends PauseHandler {
        @Override
        protected void processMessage(FragmentActivity activity, Message msg) {
            Logger.logDebug(5, getLogTag(), "processMessage");
            Bundle bundle = msg.getData();

            Fragment fragment = new DeviceVerificationFragment();
            fragment.setArguments(bundle);
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The pop is queued ahead of the commit, so the latest back-stack entry is removed
            // before the verification screen is added.
            fragmentManager.popBackStack();
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.replace(R.id.container, fragment);
            fragmentTransaction.commit();
        }
    }
}
