/*
 * Runs roaming activation as a chain of asynchronous steps. A button click posts a setup-charge
 * request. Its SetupCharge callback stores setupCharge and status, then either asks for
 * confirmation in roamingCostAlert or goes straight to subscribeRoaming. The permission gate leads
 * to requestDID, either at once or later through onRequestPermissionsResult. setupCharge and
 * status are shared fields that one callback writes and later steps read, so requestDID relies on
 * the setup-charge reply having arrived first. The SubscribeRoaming callback saves the returned
 * numbers and posts a message to the RoamingHandler, which is paused and resumed alongside the
 * fragment's onPause and onResume.
 */
package com.renvenor.app.roaming;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.Utility.PauseHandler;
import com.renvenor.app.Utility.PermissionClass;
import com.renvenor.app.analyticsevents.AnalyticsEvent;
import com.renvenor.app.balanceupdate.UpdateBalanceHTTPRequest;
import com.renvenor.app.webtask.APIConstants;
import com.renvenor.app.webtask.HTTPPostTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for turning on roaming. Activating first fetches setupCharge (confirmed in a dialog unless
 * free on a repeat), checks READ_PHONE_STATE, then the stored balance against setupCharge, then
 * posts the subscription; a successful reply moves on to
 * CallForwardingFragment through the handler.
 */
public class RoamingFragment extends Fragment implements View.OnClickListener {
    private static final String TAG="RoamingFragment";

    private Context context;

    private Button btn_activateroaming;

    public static String myCountryCode;
    private static String subscriberphoneNumber;

    /**
     * Written by SetupCharge from the reply's setupcharge string. It stays 0 until that reply
     * arrives, so requestDID's balance check only means something after it.
     */
    private float setupCharge = 0;
    /**
     * Server-defined code from the same reply. roamingCostAlert picks its wording for 0, 1 or any
     * other value, and 2 with a zero charge skips the dialog.
     */
    private int status = 0;


    /**
     * Created along with the fragment. onCreate attaches it to the activity, and the lifecycle
     * callbacks pause and resume it.
     */
    private RoamingHandler handler=new RoamingHandler();

    /**
     * Filled from the subscribe reply, which also saves both values to shared preferences.
     */
    String didNumber = null;
    String ussdNumber = null;

