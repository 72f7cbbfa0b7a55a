/*
 * Runs the roaming call-forwarding setup screen. It dials the stored USSD code and waits 30
 * seconds with an animated indicator. It then shows a verification view with a 120-second
 * countdown and asks the server to test the forwarding. The result can come from the verification
 * broadcast, the server's UNSUBSCRIBE reply, the countdown running out, or a stored
 * test-forwarding flag seen on resume; each route sets verificationStatus and posts to
 * VerificationHandler, which swaps in the next screen. Starting either timer cancels the other
 * when its ticking flag is set, and the listener and receivers registered in onCreateView are
 * released in onDetach.
 */
package com.renvenor.app.roaming;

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
import com.renvenor.app.webtask.APIConstants;
import com.renvenor.app.webtask.HTTPPostTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CallForwardingFragment extends Fragment {
    private static final String TAG = "CallForwardingFragment";
    public static final String ACTION_CALL_FORWARDING_VERIFICATION = "com.renvenor.app.ACTION_CALL_FORWARDING_VERIFICATION";
    public static final String ACTION_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
    /**
     * Seconds; callForwardingTimer multiplies by 1000, so the countdown runs 30000 ms with 1000 ms
     * ticks.
     */
    private static final long MAX_TIME_CALL_FORWARDING = 30;
    /**
     * Seconds for the verification countdown, so 120 gives 120000 ms with a tick each second.
     */
    private static long MAX_TIME_VERIFICATION = 120;
    CountDownTimer callForwardingCountdown = null;
    TextView verificationMsg;
    String ussdNumber = null;
    CallForwardingListener phoneStateListener = null;

    LinearLayout failedLayout;

    LinearLayout inProgressLayout;
    ImageView progressIndicator;
    ImageView verifyProgressIndicator;
    TextView activationText;

    TextView timerText;
    RelativeLayout callForwardingLayout;
    RelativeLayout verifyLayout;

    /**
     * Counts every CallForwardingListener callback; while it is 0, the first callback has not yet
     * arrived and is ignored.
     */
    private int countCallForwardChangeListener = 0;
    private CallForwardingVerificationListener callForwardingVerificationListener = new CallForwardingVerificationListener();
    private InternalNetworkChangeReceiver internalNetworkChangeReceiver = new InternalNetworkChangeReceiver();
    public VerificationHandler verificationHandler = new VerificationHandler();
    /**
     * Set once the verification view is shown. It picks which indicator showProgress animates and
     * stops the forwarding timer or the phone-state listener from starting verification a second
     * time.
     */
    boolean verifying = false;
    CountDownTimer verificationCountdown = null;
    /**
     * Set when verification could not start for lack of internet, so InternalNetworkChangeReceiver
     * retries once the connection returns.
     */
    boolean networkErrorPending = false;
    private String did = null;
    /**
     * Read by VerificationHandler only when its message is handled, so every sender assigns it
     * before calling sendMessage.
     */
    private int verificationStatus = 0;
    /**
     * Loaded from preferences in onCreate and saved after each increment, so failures add up
     * across visits; a non-zero value on entry skips dialing and goes straight to verification.
     */
    private int failedCount = 0;
    Dialog dialog = null;
    /**
     * Ensures only the first of the broadcast and the onResume check acts on a result;
     * verifyPhoneCallForwarding resets it for each new round.
     */
    private boolean isVerificationDone = false;
    /**
     * True from the first tick until onFinish; decides whether the timer still needs cancelling.
     */
    boolean callForwardingTicking = false;
    boolean verificationTicking = true;

    /**
     * Dials the forwarding code and starts the 30-second timer, whose finish moves on to
     * verification unless it has already started.
     */
    private void localCallForwarding() {
        Logger.logDebug(5, TAG, "localCallForwarding");
        RoamingUtils.callForward(getActivity(), ussdNumber);
        callForwardingTimer();
        Map<String, String> params = new HashMap<String, String>();
        params.put("Action", "Call forwarding");
        AnalyticsEvent.addEvent("Roaming", params);
    }

    private void onVerificationFailed() {
        Logger.logDebug(5, TAG, "onVerificationFailed");
        // Increments and persists the count; for example, a second failure stores 2, which makes
        // VerificationHandler show the warning.
        failedCount++;
        AppSharedPreferences.saveVerificationFailedCount(getActivity(), failedCount);
        // 2: verification failed
        verificationStatus = 2;
        // VerificationHandler chooses the next screen from verificationStatus, so the status must
        // be set before this send.
        verificationHandler.sendMessage(new Message());
        Map<String, String> params = new HashMap<String, String>();
        params.put("Failed Count", String.valueOf(failedCount));
        AnalyticsEvent.addEvent("Roaming", params);

    }

    private void onVerificationSuccess() {
        // 1: verification succeeded
        if (verificationCountdown != null) {
            verificationCountdown.cancel();
        }
        verificationStatus = 1;
        verificationHandler.sendMessage(new Message());
    }

    /**
     * Cycles three images by the remaining seconds mod 3: 29 gives 2 and pin1, 28 gives pin2, 27
     * gives pin3, then it repeats. The verifying flag decides which view's indicator changes.
     */
    private void showProgress(long second) {
        if (!verifying) {
            if (second % 3 == 2) {
                progressIndicator.setImageResource(R.drawable.pin1);
            } else if (second % 3 == 1) {
                progressIndicator.setImageResource(R.drawable.pin2);
            } else if (second % 3 == 0) {
                progressIndicator.setImageResource(R.drawable.pin3);
            }
        } else { //verifying
            if (second % 3 == 2) {
                verifyProgressIndicator.setImageResource(R.drawable.pin1);
            } else if (second % 3 == 1) {
                verifyProgressIndicator.setImageResource(R.drawable.pin2);
            } else if (second % 3 == 0) {
                verifyProgressIndicator.setImageResource(R.drawable.pin3);
            }
        }
    }

    /**
     * Switches to the verification view. When online, it starts the 120-second countdown and,
     * unless no DID is stored or the test status is already true, posts the user id and DID to the
     * validate-forwarding API, with the reply handled by postCallback. When offline, it shows a
     * dialog and marks the check for a retry.
     */
    private void verifyPhoneCallForwarding() {
        Logger.logInfo(5, TAG, "verifyPhoneCallForwarding");
        // Clearing the guard lets the broadcast or the resume check act on this new round.
        isVerificationDone = false;
        verifying = true;
        callForwardingLayout.setVisibility(View.GONE);
        verifyLayout.setVisibility(View.VISIBLE);
        if (AppUtils.isInternetAvailable(getActivity())) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("Action", "Verifying");
            AnalyticsEvent.addEvent("Roaming", params);
            verificationTimer();
            // This tests the stored preference, while the request below sends the did field read
            // in onCreate.
            if (AppSharedPreferences.getDIDNumber(getContext()) == null) {
                //do nothing;
            } else if (AppSharedPreferences.getTestForwardingStatus(getActivity())) {
                //do nothing ;
            } else {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("tnumber", AppSharedPreferences.getUserId(getActivity()));
                    jsonObject.put("did", did);
                    HTTPPostTask.executeTask(getActivity(), postCallback, null, jsonObject, APIConstants.API_VALIDATE_FORWARDING);
                } catch (JSONException e) {
                    Logger.logStackTrace(4, TAG, e);
                }
            }
        } else {
            Logger.logDebug(5, TAG, "Internet not available");
            AppUtils.myDialog(getActivity(), getString(R.string.title_connectivity_issue), getString(R.string.internet_not_available));
            // Picked up by InternalNetworkChangeReceiver, which calls this method again once the
            // network is back.
            networkErrorPending=true;
        }
    }

    /**
     * Stops a running verification countdown, then runs the 30-second forwarding countdown,
     * animating the indicator each second.
     */
    public void callForwardingTimer() {
        if(verificationCountdown!=null && verificationTicking){
            verificationCountdown.cancel();
            verificationCountdown = null;
        }

        callForwardingCountdown = new CountDownTimer(MAX_TIME_CALL_FORWARDING * 1000, 1000) {
            @Override
            public void onTick(long l) {
                callForwardingTicking = true;
                // The tick value is in milliseconds remaining; for example, 29999 becomes 29 by
                // integer division.
                long second = l / 1000;
                Logger.logDebug(5, TAG, "Call Forwarding time-00:" + second);
                showProgress(second);

            }

            @Override
            public void onFinish() {
                Logger.logDebug(5, TAG, "callForwardingTimer finish");
                callForwardingTicking = false;
                // The phone-state listener may already have started verification when the
                // indicator turned on, so it is not started twice.
                if (!verifying) {
                    verifyPhoneCallForwarding();
                }

            }
        };
        callForwardingCountdown.start();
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

    /**
     * Shows a bottom-anchored confirmation dialog. Yes records an analytics event, unsubscribes
     * roaming behind a progress dialog and pops the back stack; No only closes the dialog. The
     * dialog is kept in a field so onDetach can dismiss it.
     */
    public void onBackPress() {
        try {
            dialog = new Dialog(getActivity(), R.style.DialogSlideAnim);
            dialog.setContentView(R.layout.dialog_yes_no);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.show();

            TextView title = (TextView) dialog.findViewById(R.id.textTitleContent);
            TextView message = (TextView) dialog.findViewById(R.id.textMessageContent);
            Button yes = (Button) dialog.findViewById(R.id.buttonYes);
            Button no = (Button) dialog.findViewById(R.id.buttonNo);

            title.setText(this.getString(R.string.confirmation));
            message.setText(this.getString(R.string.on_back_warning_message));
            // Not cancelable, so only the two buttons close it.
            dialog.setCancelable(false);
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Map<String, String> params = new HashMap<>();
                    params.put("Action", "Back pressed");
                    AnalyticsEvent.addEvent("Roaming", params);
                    try {
                        ProgressDialog progressDialog = HTTPPostTask.createProgressBarDefault(getActivity());
                        progressDialog.setMessage(getString(R.string.please_wait));
                        UnsubscribeRoaming unsubscribeRoaming = new UnsubscribeRoaming(getActivity(), null);
                        unsubscribeRoaming.unsubscribe(progressDialog,true);
                        getActivity().getSupportFragmentManager().popBackStack();
                    } catch (Exception e) {
                        // A failure here is only logged, and the dialog below is still dismissed.
                        Logger.logStackTrace(4, TAG, e);
                    }
                    dialog.dismiss();
                }
            });

            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

        } catch (Exception ex) {
            Logger.logStackTrace(5, TAG, ex);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // If the host is not a MainActivity, the cast throws; it is logged and setup carries
            // on.
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.setDrawerIndicatorEnabled(false);
            mainActivity.setFragment(this);
        } catch (Exception e) {
            Logger.logStackTrace(5, TAG, e);
        }

        // Binds the handler to the activity before any verification message can be sent.
        verificationHandler.onCreate(getActivity());
        ussdNumber = AppSharedPreferences.getUSSDNUmber(getActivity());
        did = AppSharedPreferences.getDIDNumber(getActivity());
        failedCount = AppSharedPreferences.getVerificationFailedCount(getActivity());


    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the two-part layout, then registers the call-forwarding indicator listener, the
        // verification broadcast receiver and the connectivity receiver. After that it starts the
        // flow: it dials when no earlier failure is recorded, otherwise it goes straight to
        // verification.
        View view = inflater.inflate(R.layout.fragment_call_forwarding, container, false);
        callForwardingLayout = (RelativeLayout) view.findViewById(R.id.layout_call_forwarding);
        verifyLayout = (RelativeLayout) view.findViewById(R.id.layout_verify_call_forwarding);
        verificationMsg = (TextView) view.findViewById(R.id.text_verification_msg);
        activationText = (TextView) view.findViewById(R.id.call_forwarding_activation);

        failedLayout = (LinearLayout) view.findViewById(R.id.layout_failed);

        //in forwarding view
        progressIndicator = (ImageView) view.findViewById(R.id.progressIndicator);
        // Created here because the listen call below needs it.
        phoneStateListener = new CallForwardingListener();

        //in verifying view
        inProgressLayout = (LinearLayout) view.findViewById(R.id.layout_in_progress);
        verifyProgressIndicator = (ImageView) view.findViewById(R.id.progressIndicator1);
        timerText = (TextView) view.findViewById(R.id.text_View_timer);
        Typeface myTypeface = Typeface.createFromAsset(getActivity().getAssets(), "digital.TTF");
        timerText.setTypeface(myTypeface);


        try {
            ((TelephonyManager) getActivity().getSystemService(getActivity().TELEPHONY_SERVICE)).listen(phoneStateListener, phoneStateListener.LISTEN_CALL_FORWARDING_INDICATOR);
        } catch (Exception ex) {
            Logger.logStackTrace(5, TAG, ex);
        }

        IntentFilter cfIntentFilter = new IntentFilter(ACTION_CALL_FORWARDING_VERIFICATION);
        getActivity().registerReceiver(callForwardingVerificationListener, cfIntentFilter);

        IntentFilter intentFilter = new IntentFilter(ACTION_CONNECTIVITY_CHANGE);
        getActivity().registerReceiver(internalNetworkChangeReceiver, intentFilter);

        // For example, a saved failedCount of 1 from an earlier attempt skips dialing and only
        // verifies again.
        if (failedCount == 0) {
            localCallForwarding();
        } else {
            verifyPhoneCallForwarding();
        }

        return view;
    }

    /**
     * Cancels whichever timer is still ticking, closes the back-press dialog, stops phone-state
     * callbacks and unregisters both receivers; unregister errors are logged.
     */
    @Override
    public void onDetach() {
        Logger.logDebug(5, TAG, "on Detach");
        super.onDetach();
        if(callForwardingCountdown!=null && callForwardingTicking){
            callForwardingCountdown.cancel();
        }

        if(verificationCountdown!=null && verificationTicking){
            verificationCountdown.cancel();
        }

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        if (phoneStateListener != null) {

            ((TelephonyManager) getActivity().getSystemService(getActivity().TELEPHONY_SERVICE)).listen(phoneStateListener, phoneStateListener.LISTEN_NONE);
        }
        try {

            getActivity().unregisterReceiver(callForwardingVerificationListener);
            getActivity().unregisterReceiver(internalNetworkChangeReceiver);
        } catch (Exception e) {
            Logger.logStackTrace(5, TAG, e);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Keeps the handler in step with the fragment's pause and resume.
        verificationHandler.pause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clears the menu so no options appear on this screen.
        menu.clear();
    }

    @Override
    public void onResume() {
        Logger.logDebug(5, TAG, "on Resume");
        super.onResume();
        verificationHandler.resume();

        // A test-forwarding result recorded while away is acted on at once when the screen
        // returns, unless the verification broadcast already acted on it.
        if (!isVerificationDone && AppSharedPreferences.getTestForwardingStatus(getActivity())) {
            isVerificationDone = true;
            onVerificationSuccess();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Starts verification when forwarding turns on after the initial report, unless verification
     * is already under way.
     */
    class CallForwardingListener extends PhoneStateListener {
        @Override
        public void onCallForwardingIndicatorChanged(boolean cfi) {
            Logger.logDebug(5, TAG, "onCallForwardingIndicatorChanged  CFI =" + cfi);
            if (cfi) {
                // the first callback reports the current state, so only later changes trigger verification
                if (countCallForwardChangeListener > 0) {
                    if (!verifying) {
                        Logger.logDebug(5, TAG, "called from here");
                        verifyPhoneCallForwarding();
                    }

                }
            }

            // Counted after the check, so the first callback still sees 0 and is ignored.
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
     * Handles the verification broadcast once per round and reads the stored test-forwarding flag
     * to decide between success and failure.
     */
    class CallForwardingVerificationListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logDebug(5, TAG, "on Receive");
            if (!isVerificationDone) {
                isVerificationDone = true;
                if (AppSharedPreferences.getTestForwardingStatus(getActivity())) {
                    onVerificationSuccess();
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Action", "Verification Success");
                    AnalyticsEvent.addEvent("Roaming", params);
                } else {
                    onVerificationFailed();
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Action", "Verification Failed");
                    AnalyticsEvent.addEvent("Roaming", params);
                }
            }
        }
    }

    /**
     * A "true" reply is only logged, and the result is left to the broadcast or the countdown. An
     * "UNSUBSCRIBE" reply ends the flow with status 3. Network errors are only logged, so the
     * running countdown still decides the outcome.
     */
    HTTPPostTask.HttpPostCallback postCallback = new HTTPPostTask.HttpPostCallback() {
        @Override
        public void onPostExecute(boolean networkError, String result) {
            try {
                Logger.logDebug(5, TAG, "result:" + result);
                if (networkError) {
                    Logger.logError(5, TAG, "network error");
                } else if (result != null) {
                    if (result.equalsIgnoreCase("true")) {
                        Logger.logDebug(5, TAG, "Test call forwarding service called...");
                    } else if (result.equalsIgnoreCase("UNSUBSCRIBE")) {
                        // 3: roaming unsubscribed
                        verificationStatus = 3;
                        verificationHandler.sendMessage(new Message());
                    }
                }
            } catch (Exception e) {
                Logger.logStackTrace(5, TAG, e);
            }
        }
    };

    /**
     * Maps verificationStatus to the next screen: 1 roaming status, 2 the retry screen with a
     * warning flag, 3 the unsubscribed screen. It pops the top back-stack entry, replaces the
     * container with the new fragment on the back stack, and tells MainActivity which fragment is
     * current.
     */
    private class VerificationHandler extends PauseHandler {
        @Override
        final protected void handleMessage(FragmentActivity activity, Message message) {

            Fragment fragment = null;
            Bundle bundle = new Bundle();
            switch (verificationStatus) {
                case 1:
                    Logger.logDebug(5, TAG, "VERIFICATION_SUCCESS");
                    fragment = new RoamingStatusFragment();
                    break;
                case 2:
                    Logger.logDebug(5, TAG, "VERIFICATION_FAILED");
                    fragment = new CallForwardingFailedTemp();
                    // The warning appears from the second failure on: a count of 1 gives false and
                    // a count of 2 gives true.
                    if (failedCount < 2) {
                        bundle.putBoolean("show warning", false);

                    } else {
                        bundle.putBoolean("show warning", true);
                    }

                    break;
                case 3:


                    Logger.logDebug(5, TAG, "Roaming unsubscribed");
                    fragment = new CallForwardingFailed();
                    break;
            }
            fragment.setArguments(bundle);
            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction tr = fm.beginTransaction();
            tr.replace(R.id.container, fragment);
            fm.popBackStack();
            tr.addToBackStack(null);
            tr.commit();
            ((MainActivity) activity).setFragment(fragment);
        }
    }

    /**
     * Stops a running forwarding countdown, then counts down 120 seconds on the digital timer
     * text; reaching zero counts as a failed verification.
     */
    public void verificationTimer() {
        if(callForwardingCountdown!=null && callForwardingTicking){
            callForwardingCountdown.cancel();
            callForwardingCountdown = null;
        }
        verificationCountdown = new CountDownTimer(MAX_TIME_VERIFICATION * 1000, 1000) {
            @Override
            public void onTick(long l) {
                verificationTicking = true;
                long second = l / 1000;
                timerText.setText("" + second);
                showProgress(second);


            }

            @Override
            public void onFinish() {
                verificationTicking = false;
                timerText.setText("0");
                onVerificationFailed();
            }
        };
        verificationCountdown.start();
    }

    /**
     * Retries verification when the network comes back, but only if the last attempt stopped for
     * lack of internet; the flag is cleared first so it retries once.
     */
    private class InternalNetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logDebug(5, TAG, "InternalNetworkChangeReceiver onReceive");
            try {
                if (AppUtils.isInternetAvailable(context)) {
                    Logger.logDebug(5, TAG, "online");
                    if(networkErrorPending) {
                        Logger.logInfo(5, TAG, "previous verification failed due to network error so reverifying");
                        networkErrorPending=false;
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
}
