/*
 * Runs call-forwarding setup for a device and then checks with the server that forwarding works.
 * When the arguments carry a USSD code, onCreateView passes it to RoamingUtils.callForward and
 * runs a 30-second progress countdown, after which verification starts; without a code,
 * verification starts at once. Verification posts the user and device ids to the API and runs a
 * 120-second countdown. The result arrives as an ACTION_CALL_FORWARDING_VERIFICATION broadcast, or
 * as a failure on timeout, and is stored in verificationStatus for VerificationHandler, which
 * swaps in the failed or status screen. A call-forwarding indicator listener and a connectivity
 * receiver can also start verification, while the flags prevent a duplicate start.
 */
package com.renvenor.app.roamingdevice;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.CellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.Utility.PauseHandler;
import com.renvenor.app.analyticsevents.AnalyticsEvent;
import com.renvenor.app.roaming.RoamingStatusFragment;
import com.renvenor.app.roaming.RoamingUtils;
import com.renvenor.app.roaming.UnsubscribeRoaming;
import com.renvenor.app.webtask.APIConstants;
import com.renvenor.app.webtask.HTTPPostTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceCallForwardingFragment extends Fragment {
    /**
     * Filter action for internalNetworkChangeReceiver, which retries verification that was blocked
     * while offline.
     */
    public static final String ACTION_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
    /**
     * Filter action for callForwardingVerificationListener. The intent is only a signal, and the
     * outcome is read from shared preferences.
     */
    public static final String ACTION_CALL_FORWARDING_VERIFICATION = "com.renvenor.app.ACTION_CALL_FORWARDING_VERIFICATION";
    /**
     * Length of the progress phase after the USSD code is sent and before verification starts on
     * its own.
     */
    private static final long MAX_TIME_CALL_FORWARDING = 30; //In seconds
    /**
     * After this many seconds without a result, verification counts as failed.
     */
    private static long MAX_TIME_VERIFICATION = 120; //In seconds
    CountDownTimer callForwardingCountdown = null, verificationCountdown = null;
    TextView verificationMessage, callForwardingActivation, timerText;
    ImageView progressIndicator;
    LinearLayout failedLayout;
    RelativeLayout callForwardingLayout, verifyCallForwardingLayout;
    String ussdCode = null;
    ImageView inProgressIndicator;
    LinearLayout inProgressLayout, simNumberLayout;
    TextView simNumberText;
    /**
     * Receives an empty message after verificationStatus is set. The handler reads the field
     * rather than the message.
     */
    public VerificationHandler verificationHandler = new VerificationHandler();
    CallForwardingListener callForwardingListener = null;
    private static final String TAG = "DeviceCallForwardingFragment";
    private int countCallForwardChangeListener = 0;
    private boolean isUnsubscribeRoamingCalled = false;
    /**
     * Reset on each verification start. After that, only the first broadcast is acted on.
     */
    private boolean isVerificationDone = false;
    private CallForwardingVerificationListener callForwardingVerificationListener = new CallForwardingVerificationListener();
    private InternalNetworkChangeReceiver internalNetworkChangeReceiver = new InternalNetworkChangeReceiver();
    private String deviceID = null;
    /**
     * Starts at 0 and is set to 1 or 2 just before a message goes to verificationHandler, whose
     * switch reads it.
     */
    private int verificationStatus = 0;
    private String simNumber = null;
    public static final String USSD = "ussd";
    public static final String SIM_NUMBER = "sim_number";
    Dialog backPressDialog = null;
    /**
     * The timers set these flags in their callbacks. Each timer method and onDetach check the
     * other timer's flag before cancelling it.
     */
    boolean isCallForwardingCountingDown = false, isVerificationCountingDown = true;
    /**
     * Set when verification could not start because there was no internet. The connectivity
     * receiver clears it and retries.
     */
    boolean verifyOnNetworkRestore = false;
    /**
     * Only ever set to true, in verifyPhoneCallForwarding. From then on showProgress animates the
     * verification indicator, and both the dial timer's onFinish and the indicator listener skip
     * starting verification again.
     */
    boolean isVerifying = false;
    /**
     * Only logs the POST result. The outcome comes from the broadcast handled by
     * CallForwardingVerificationListener or from the verification timeout.
     */
    HTTPPostTask.HttpPostCallback verificationCallback = new HTTPPostTask.HttpPostCallback() {
        @Override
        public void onPostExecute(boolean isSuccess, String data) {
            try {
                Logger.logDebug(5, TAG, "result:" + data);
                if (isSuccess) {
                    Logger.logError(5, TAG, "network error");
                } else {
                    if (data != null && data.equalsIgnoreCase("true")) {
                        Logger.logDebug(5, TAG, "Test call forwarding service called...");
                    }
                }
            } catch (Exception e) {
                Logger.logStackTrace(5, TAG, e);
            }
        }
    };

    private void localCallForwarding() {
        Logger.logDebug(5, TAG, "localCallForwarding");
        // The 30-second timer starts right after the code is sent. When it finishes, verification
        // starts unless the indicator listener has already started it.
        RoamingUtils.callForward(getActivity(), ussdCode);
        callForwardingTimer();
    }

    private void onVerificationFailed() {
        Logger.logDebug(5, TAG, "onVerificationFailed");
        // 2 = verification failed
        verificationStatus = 2;
        // The message is empty, so verificationStatus must be set before it is sent.
        Message msg = new Message();
        verificationHandler.sendMessage(msg);
    }

    private void onVerificationSuccess() {
        // 1 = verification succeeded
        verificationStatus = 1;
        Message msg = new Message();
        verificationHandler.sendMessage(msg);
    }

    /**
     * Cycles through three images by the remaining seconds mod 3, so the image changes each tick.
     * For example, 29 gives 2 and pin1, 28 gives pin2, and 27 gives pin3. The dial phase uses
     * progressIndicator; once isVerifying is set, inProgressIndicator is used.
     */
    private void showProgress(long timeRemaining) {

        if (!isVerifying) {
            if ((timeRemaining % 3) == 2) {
                progressIndicator.setImageResource(R.drawable.pin1);
            } else if (timeRemaining % 3 == 1) {
                progressIndicator.setImageResource(R.drawable.pin2);
            } else if (timeRemaining % 3 == 0) {
                progressIndicator.setImageResource(R.drawable.pin3);
            }
        } else {
            if ((timeRemaining % 3) == 2) {
                inProgressIndicator.setImageResource(R.drawable.pin1);
            } else if (timeRemaining % 3 == 1) {
                inProgressIndicator.setImageResource(R.drawable.pin2);
            } else if (timeRemaining % 3 == 0) {
                inProgressIndicator.setImageResource(R.drawable.pin3);
            }
        }
    }

    private void verifyPhoneCallForwarding() {
        // Cleared here so the broadcast for this attempt is accepted.
        isVerificationDone = false;
        isVerifying = true;
        // Switches from the dial progress layout to the verification layout.
        callForwardingLayout.setVisibility(View.GONE);
        verifyCallForwardingLayout.setVisibility(View.VISIBLE);
        Logger.logInfo(5, TAG, "calling testPhoneCallForwarding");
        if (AppUtils.isInternetAvailable(getActivity())) {
            // The timer starts before the request. If no broadcast arrives, onFinish reports
            // failure after 120 seconds.
            verificationTimer();
            try {
                JSONObject json = new JSONObject();
                // The request carries the user id from shared preferences as "tnumber" and the
                // device id as "subscriberUserId".
                json.put("tnumber", AppSharedPreferences.getUserId(getActivity()));
                json.put("subscriberUserId", deviceID);
                HTTPPostTask.executeTask(getActivity(), verificationCallback, null, json, APIConstants.API_VERIFY_CALL_FORWARDING);
            } catch (JSONException e) {
                Logger.logStackTrace(4, TAG, e);
            }
        } else {
            Logger.logDebug(5, TAG, "Internet not available");
            AppUtils.myDialog(getActivity(), getString(R.string.title_connectivity_issue), getString(R.string.internet_not_available));
            // No timer is started while offline. The attempt waits until the connectivity receiver
            // sees internet and calls this method again.
            verifyOnNetworkRestore = true;
        }
    }

    /*Timer for showing progress of call forwarding before verifying it from server*/
    public void callForwardingTimer() {
        // Stops a running verification countdown so only one timer drives showProgress at a time.
        if ((verificationCountdown != null) &&(isVerificationCountingDown)) {
            verificationCountdown.cancel();
            verificationCountdown = null;
        }
        callForwardingCountdown = new CountDownTimer(MAX_TIME_CALL_FORWARDING * 1000, 1000) {

            public void onTick(long millisUntilFinished) {
                isCallForwardingCountingDown = true;
                // Converts milliseconds to whole seconds. For example, 29500 ms gives 29.
                long sec = millisUntilFinished / 1000;
                Logger.logDebug(5, TAG, "Call Forwarding time-00:" + sec);
                showProgress(sec);
            }

            public void onFinish() {
                Logger.logDebug(5, TAG, "callForwardingTimer finish");
                isCallForwardingCountingDown = false;
                // If the indicator listener already started verification, the timer just ends.
                if (!isVerifying)
                    verifyPhoneCallForwarding();
            }

        };


        callForwardingCountdown.start();
    }

    class CallForwardingVerificationListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logDebug(5, TAG, "CallForwardingVerificationListener on Receive");
            // A repeat broadcast is ignored. The receiver is unregistered here, so the later
            // unregister in onDetach throws IllegalArgumentException, which is caught there.
            if (!isVerificationDone) {
                isVerificationDone = true;
                getActivity().unregisterReceiver(callForwardingVerificationListener);
                // The broadcast carries no result. Success or failure is read from
                // AppSharedPreferences.
                if (AppSharedPreferences.getTestForwardingStatus(getActivity())) {
                    onVerificationSuccess();
                    //Adding Ananytics event
                    Map<String, String> eventParams = new HashMap<String, String>();
                    eventParams.put("Action", "Call forwarding");
                    eventParams.put("Status", "Success");
                    AnalyticsEvent.addEvent("Device Roaming", eventParams);
                } else {
                    onVerificationFailed();
                    //Adding Ananytics event
                    Map<String, String> eventParams = new HashMap<String, String>();
                    eventParams.put("Action", "Call forwarding");
                    eventParams.put("Status", "Failed");
                    AnalyticsEvent.addEvent("Device Roaming", eventParams);
                }
            }

        }

    }

    private class InternalNetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logDebug(5, TAG, "InternalNetworkChangeReceiver onReceive");
            try {
                if (AppUtils.isInternetAvailable(context)) {
                    Logger.logDebug(5, TAG, "online");
                    // Retries only an attempt that was blocked by being offline. The flag is
                    // cleared first, so a later connectivity broadcast does not start verification
                    // a second time.
                    if (verifyOnNetworkRestore) {
                        Logger.logInfo(5, TAG, "previous verification failed due to network error so reverifying");
                        verifyOnNetworkRestore = false;
                        verifyPhoneCallForwarding();
                    }
                } else {
                    Logger.logDebug(5, TAG, "offline");
                }
            } catch (Exception e) {
                Logger.logError(5, TAG, e.getMessage());
            }
        }
    }

    class CallForwardingListener extends PhoneStateListener {

        //Starts server verification when the call forwarding indicator turns on
        @Override
        public void onCallForwardingIndicatorChanged(boolean cfi) {
            Logger.logDebug(5, TAG, "onCallForwardingIndicatorChanged  CFI =" + cfi);
            // Verification starts only on the indicator turning on, and only after the first
            // callback, and only if verification is not already running.
            if (cfi && countCallForwardChangeListener > 0 && !isVerifying) {
                Logger.logDebug(5, TAG, "called from here");

                verifyPhoneCallForwarding();
            }

            //Count every indicator callback; the first one is ignored
            countCallForwardChangeListener++;

            super.onCallForwardingIndicatorChanged(cfi);
        }

        @Override
        public void onCellInfoChanged(List<CellInfo> cellInfo) {
            super.onCellInfoChanged(cellInfo);
            Logger.logDebug(5, TAG, "onCellInfoChanged =");
        }
    }

    /**
     * The switch in handleMessage picks the next screen from verificationStatus. Status 2 gets the
     * failed screen with deviceId, so its retry can start over for the same device; status 1 gets
     * RoamingStatusFragment with an empty bundle.
     */
    private class VerificationHandler extends PauseHandler {
        @Override
        final protected void handleMessage(final FragmentActivity activity, Message msg) {
            Bundle bundle = new Bundle();
            Fragment fragment = null;
            switch (verificationStatus) {
                case 2:
                    Logger.logDebug(5, TAG, "VerificationHandler------VERIFICATION_FAILED");
                    fragment = new DeviceCallForwardingFailedFragment();
                    bundle.putString("deviceId", deviceID);
                    break;
                case 1:
                    Logger.logDebug(5, TAG, "VERIFICATION_SUCCESS");
                    fragment = new RoamingStatusFragment();
                    break;
            }
            fragment.setArguments(bundle);
            //Replace this screen with the result screen
            FragmentManager manager = activity.getSupportFragmentManager();
            FragmentTransaction transitionManager = manager.beginTransaction();
            transitionManager.replace(R.id.container, fragment);
            // Pop-then-add makes the result screen take this screen's back-stack entry instead of
            // adding one above it.
            manager.popBackStack();
            transitionManager.addToBackStack(null);
            transitionManager.commit();
            ((MainActivity) activity).setFragment(fragment);
        }
    }

    /**
     * Shows a yes/no dialog anchored at the bottom of the screen. "Yes" unsubscribes roaming
     * behind a progress dialog and pops this screen; "No" only closes the dialog.
     */
    public void onBackPress() {

        try {
            backPressDialog = new Dialog(getActivity(), R.style.DialogSlideAnim);
            backPressDialog.setContentView(R.layout.dialog_yes_no);
            backPressDialog.getWindow().setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT
            );
            backPressDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            backPressDialog.getWindow().setGravity(Gravity.BOTTOM);
            backPressDialog.show();
            TextView tvTitle = (TextView) backPressDialog.findViewById(R.id.textTitleContent);
            TextView tvMessage = (TextView) backPressDialog.findViewById(R.id.textMessageContent);
            final Button yesBtn = (Button) backPressDialog.findViewById(R.id.buttonYes);
            final Button noBtn = (Button) backPressDialog.findViewById(R.id.buttonNo);
            tvTitle.setText(getString(R.string.confirmation));
            tvMessage.setText(getString(R.string.on_back_warning_message));
            // The dialog cannot be cancelled with back or an outside touch, so one of the two
            // buttons must be pressed.
            backPressDialog.setCancelable(false);

            yesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProgressDialog p = HTTPPostTask.createProgressBarDefault(getActivity());
                    String msg = getString(R.string.please_wait);
                    p.setMessage(msg);
                    isUnsubscribeRoamingCalled = true;
                    UnsubscribeRoaming unsubscribeRoaming = new UnsubscribeRoaming(getActivity(), null);
                    unsubscribeRoaming.unsubscribe(p, true);
                    // Popping the back stack detaches this fragment. onDetach then cancels the
                    // timers, dismisses this dialog if it is still showing, and unregisters the
                    // listeners.
                    getActivity().getSupportFragmentManager().popBackStack();
                    backPressDialog.dismiss();

                }
            });
            noBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    backPressDialog.dismiss();
                }
            });
        } catch (Exception e) {
            Logger.logStackTrace(5, TAG, e);
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger.logDebug(5, TAG, "onAttach");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ((MainActivity) getActivity()).
                    setDrawerIndicatorEnabled(false);
            ((MainActivity) getActivity()).setFragment(this);
        } catch (Exception e) {
            Logger.logStackTrace(5, TAG, e);
        }
        // Binds the handler to the activity before any verification message can be sent.
        verificationHandler.onCreate(getActivity());
        Bundle extras = null;
        extras = this.getArguments();
        // Arguments are optional. Without a USSD code, onCreateView skips the dial step and
        // verifies at once.
        if (extras != null) {
            deviceID = extras.getString("deviceId");
            try {
                ussdCode = extras.getString(USSD);
            } catch (Exception e) {
                Logger.logStackTrace(4, TAG, e);
            }
            try {
                simNumber = extras.getString(SIM_NUMBER);
            } catch (Exception e) {
                Logger.logStackTrace(4, TAG, e);
            }
            Logger.logDebug(4, TAG, "deviceID:" + deviceID);
            Logger.logDebug(4, TAG, "ussd:" + ussdCode);
            Logger.logDebug(4, TAG, "Sim Number:" + simNumber);

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_call_forwarding, container, false);
        callForwardingLayout = (RelativeLayout) view.findViewById(R.id.layout_call_forwarding);
        verifyCallForwardingLayout = (RelativeLayout) view.findViewById(R.id.layout_verify_call_forwarding);
        verificationMessage = (TextView) view.findViewById(R.id.text_verification_msg);
        callForwardingActivation = (TextView) view.findViewById(R.id.call_forwarding_activation);
        failedLayout = (LinearLayout) view.findViewById(R.id.layout_failed);
        progressIndicator = (ImageView) view.findViewById(R.id.progressIndicator);
        callForwardingListener = new CallForwardingListener();
        inProgressLayout = (LinearLayout) view.findViewById(R.id.layout_in_progress);
        inProgressIndicator = (ImageView) view.findViewById(R.id.progressIndicator1);
        timerText = (TextView) view.findViewById(R.id.text_View_timer);
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "digital.TTF");
        timerText.setTypeface(font);
        simNumberLayout = (LinearLayout) view.findViewById(R.id.layoutSimNumber);
        // The SIM number row is shown only when a number was passed in the arguments.
        if (simNumber != null) {
            simNumberLayout.setVisibility(View.VISIBLE);
            simNumberText = (TextView) view.findViewById(R.id.simNumber);
            simNumberText.setText(simNumber);
        } else {
            simNumberLayout.setVisibility(View.GONE);
        }
        timerText = (TextView) view.findViewById(R.id.text_View_timer);
        try {
            TelephonyManager telephonyManager =
                    ((TelephonyManager) getActivity().
                            getSystemService(getActivity().TELEPHONY_SERVICE));
            // The listener is registered here and removed with LISTEN_NONE in onDetach. A failure
            // to get or use TelephonyManager is only logged, and verification then depends on the
            // timers and the broadcast.
            telephonyManager.listen(callForwardingListener,
                    PhoneStateListener.LISTEN_CALL_FORWARDING_INDICATOR);
        } catch (Exception e) {
            Logger.logStackTrace(5, TAG, e);
        }

        // Both receivers are registered each time the view is created. onDetach unregisters them.
        IntentFilter callVerificationFilter = new IntentFilter(ACTION_CALL_FORWARDING_VERIFICATION);
        getActivity().registerReceiver(callForwardingVerificationListener, callVerificationFilter);
        IntentFilter networkChangeFilter = new IntentFilter(ACTION_CONNECTIVITY_CHANGE);
        getActivity().registerReceiver(internalNetworkChangeReceiver, networkChangeFilter);
        // If there is a USSD code, it is sent and the 30-second wait follows. Otherwise the server
        // check starts right away.
        if (ussdCode != null) {
            localCallForwarding();
        } else {
            verifyPhoneCallForwarding();
        }

        return view;
    }

    @Override
    public void onDetach() {
        Logger.logDebug(5, TAG, "on Detach");
        super.onDetach();
        // Only a timer that is still counting is cancelled.
        if ((callForwardingCountdown != null) && isCallForwardingCountingDown) {
            callForwardingCountdown.cancel();
        }
        if ((verificationCountdown != null) && isVerificationCountingDown) {
            verificationCountdown.cancel();
        }
        if (backPressDialog != null && backPressDialog.isShowing()) {
            backPressDialog.dismiss();
        }
        if (callForwardingListener != null) {
            TelephonyManager telephonyManager = ((TelephonyManager) getActivity().getSystemService(getActivity().TELEPHONY_SERVICE));
            telephonyManager.listen(callForwardingListener, PhoneStateListener.LISTEN_NONE);
        }
        try {
            // Wrapped in try/catch because this receiver unregisters itself after its first
            // broadcast.
            getActivity().unregisterReceiver(callForwardingVerificationListener);
        } catch (Exception e) {
            Logger.logStackTrace(5, TAG, e);
        }
        try {
            getActivity().unregisterReceiver(internalNetworkChangeReceiver);
        } catch (Exception e) {
            Logger.logStackTrace(5, TAG, e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with resume() in onResume, so the handler follows the fragment's resumed state.
        verificationHandler.pause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public void onResume() {
        Logger.logDebug(5, TAG, "on Resume");
        super.onResume();
        verificationHandler.resume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /*Timer for verification*/
    public void verificationTimer() {
        // Cancelling the dial countdown stops its onFinish from starting another verification and
        // stops it from animating over this timer.
        if ((callForwardingCountdown != null)&&(isCallForwardingCountingDown)) {
            callForwardingCountdown.cancel();
            callForwardingCountdown = null;
        }

        verificationCountdown = new CountDownTimer(MAX_TIME_VERIFICATION * 1000, 1000) {

            public void onTick(long millisUntilFinished) {
                isVerificationCountingDown = true;
                long timeRemaining = millisUntilFinished / 1000;

                // Shows whole seconds left. For example, 119500 ms shows as 119.
                timerText.setText(timeRemaining + "");
                showProgress(timeRemaining);
            }

            public void onFinish() {
                isVerificationCountingDown = false;
                timerText.setText("0");
                // Reaching the end without a broadcast counts as failure, and the failed screen is
                // shown.
                onVerificationFailed();
            }

        };
        verificationCountdown.start();
    }
}