    private void requestDID()
    {
        // Stays 0 if reading the stored balance throws, so any positive setupCharge then takes the
        // low-balance branch.
        float tmp_balance=0;
        try {
            tmp_balance = AppSharedPreferences.getBalance(context);
        } catch (Exception e) {
            Logger.logStackTrace(5, TAG, e);
        }
        // Example: a balance of 3.00 and a setupCharge of 5.00 gives a shortfall text of 2.00.
        // Equal values pass, and the subscription is posted.
        if (tmp_balance < setupCharge) {
            String message =
                    getString(R.string.txt_you_are_short_by)
                            + String.format(
                            "%.2f", setupCharge - tmp_balance)
                            + getString(R.string.txt_please_add_credit);
            AppUtils.dialogLowBalanceAlert(getActivity(),message,"Roaming");
        } else {
            try {

                JSONObject json = new JSONObject();
                json.put("tnumber", subscriberphoneNumber);
                json.put("serviceid", String.valueOf(1));

                // The progress dialog goes to HTTPPostTask together with the body and the
                // SubscribeRoaming callback that receives the reply.
                ProgressDialog pdia = HTTPPostTask.createProgressBarDefault(getActivity());
                HTTPPostTask.executeTask(getActivity(),new SubscribeRoaming(), pdia, json, APIConstants.API_SUBSCRIBE_ROAMING);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Recorded on both branches, whether or not the subscription request was sent.
        Map<String, String> eventValue = new HashMap<>();
        eventValue.put("Action", "Activate Roaming");
        AnalyticsEvent.addEvent("Roaming", eventValue);
    }

    private void subscribeRoaming() {

        // When requestPermission returns false, nothing happens here. requestDID can still run
        // later from onRequestPermissionsResult once READ_PHONE_STATE is granted.
        if ((new PermissionClass(RoamingFragment.this, Manifest.permission.READ_PHONE_STATE)).requestPermission())
        {
            requestDID();
        }

    }
     /**
      * Posts the same tnumber and serviceid body as requestDID, but to the setup-charge endpoint.
      * The reply goes to SetupCharge, which drives every later step.
      */
     public void getSetupCharge()
     {
         try {

             JSONObject json = new JSONObject();
             json.put("tnumber", subscriberphoneNumber);
             json.put("serviceid", String.valueOf(1));

             ProgressDialog pdia = HTTPPostTask.createProgressBarDefault(getActivity());
             HTTPPostTask.executeTask(getActivity(),new SetupCharge(), pdia, json, APIConstants.API_SETUP_CHARGE);

         } catch (JSONException e) {
             e.printStackTrace();
         }

     }
    public RoamingFragment newInstance(String text) {

        RoamingFragment myFragment = new RoamingFragment();

        Bundle args = new Bundle();
        // The text travels in the arguments bundle under the TEXT_FRAGMENT key.
        args.putString("TEXT_FRAGMENT", text);
        myFragment.setArguments(args);

        return myFragment;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_activateroaming:
                getSetupCharge();
                break;
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();
        // The stored user id is the number sent as tnumber in both requests.
        subscriberphoneNumber=AppSharedPreferences.getUserId(context);
        try {
            ((MainActivity) context).setDrawerIndicatorEnabled(false);
        } catch (Exception e) {
            Logger.logStackTrace(5, TAG, e);
        }

        handler.onCreate(getActivity());
    }
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.roaming, container, false);
        btn_activateroaming = (Button) rootView.findViewById(R.id.btn_activateroaming);
        btn_activateroaming.setOnClickListener(this);

        return rootView;
    }
    @Override
    public void onPause() {
        Logger.logDebug(5, TAG, "on pause");
        super.onPause();
        handler.pause();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted permission request delivers empty result arrays
        switch (grantResults.length > 0 ? grantResults[0] : -1) {
            case PackageManager.PERMISSION_GRANTED:
                // Only the first permission in the result is checked. A grant of READ_PHONE_STATE
                // resumes activation by calling requestDID.
                switch (permissions[0]) {
                    case Manifest.permission.READ_PHONE_STATE :
                        requestDID();
                        break;
                }
                break;
            default:
                break;
        }
    }
    @Override
    public void onResume() {
        Logger.logDebug(5, TAG, "on resume");
        super.onResume();
        handler.resume();
    }
    @Override
    public void onStart() {
        Logger.logDebug(5, TAG, "on start");
        super.onStart();
    }
    @Override
    public void onStop() {
        Logger.logDebug(5, TAG, "on stop");
        super.onStop();
    }
    public class SubscribeRoaming implements HTTPPostTask.HttpPostCallback
    {

