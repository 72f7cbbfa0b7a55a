/*
 * Runs the waiting screen for device verification. When the view is created it registers two
 * broadcast receivers. If online, it starts a 120-second countdown and posts a verify request; if
 * offline, it sets a flag, and the connectivity receiver retries once the network returns. The
 * result comes either as a device-status broadcast or as the countdown finishing, and each path
 * sets verificationStatus and sends a message to a PauseHandler subclass, which swaps in the
 * success or failure screen. shouldStartService stays true until a result arrives; if the fragment
 * detaches before that, outside a configuration change, it starts ServiceFreeDID.
 */
package com.renvenor.app.roamingdevice;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.Utility.PauseHandler;
import com.renvenor.app.analyticsevents.AnalyticsEvent;
import com.renvenor.app.roaming.ServiceFreeDID;
import com.renvenor.app.webtask.APIConstants;
import com.renvenor.app.webtask.HTTPPostTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceVerificationFragment extends Fragment {

    /**
     * Broadcast action that DeviceVerificationListener waits for; the result travels in its
     * VERIFICATION_STATUS int extra.
     */
    public static final String ACTION_DEVICE_VERIFICATION = "com.renvenor.app.ACTION_DEVICE_VERIFICATION";

    // Constants
    public static final String VERIFICATION_STATUS = "device_status";
    /**
     * Argument and bundle key for the SIM number; GsmSimSetupFragment fills it under the same
     * literal "sim_number".
     */
    public static final String SIM_NUMBER = "sim_number";
    /**
     * Listened to so that a verification deferred for lack of network can be started again when
     * connectivity changes.
     */
    public static final String ACTION_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
    private Context context;

    private String TAG = "DeviceVerificationFragment";
    /**
     * Countdown length in seconds; verificationTimer multiplies it by 1000 for CountDownTimer.
     */
    private static long MAX_TIME_VERIFICATION = 120;
    TextView timerText;
    CountDownTimer countDownTimer = null;
    /**
     * Set on each tick and cleared in onFinish; stopTimer checks it before cancelling.
     */
    boolean isTimerRunning = false;
    private String deviceID = null;
    private String simNumber = null;
    ImageView progressIndicator = null;
    private DeviceVerificationListener deviceVerificationListener = new DeviceVerificationListener();
    private InternalNetworkChangeReceiver internalNetworkChangeReceiver = new InternalNetworkChangeReceiver();
    /**
     * Set when startDeviceVerification finds no internet; the connectivity receiver clears it and
     * retries once online.
     */
    boolean pendingNetworkRetry = false;
    Dialog dialog = null;
    /**
     * True from onCreate until a result is reached; onDetach starts ServiceFreeDID only while it
     * is still true.
     */
    boolean shouldStartService = false;

    // 1 = verification success, 2 = verification failed
    private int verificationStatus = 0;

    /**
     * Turns the stored verificationStatus into the next screen; the message itself carries no
     * data, so the status must be set before sendMessage.
     */
    private class VerificationHandler extends PauseHandler {
        @Override
        protected final void processMessage(FragmentActivity activity, Message message) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Fragment fragment = null;
            Bundle bundle = new Bundle();

            // Status 1 leads to call-forwarding setup and status 2 to the failure screen; both
            // receive deviceId.
            switch (verificationStatus) {
                case 1:
                    Logger.logDebug(5, TAG, "VERIFICATION_SUCCESS");
                    fragment = new DeviceCallForwardingFragment();
                    bundle.putString("deviceId", deviceID);
                    // The USSD string and SIM number are passed on only when the SIM differs
                    // (case-insensitively) from the user's own ID, e.g. simNumber "+15550100"
                    // gives ussd "*21*+15550100#".
                    if (simNumber != null && !simNumber.equalsIgnoreCase(AppSharedPreferences.getUserId(getActivity())))
                    {
                        bundle.putString("ussd","*21*"+simNumber+"#");
                        bundle.putString(SIM_NUMBER, simNumber);

                    }
                    break;
                case 2:
                    Logger.logDebug(5, TAG, "VERIFICATION_FAILED");
                    fragment = new DeviceVerificationFailedFragment();
                    bundle.putString("deviceId", deviceID);
                    if (simNumber != null && !simNumber.equalsIgnoreCase(AppSharedPreferences.getUserId(getActivity())))
                    {
                        bundle.putString("ussd","*21*"+simNumber+"#");
                        bundle.putString(SIM_NUMBER, simNumber);
                    }
                    break;
                default:
                    break;
            }
            fragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.container, fragment);
            // Two back-stack entries are popped; these pops are queued ahead of the commit below,
            // so Back from the new screen skips both removed entries.
            fragmentManager.popBackStack();
            fragmentManager.popBackStack();
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    public VerificationHandler verificationHandler = new VerificationHandler();

    /**
     * Clears shouldStartService first, so a later onDetach no longer starts ServiceFreeDID, then
     * records status 2 for the handler.
     */
    private void onVerificationFailed() {
        shouldStartService = false;
        verificationStatus = 2;
        verificationHandler.sendMessage(new Message());
    }

    /**
     * Same as the failure path but with status 1.
     */
    private void onVerificationSuccess() {
        shouldStartService = false;
        verificationStatus = 1;
        verificationHandler.sendMessage(new Message());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Empties the menu so no options items show while verification runs.
        menu.clear();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();

        // Stays true until a verification result clears it.
        shouldStartService = true;
        // Ties the handler to the hosting activity before any message can be sent.
        verificationHandler.onCreate(getActivity());
        try {
            ((MainActivity) context).setDrawerIndicatorEnabled(false);
        } catch (Exception e) {
            Logger.logStackTrace(5, TAG, e);
        }
        Bundle bundle = getArguments();
        // getArguments() must be non-null here; the deviceId argument is what gets verified.
        deviceID = bundle.getString("deviceId");
        Logger.logDebug(4, TAG, "deviceID:" + deviceID);
        try {
            simNumber = bundle.getString(SIM_NUMBER);
            Logger.logDebug(4, TAG, "simNumber:" + simNumber);
        } catch (Exception e) {
            Logger.logStackTrace(4, TAG, e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_setup_verification, container, false);

        // Views
        progressIndicator = (ImageView) view.findViewById(R.id.progressIndicator);
        timerText = (TextView) view.findViewById(R.id.text_View_timer);
        // Loads a digital-style font from assets for the countdown digits.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "digital.TTF");
        timerText.setTypeface(typeface);
        // Register receivers
        IntentFilter intentFilter = new IntentFilter(ACTION_DEVICE_VERIFICATION);
        // Registered on the activity, so it must be unregistered in onDetach.
        getActivity().registerReceiver(deviceVerificationListener, intentFilter);

        IntentFilter intentFilter1 = new IntentFilter(ACTION_CONNECTIVITY_CHANGE);
        getActivity().registerReceiver(internalNetworkChangeReceiver, intentFilter1);

        // Starts the request from onCreateView, so each view creation sends a new request.
        startDeviceVerification();
        return view;
    }

    @Override
    public void onDetach() {
        Logger.logDebug(4, TAG, "onDetach");
        if (dialog != null)
            if (dialog.isShowing())
                dialog.dismiss();
        stopTimer();
        // The listener unregisters itself when its broadcast arrives, so unregistering it again
        // here can throw; the exception is logged and ignored.
        try {
            getActivity().unregisterReceiver(deviceVerificationListener);
        } catch (Exception e) {
            Logger.logStackTrace(4, TAG, e);
        }
        try {
            getActivity().unregisterReceiver(internalNetworkChangeReceiver);
        } catch (Exception e) {
            Logger.logStackTrace(4, TAG, e);
        }

        // Skipped during a configuration change and after any verification result.
        if (shouldStartService && !getActivity().isChangingConfigurations()) {
            Logger.logDebug(4, TAG, " calling ServiceFreeDID");
            Intent i = new Intent(getActivity(), ServiceFreeDID.class);
            getActivity().startService(i);
        }
        super.onDetach();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Lifecycle calls are forwarded to the PauseHandler so that screen swaps follow the
        // fragment's pause state.
        verificationHandler.pause();

    }

    @Override
    public void onResume() {
        Logger.logDebug(5, TAG, "on Resume");
        super.onResume();
        verificationHandler.resume();

    }


    public void verificationTimer() {
        // Ticks once per second for 120 s; onFinish counts as a failed verification.
        countDownTimer = new CountDownTimer(MAX_TIME_VERIFICATION * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                isTimerRunning = true;
                // Whole seconds left, rounded down: 119500 ms shows "119".
                long second = millisUntilFinished / 1000;
                timerText.setText(second + "");
                showProgress(second);
                Logger.logDebug(4, TAG, "second: " + second);
            }

            @Override
            public void onFinish() {
                isTimerRunning = false;
                timerText.setText(0 + "");
                // Time ran out with no status broadcast, so the result is treated as failure.
                onVerificationFailed();
            }
        };

        countDownTimer.start();

    }


    private void startDeviceVerification() {
        // The countdown starts only when the request can be sent; otherwise nothing runs until the
        // connectivity receiver retries.
        if (AppUtils.isInternetAvailable(getActivity())) {
            verificationTimer();
            JSONObject jsonObject = new JSONObject();
            try {
                // Request body: the user's own ID as tnumber and the device being verified as
                // subscriberUserId.
                jsonObject.put("tnumber", AppSharedPreferences.getUserId(getActivity()));
                jsonObject.put("subscriberUserId", deviceID);
                HTTPPostTask.executeTask(getActivity(), new ResponseDeviceVerification(), null, jsonObject, APIConstants.API_VERIFY_DEVICE);
            } catch (JSONException e) {
                Logger.logStackTrace(5, TAG, e);
            }

        } else
            pendingNetworkRetry = true;
    }


    /**
     * Called from onDetach so the timer cannot fire onFinish after the fragment has gone.
     */
    private void stopTimer() {
        Logger.logDebug(4, TAG, "verificationTimer:" + countDownTimer);
        Logger.logDebug(4, TAG, "isVerificationTimerRunning:" + isTimerRunning);
        if (countDownTimer != null)
            if (isTimerRunning) {
                Logger.logDebug(4, TAG, "canceling timer");
                countDownTimer.cancel();
            }
    }


    /**
     * Cycles three pin images by second: 119 % 3 = 2 shows pin1, 118 shows pin2, 117 shows pin3,
     * then the cycle repeats.
     */
    private void showProgress(long second) {
        if (second % 3 == 2)
            progressIndicator.setImageResource(R.drawable.pin1);
        else if (second % 3 == 1)
            progressIndicator.setImageResource(R.drawable.pin2);
        else if (second % 3 == 0)
            progressIndicator.setImageResource(R.drawable.pin3);
    }


    class DeviceVerificationListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logDebug(5, TAG, "DeviceVerificationListener on Receive");

            // Unregisters itself on the first broadcast, so only one result is handled.
            getActivity().unregisterReceiver(deviceVerificationListener);

            // A missing extra defaults to 0, so any value other than 1 is treated as failure.
            int status = intent.getIntExtra(VERIFICATION_STATUS, 0);
            if (status == 1)
            {
                onVerificationSuccess();
                // Analytics
                Map<String,String> ACTIONPARAMS = new HashMap<>();
                ACTIONPARAMS.put("Action","Device Verification");
                ACTIONPARAMS.put("Type","Success");
                AnalyticsEvent.addEvent("Device Roaming", ACTIONPARAMS);
            }
            else
            {
                onVerificationFailed();
                // Analytics
                Map<String,String> ACTIONPARAMS = new HashMap<>();
                ACTIONPARAMS.put("Action","Device Verification");
                ACTIONPARAMS.put("Type","Failed");
                AnalyticsEvent.addEvent("Device Roaming", ACTIONPARAMS);
            }

        }
    }

    private class ResponseDeviceVerification implements HTTPPostTask.HttpPostCallback {
        @Override
        public void onPostExecute(boolean error, String result) {
            Logger.logDebug(5, TAG, "ResponseDeviceVerification:" + result);
            // Skips the dialogs when the fragment is no longer attached, because getString and
            // getActivity need a host.
            if (!isAdded()) return;
            if (error) {
                AppUtils.myDialog(getActivity(), getString(R.string.title_connectivity_issue), getString(R.string.connection_error_message));
            } else {
                if (result != null) {
                    // The server reply is only checked for the text "true" (case-insensitive); the
                    // verification result itself comes from the broadcast or the countdown, not
                    // from this reply.
                    if (!result.equalsIgnoreCase("true"))
                        AppUtils.myDialog(getActivity(), getString(R.string.title_server_error), getString(R.string.server_error));
                } else
                    AppUtils.myDialog(getActivity(), getString(R.string.title_server_error), getString(R.string.server_error));
            }
        }
    }


    // Handling of network tracking for PendingNetworkRetry:
    private class InternalNetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logDebug(5, TAG, "InternalNetworkChangeReceiver onReceive");
            try {
                if (AppUtils.isInternetAvailable(context)) {
                    Logger.logDebug(5, TAG, "online");
                    // Retries once, and only if an earlier attempt found no network; the flag is
                    // cleared before the retry, and the retry sets it again if the connection is
                    // still down.
                    if (pendingNetworkRetry) {
                        Logger.logInfo(5, TAG, "previous verification failed due to network error so reverifying");
                        pendingNetworkRetry = false;
                        startDeviceVerification();
                    }
                } else {
                    Logger.logDebug(5, TAG, "offline");
                }
            } catch (Exception e) {
                Logger.logError(5, TAG, e.getMessage());
            }
        }
    }
}