        @Override
        public void onPostExecute(boolean b, String response) {
            Logger.logDebug(5, TAG, "result:" + response);

            // A true flag marks a connection failure, and only the false case goes on to parse the
            // reply.
            if (b) {
                AppUtils.myDialog(getActivity(), getString(R.string.title_connectivity_issue), getString(R.string.connection_error_message));
            }
            else if(response!=null && !response.equalsIgnoreCase("{}"))
            {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing "did" or "ussd" throws before either is saved; a server error is
                    // then shown and the steps below do not run.
                    didNumber = jsonObject.getString("did");
                    Logger.logDebug(5, TAG, "didNumber:" + didNumber);
                    ussdNumber = jsonObject.getString("ussd");
                    Logger.logDebug(5, TAG, "ussd:" + ussdNumber);
                    AppSharedPreferences.saveDIDNumber(getActivity(), didNumber);
                    AppSharedPreferences.saveUSSDNumber(getActivity(), ussdNumber);
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.myDialog(getActivity(), getString(R.string.title_server_error), getString(R.string.server_error));
                    return;
                }

                // Refreshes the balance after the charge, then notifies MainActivity's navigation
                // drawer.
                UpdateBalanceHTTPRequest updateBalanceHTTPRequest = new UpdateBalanceHTTPRequest(context);
                updateBalanceHTTPRequest.update();
                ((MainActivity) getActivity()).notifyNavigationDrawer();

                Map<String, String> eventValue = new HashMap<>();
                eventValue.put("Action", "Did Received");
                eventValue.put("Did Number",didNumber);
                AnalyticsEvent.addEvent("Roaming",eventValue);

                // The message carries no data; its arrival alone triggers the switch to the next
                // screen.
                handler.sendMessage(new Message());


                RoamingUtils.setAlarmToFreeDID(getActivity());

            }
            else
            {
                // Reached for a null reply or the literal {} in any letter case.
                AppUtils.myDialog(getActivity(), getString(R.string.title_server_error), getString(R.string.server_error));
            }

        }

    }
    class SetupCharge implements HTTPPostTask.HttpPostCallback
    {

        @Override
        public void onPostExecute(boolean b, String response) {
            Logger.logDebug(5, TAG, "result:" + response);


            if (b) {
                AppUtils.myDialog(getActivity(), getString(R.string.title_connectivity_issue), getString(R.string.connection_error_message));
            }
            else if(response!=null)
            {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The charge arrives as a JSON string and is parsed, so "5" becomes 5.0f.
                    // status is read as an int.
                    setupCharge = Float.parseFloat(jsonObject.getString("setupcharge"));
                    status = jsonObject.getInt("status");

                    Logger.logDebug(5, TAG, "setupCharge:" + setupCharge);
                    Logger.logDebug(5, TAG, "status:" + status);
                    // Only a repeat with no charge (status 2, charge 0) skips confirmation. Status
                    // 2 with a non-zero charge still shows the cost dialog.
                    if(status==2 && setupCharge==0)
                        subscribeRoaming();
                    else
                        roamingCostAlert(setupCharge,status);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else
            {
                AppUtils.myDialog(getActivity(), getString(R.string.title_server_error), getString(R.string.server_error));
            }
        }
    }

    /**
     * Builds a yes/no dialog anchored to the bottom of the screen. Continue runs subscribeRoaming
     * and Cancel only dismisses, so no subscription request is sent unless Continue is pressed.
     */
    public void roamingCostAlert(double setupCharge , int status) {

        final Dialog dialog = new Dialog(context, R.style.DialogSlideAnim);
        dialog.setContentView(R.layout.dialog_yes_no);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        TextView textTitle = (TextView) dialog.findViewById(R.id.textTitleContent);
        TextView textMessage = (TextView) dialog.findViewById(R.id.textMessageContent);

        Button btnYes = (Button) dialog.findViewById(R.id.buttonYes);
        Button btnNo = (Button) dialog.findViewById(R.id.buttonNo);
        // Default title, replaced only in the status 0 case.
        textTitle.setText(getString(R.string.roam_confirm));

        if(status==0)
        {
            textTitle.setText(getString(R.string.promo_offer));
            textMessage.setText(R.string.roamingcostalertstring1);
        }
        else if(status==1)
            textMessage.setText(R.string.roamingcostalertstring2);

        else
        {
            // The float charge is widened to double here, so a charge of 5 appears as 5.0 in the
            // text.
            String message = getString(R.string.roam_cost_msg_1) + setupCharge + " "
                    + getString(R.string.roam_cost_msg_2);
            textMessage.setText(message);
        }

        // The back key closes the dialog the same way Cancel does, without subscribing.
        dialog.setCancelable(true);
        btnNo.setText(getString(R.string.cancel));
        btnYes.setText(getString(R.string.txtcontinue));

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                subscribeRoaming();
                dialog.dismiss();
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }
    /**
     * Opens CallForwardingFragment in place of this screen when its message is handled.
     */
    private class RoamingHandler extends PauseHandler {

        @Override
        protected final void openCallForwarding(FragmentActivity activity, Message msg) {
            Fragment fragment = new CallForwardingFragment();
            FragmentManager fragmentManager;
            fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container, fragment);
            // Pops the top back-stack entry before recording the new one. When the stack already
            // holds an entry, this switch therefore leaves its depth unchanged.
            fragmentManager.popBackStack();
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

}
