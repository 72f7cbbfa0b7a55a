/*
 * Verifies a phone number with a four-digit one-time code, which is typed into four
 * single-character fields or filled in from an incoming SMS and then posted to the server with the
 * country code and number. A countdown runs while the user waits. When the first countdown ends
 * with no code matched or being checked, a voice call carrying the code is requested
 * automatically, and each later countdown re-enables the resend and call buttons when it ends.
 * Server replies arrive on inner callback classes that show dialogs, restart the countdown, or
 * post a message to the handler. The handler then either pops back to the previous screen or
 * finishes registration by opening the main screen or a mandatory profile screen. The SMS receiver
 * is registered in onResume and unregistered in onPause, alongside the handler's resume and pause.
 */
package com.renvenor.app.subscription;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.Utility.PauseHandler;
import com.renvenor.app.analyticsevents.AnalyticsEvent;
import com.renvenor.app.gcm.GCMRegistrationHTTPRequest;
import com.renvenor.app.gcm.GetRegistrationId;
import com.renvenor.app.myprofile.MyProfile;
import com.renvenor.app.sync.account.AccountGeneral;
import com.renvenor.app.versionupdates.GetAppVersionHTTPRequest;
import com.renvenor.app.webtask.APIConstants;
import com.renvenor.app.webtask.HTTPPostTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterVerification extends Fragment implements View.OnClickListener {

    public static String FRAGMENT_TAG = "EnterVerification";
    /**
     * Keys into the fragment arguments; CONTACT_NUMBER and COUNTRY_CODE are read in onCreate.
     */
    public static final String CONTACT_NUMBER = "contact_number";
    public static final String COUNTRY_CODE = "country_code";
    /**
     * Bundle key for the handler messages, holding the class name that selects where the handler
     * navigates.
     */
    public static final String NEXT_FRAGMENT_NAME = "next_fragment_name";
    public static final String OTP = "otp";

    private static final String TAG = "EnterVerification";
    /**
     * Countdown lengths in milliseconds, 45000 ms (45 s) while waiting for an SMS and 25000 ms (25
     * s) after a call is requested; the reply callbacks set maxTime to one of these before they
     * restart the timer.
     */
    private static final int MAX_TIME_SMS = 45000;
    private static final int MAX_TIME_CALL = 25000;

    private EditText et_verification_code1;
    private EditText et_verification_code2;
    private EditText et_verification_code3;
    private EditText et_verification_code4;
    private TextView txt_timer;
    private ImageView activate;
    private TextView txt_number_display;
    private TextView txt_verification_message;
    private Button btn_request_call;
    private Button btn_resend;
    private LinearLayout timerLayout;

    /**
     * A new receiver is built in every onResume and unregistered in onPause, so each pause removes
     * the same instance that was registered.
     */
    private SmsCodeListener codeListener;
    private SmsMessage shortMessage = null;
    /**
     * Length of the next countdown; handleTimer reads it, so it must be set before handleTimer is
     * called.
     */
    private int maxTime = MAX_TIME_SMS;

    private String otp = null;
    private String contactNumber = null;
    private String countryCode = null;
    /**
     * Null when no countdown is running; cleared in onFinish and onDestroyView, and cancelled once
     * registration succeeds.
     */
    private CountDownTimer timer = null;
    /**
     * Becomes true when the first countdown ends, so only that first expiry can trigger the
     * automatic call; requestOTPCall also uses it to decide whether to show a progress dialog and
     * a connectivity dialog.
     */
    private boolean isAutomateCallExecuted = false;
    /**
     * True while a match request is in flight; the watcher and the activate button both check it
     * so the same code is not sent twice, and matchOTPListener clears it.
     */
    private boolean isOtpVerificationCalled = false;
    /**
     * Set when the server accepts the code, which stops the first countdown's expiry from
     * requesting a call.
     */
    private boolean isOtpMatched = false;

    /**
     * Receives navigation messages from the reply callbacks; it is bound to the activity in
     * onCreate, and paused, resumed and destroyed along with this fragment.
     */
    private VerificationHandler handler = new VerificationHandler();
    /**
     * Set when requestOTPCall has already shown the call notice, so RequestOTPCallListener clears
     * it instead of showing the notice a second time.
     */
    private boolean isVerificationCallMsgDisplayed = false;

    /**
     * Starts a countdown of maxTime with one-second ticks, stores it in timer, and disables both
     * buttons while it runs.
     */
    public void handleTimer() {
        timer = new CountDownTimer(maxTime, 1000) {

            @Override
            public void onFinish() {
                Logger.logDebug(5, TAG, "timer on Finish");
                try {
                    timerLayout.setVisibility(View.INVISIBLE);
                    txt_timer.setText("");
                    // On the first expiry, a call is requested and the message changes only if the
                    // code is neither matched nor being checked; the flag is set either way, so
                    // any later expiry only re-enables the buttons.
                    if (!isAutomateCallExecuted) {
                        if (!isOtpMatched) {
                            if (!isOtpVerificationCalled) {
                                setButtonGone();
                                requestOTPCall();
                                txt_verification_message.setText(R.string.verifiaction_text2);
                            }
                        }
                        isAutomateCallExecuted = true;
                    } else {
                        setButtonVisible();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Clearing the field lets onDestroyView and the registration callback skip
                // cancelling a timer that has already finished.
                timer = null;
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Minutes are fixed at 00 because the longest run is 45 s; for example, 44999 ms
                // left shows "(00:44)", and 5000 ms left shows "(00:5)" because the seconds are
                // not padded.
                txt_timer.setText("(" + "00" + ":" + millisUntilFinished / 1000 + ")");
                timerLayout.setVisibility(View.VISIBLE);

            }
        };
        timer.start();
        // The buttons stay disabled until onFinish or an error path enables them again.
        setButtonGone();
    }

    @Override
    public void onClick(View v) {
        String otpCode;
        Map<String, String> dimensions = new HashMap<>();
        switch (v.getId()) {

            case R.id.img_activate:
                // Joins the four fields in order; for example, "1","2","3","" gives "123", whose
                // length of 3 is ignored, so only a complete four-character code is checked.
                otpCode =
                        et_verification_code1.getText().toString() + et_verification_code2.getText().toString()
                                + et_verification_code3.getText().toString() + et_verification_code4.getText().toString();
                if (otpCode.length() == 4) {
                    // Skips the check while an earlier match request has not yet replied.
                    if (!isOtpVerificationCalled) {
                        checkOtp(otpCode);

                    }
                }

                break;

            case R.id.btn_request_call:
                requestOTPCall();
                break;
            case R.id.btn_resend:
                resendForOtp();

                break;

            default:
                // Nothing to do
        }
    }

    /**
     * Hides the keypad, then posts the number and code to the match endpoint with a progress
     * dialog; the reply is handled by matchOTPListener.
     */
    private void checkOtp(String otp) {
        AppUtils.hideSoftKeyPad(getActivity());
        if (AppUtils.isInternetAvailable(getActivity())) {
            ProgressDialog pDialog = HTTPPostTask.createProgressBarDefault(getActivity());
            JSONObject json = new JSONObject();
            try {
                // The number is the country code followed directly by the contact number, for
                // example "1" + "5550100" gives "15550100"; the resend, call and push registration
                // paths build it the same way.
                json.put("tnumber", countryCode + contactNumber);
                json.put("otp", otp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HTTPPostTask.executeTask(getActivity(), new matchOTPListener(), pDialog, json, APIConstants.API_MATCH_OTP);
            // The flag is raised only after the request starts; with no connection it stays false,
            // so the user can try again.
            isOtpVerificationCalled = true;
        } else {
            AppUtils.myDialog(getActivity(), getString(R.string.title_connectivity_issue),
                    getString(R.string.internet_not_available));
        }
    }

    /**
     * Reads the match reply: the fixed status words are handled as errors, and any other non-null
     * string is taken as the authentication token.
     */
    private class matchOTPListener implements HTTPPostTask.HttpPostCallback {

        @Override
        public void onPostExecute(boolean hasError, String result) {
            // On success the result is the authentication token, so it is not logged
            Logger.logInfo(5, TAG, "matchOTPListener,result received");
            if (hasError) {
                AppUtils.myDialog(getActivity(), getString(R.string.title_connectivity_issue),
                        getString(R.string.connection_error_message));
            } else {
                if (result != null) {
                    if (result.equalsIgnoreCase("mismatch")) {
                        AppUtils.myDialog(getActivity(), getString(R.string.title_validation_error),
                                getString(R.string.wrong_otp_msg));
                    } else if (result.equalsIgnoreCase("invalidNumber")) {
                        AppUtils.myDialog(getActivity(), getString(R.string.title_validation_error),
                                getString(R.string.invalid_number));
                    } else if (result.equalsIgnoreCase("MAX ATTEMPT REACHED")) {
                        // On the attempt limit, a dialog is shown and a message naming
                        // SubscriptionFragment makes the handler pop back to the previous screen.
                        AppUtils.myDialog(getActivity(), getString(R.string.title_validation_error),
                                getString(R.string.otp_max_limit_reached));
                        Message msg = new Message();
                        Bundle b = new Bundle();
                        b.putString(NEXT_FRAGMENT_NAME, SubscriptionFragment.class.getName());
                        msg.setData(b);
                        handler.sendMessage(msg);
                    } else if (result.equalsIgnoreCase("failure")) {
                        AppUtils.myDialog(getActivity(), getString(R.string.title_server_error),
                                getString(R.string.server_error));
                    } else {
                        // Any reply that is not one of the status words counts as a match and is
                        // saved as the token.
                        isOtpMatched = true;
                        try {

                            AppSharedPreferences.saveAuthenticationTocken(getActivity(), result);
                            Logger.logDebug(5, TAG, "otp matched");
                            // Fetches the user details from the register endpoint;
                            // UserDetailCallback continues the flow.
                            new GetUserDetailTask(getActivity(), new UserDetailCallback(), contactNumber, countryCode)
                            .execute(new String[]{APIConstants.API_REGISTER});
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
            // Reached on every outcome, including errors and a null result, so a new code can
            // always be checked afterwards.
            isOtpVerificationCalled = false;
        }

    }

    /**
     * Handles the user-detail reply: errorCode 1 is a connectivity failure, 2 is a server error,
     * and any other code with a non-null response completes registration.
     */
    private class UserDetailCallback implements GetUserDetailTask.Callback {

        @Override
        public void onPostExecute(int errorCode, String response) {
            Logger.logDebug(5, "Server Detail", "Result:" + response);

            if (errorCode == 1) {
                AppUtils.myDialog(getActivity(), getString(R.string.title_connectivity_issue),
                        getString(R.string.connection_error_message));
            } else {
                if (errorCode == 2) {
                    AppUtils.myDialog(getActivity(), getString(R.string.title_server_error),
                            getString(R.string.server_error));
                } else {
                    if (response != null) {
                        // The registration status is saved before push registration and
                        // navigation.
                        AppSharedPreferences.saveRegistrationStatus(getActivity(), true);
                        Logger.logInfo(5, TAG, "registerForGCMService");
                        registerForGCMService();

                        Logger.logInfo(5, TAG, "calling handler");
                        Message msg = new Message();
                        Bundle b = new Bundle();
                        // Naming MainActivity sends the handler into its completion branch rather
                        // than back to the previous screen.
                        b.putString(NEXT_FRAGMENT_NAME, MainActivity.class.getName());
                        msg.setData(b);
                        handler.sendMessage(msg);

                        // Cancelling here stops onFinish from requesting a call or re-enabling the
                        // buttons after registration is complete.
                        if (timer != null) {
                            timer.cancel();
                        }

                    }
                }
            }

        }
    }

    /**
     * Asks the server to call the number and read out the code; the reply goes to
     * RequestOTPCallListener.
     */
    private void requestOTPCall() {
        Logger.logDebug(5, TAG, "requestOTPCall");
        if (AppUtils.isInternetAvailable(getActivity())) {
            JSONObject json = new JSONObject();
            try {
                json.put("tnumber", countryCode + contactNumber);

                ProgressDialog pDialog = null;
                // The automatic call from the first expiry runs before the flag is set, so it
                // shows no progress dialog; calls made after that do.
                if (isAutomateCallExecuted) {
                    pDialog = HTTPPostTask.createProgressBarDefault(getActivity());
                }
                HTTPPostTask.executeTask(getActivity(), new RequestOTPCallListener(), pDialog, json,
                        APIConstants.API_REQ_OTP_CALL);
                // For the automatic call, the number label and toast are shown right away and the
                // listener is told not to show them again.
                if (!isAutomateCallExecuted) {
                    txt_number_display.setText(getString(R.string.otp_call) + countryCode + "-" + contactNumber);
                    AppUtils.myToast(getActivity(), getString(R.string.verification_call_shortly));
                    isVerificationCallMsgDisplayed = true;
                }

                Map<String, String> dimensions = new HashMap<>();
                dimensions.put("Action", "Request Call");
                AnalyticsEvent.addEvent("Registration", dimensions);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            // Without a connection, a dialog appears only for non-automatic requests, but the
            // buttons are re-enabled in both cases.
            if (isAutomateCallExecuted) {
                AppUtils.myDialog(getActivity(), getString(R.string.title_connectivity_issue),
                        getString(R.string.internet_not_available));
            }
            this.setButtonVisible();
        }

    }

    /**
     * Handles the call-request reply; on success it starts the shorter call countdown.
     */
    private class RequestOTPCallListener implements HTTPPostTask.HttpPostCallback {

        @Override
        public void onPostExecute(boolean hasError, String result) {
            Logger.logInfo(5, TAG, "RequestOTPCallListener,result:" + result);

            // Set before checking the outcome, so every countdown after a call request runs for 25
            // s.
            maxTime = MAX_TIME_CALL;
            if (hasError) {
                AppUtils.myDialog(getActivity(), getString(R.string.title_connectivity_issue),
                        getString(R.string.connection_error_message));
                setButtonVisible();
            } else {

                if (result != null) {
                    if (result.equalsIgnoreCase("true")) {
                        // "true" restarts the countdown, which disables the buttons again, and
                        // then shows the call notice unless requestOTPCall already did.
                        handleTimer();
                        if (!isVerificationCallMsgDisplayed) {
                            txt_number_display.setText(getString(R.string.otp_call) + countryCode + "-"
                                    + contactNumber);
                            AppUtils.myToast(getActivity(), getString(R.string.verification_call_shortly));
                        } else {
                            isVerificationCallMsgDisplayed = false;
                        }
                    } else if (result.equalsIgnoreCase("blocked")) {
                        AppUtils.myDialog(getActivity(), getString(R.string.title_server_error),
                                getString(R.string.msg_block_for_otp_request));
                        // A blocked number pops the back stack directly, without going through the
                        // handler.
                        getActivity().getSupportFragmentManager().popBackStack();
                    } else if (result.equalsIgnoreCase("false")) {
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

    /**
     * Asks the server to send the code by SMS again, with a progress dialog, and records an
     * analytics event.
     */
    private void resendForOtp() {

        if (AppUtils.isInternetAvailable(getActivity())) {
            JSONObject json = new JSONObject();
            try {
                json.put("tnumber", countryCode + contactNumber);

                ProgressDialog pDialog = HTTPPostTask.createProgressBarDefault(getActivity());
                HTTPPostTask.executeTask(getActivity(), new ResendOTPListener(), pDialog, json,
                        APIConstants.API_RESEND_OTP);

                Map<String, String> dimensions = new HashMap<>();
                dimensions.put("Action", "Resend");
                AnalyticsEvent.addEvent("Registration", dimensions);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {

            AppUtils.myDialog(getActivity(), getString(R.string.title_connectivity_issue),
                    getString(R.string.internet_not_available));

        }

    }

    /**
     * Handles the resend reply; success starts a fresh SMS-length countdown.
     */
    private class ResendOTPListener implements HTTPPostTask.HttpPostCallback {

        @Override
        public void onPostExecute(boolean hasError, String result) {
            Logger.logInfo(5, TAG, "RequestOTPCallListener,result:" + result);

            // Sets the 45 s SMS wait for the next countdown, whatever the outcome.
            maxTime = MAX_TIME_SMS;
            if (hasError) {
                AppUtils.myDialog(getActivity(), getString(R.string.title_connectivity_issue),
                        getString(R.string.connection_error_message));
            } else {
                if (result != null) {
                    if (result.equalsIgnoreCase("success")) {
                        handleTimer();
                        // Switches the number label back to the SMS wording after a call may have
                        // changed it.
                        txt_number_display.setText(getString(R.string.otp_sms) + countryCode + "-" + contactNumber);
                        Logger.logInfo(5, TAG, "OTP resent");
                    } else if (result.equalsIgnoreCase("blocked")) {
                        Logger.logInfo(5, TAG, "User Blocked");
                        AppUtils.myDialog(getActivity(), getString(R.string.title_server_error),
                                getString(R.string.msg_block_for_otp_request));
                        // A blocked number is sent back to the previous screen through the
                        // handler.
                        Message msg = new Message();
                        Bundle b = new Bundle();
                        b.putString(NEXT_FRAGMENT_NAME, SubscriptionFragment.class.getName());
                        msg.setData(b);
                        handler.sendMessage(msg);
                    } else if (result.equalsIgnoreCase("failure")) {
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
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        final Bundle bundle = getArguments();
        contactNumber = bundle.getString(CONTACT_NUMBER);
        countryCode = bundle.getString(COUNTRY_CODE);
        handler.onCreate(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.enterverification, container, false);

        et_verification_code1 = (EditText) v.findViewById(R.id.et_verification_code1);
        et_verification_code2 = (EditText) v.findViewById(R.id.et_verification_code2);
        et_verification_code3 = (EditText) v.findViewById(R.id.et_verification_code3);
        et_verification_code4 = (EditText) v.findViewById(R.id.et_verification_code4);
        txt_timer = (TextView) v.findViewById(R.id.txt_timer);
        txt_number_display = (TextView) v.findViewById(R.id.txt_number_display);
        txt_number_display.setText(getString(R.string.otp_sms) + countryCode + "-" + contactNumber);
        txt_verification_message = (TextView) v.findViewById(R.id.textVerificationMessage);
        activate = (ImageView) v.findViewById(R.id.img_activate);

        btn_request_call = (Button) v.findViewById(R.id.btn_request_call);
        btn_resend = (Button) v.findViewById(R.id.btn_resend);
        activate.setOnClickListener(this);
        btn_resend.setOnClickListener(this);
        btn_request_call.setOnClickListener(this);
        timerLayout = (LinearLayout) v.findViewById(R.id.timerLayout);
        // One shared watcher is attached to all four fields, so a change in any of them re-checks
        // all four.
        et_verification_code1.addTextChangedListener(codeInputWatcher);
        et_verification_code2.addTextChangedListener(codeInputWatcher);
        et_verification_code3.addTextChangedListener(codeInputWatcher);
        et_verification_code4.addTextChangedListener(codeInputWatcher);
        // The first countdown uses maxTime at its initial SMS length of 45 s.
        handleTimer();

        return v;
    }

    /**
     * Moves focus along the four fields and sends the code automatically once all of them hold one
     * character.
     */
    TextWatcher codeInputWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable arg0) {

            // The checks run in order and the last focus request wins; for example, with fields 1
            // and 2 filled, focus moves to 2 and then to 3, ending on field 3.
            if (et_verification_code1.getText().length() == 1) {
                et_verification_code2.requestFocus();
            }
            if (et_verification_code2.getText().length() == 1) {
                et_verification_code3.requestFocus();
            }
            if (et_verification_code3.getText().length() == 1) {
                et_verification_code4.requestFocus();
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Logger.logDebug(5, TAG, "onTextChanged");
            Logger.logDebug(5, TAG, "s.length():" + s.length());
            Logger.logDebug(5, TAG, "isOtpVerificationCalled:" + isOtpVerificationCalled);

            // Fires on every edit; the SMS path fills the fields one at a time, so its fourth
            // setText completes the code and triggers checkOtp.
            if ((et_verification_code1.getText().length() == 1) && (et_verification_code2.getText().length() == 1)
                    && (et_verification_code3.getText().length() == 1) && (et_verification_code4.getText().length() == 1)) {
                activate.setVisibility(View.VISIBLE);
                if (!isOtpVerificationCalled) {
                    String otpCode =
                            et_verification_code1.getText().toString() + et_verification_code2.getText().toString()
                                    + et_verification_code3.getText().toString()
                                    + et_verification_code4.getText().toString();
                    checkOtp(otpCode);
                }

            } else {
                // The activate image is hidden whenever any field is empty or holds more than one
                // character.
                activate.setVisibility(View.GONE);
            }

        }
    };

    /**
     * Listens for incoming SMS and copies a code from matching messages into the four fields.
     */
    public class SmsCodeListener extends BroadcastReceiver {

        public static final String ACTION_SMS_CODE = "android.provider.Telephony.SMS_RECEIVED";

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                if (ACTION_SMS_CODE.equals(intent.getAction())) {
                    Bundle bundle = intent.getExtras();
                    Object[] pduArray = (Object[]) bundle.get("pdus");
                    // Only the first PDU of the broadcast is decoded.
                    byte[] pdu = (byte[]) pduArray[0];
                    shortMessage = SmsMessage.createFromPdu(pdu);
                    // A message is used only if its sender contains one of the two listed strings
                    // or its body contains the first one.
                    if (shortMessage.getDisplayOriginatingAddress().toString().contains("SampleVoice")
                            || shortMessage.getDisplayOriginatingAddress().toString().contains("59040")
                            || shortMessage.getMessageBody().toString().contains("SampleVoice")) {

                        // Removes everything except digits and '+', leaving the code characters in
                        // the order they appear.
                        String s =
                                shortMessage.getDisplayMessageBody().replaceAll("[^+0-9]+", "").toString();

                        // Only fill the fields when the message carries a full four digit code
                        if (s.length() >= 4) {
                            // The first four kept characters go into the fields in order; each
                            // setText fires codeInputWatcher.
                            et_verification_code1.setText("" + s.charAt(0));

                            et_verification_code2.setText("" + s.charAt(1));
                            et_verification_code3.setText("" + s.charAt(2));
                            et_verification_code4.setText("" + s.charAt(3));
                        }
                    }
                }
            }

        }

    }

    @Override
    public void onDestroyView() {
        // Cancels the countdown so onFinish does not touch views after they are destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the handler only when the fragment itself is destroyed.
        handler.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters the receiver from onResume and pauses the handler until the fragment is
        // visible again.
        getActivity().unregisterReceiver(codeListener);
        handler.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers a fresh receiver for SMS_RECEIVED broadcasts and resumes the handler.
        codeListener = new SmsCodeListener();
        IntentFilter f = new IntentFilter(SmsCodeListener.ACTION_SMS_CODE);
        getActivity().registerReceiver(codeListener, f);
        handler.resume();
    }

    /**
     * Sends the stored push registration id with the user id, built as country code plus number,
     * but only when the id is non-empty.
     */
    public void registerForGCMService() {

        String regId = GetRegistrationId.getRegistrationId(getActivity());
        if (regId.length() != 0) {

            String userId = null;
            userId = countryCode + contactNumber;
            GCMRegistrationHTTPRequest registrationReq = new GCMRegistrationHTTPRequest(getActivity());
            registrationReq.update(userId, regId);
            Logger.logInfo(5, TAG, "Acme GCM regId:" + regId);
        }
    }

    /**
     * Carries out navigation for messages from the reply callbacks, choosing the branch by the
     * class name under NEXT_FRAGMENT_NAME.
     */
    static class VerificationHandler extends PauseHandler {

        @Override
        protected final void handleVerificationResult(FragmentActivity activity, Message msg) {
            FragmentManager fm = activity.getSupportFragmentManager();
            fm.beginTransaction();
            String nextFragName = msg.getData().getString(NEXT_FRAGMENT_NAME);
            // A SubscriptionFragment name pops back to the previous screen; any other name is
            // treated as a completed verification.
            if (nextFragName.equalsIgnoreCase(SubscriptionFragment.class.getName())) {
                Logger.logDebug(5, TAG, "Going back to subscription fragment");
                fm.popBackStack();
            } else {
                Logger.logDebug(5, TAG, "verification complete");

                // Creates the account, asks for the latest app version, and marks the outgoing
                // rates, country list and roaming rates as needing an update.
                AccountGeneral.addAccount(activity);
                GetAppVersionHTTPRequest httpReq = new GetAppVersionHTTPRequest(activity);
                httpReq.getLatestVersion();
                AppSharedPreferences.saveOutgoingRatesUpdateAvailable(activity, true);
                AppSharedPreferences.saveCountryListUpadeAvailable(activity, true);
                AppSharedPreferences.saveRoamingRatesUpadeAvailable(activity, true);
                // With a saved profile, the main activity is opened and this one finished; without
                // one, the profile becomes mandatory and MyProfile replaces this fragment in
                // first-time mode.
                if (AppSharedPreferences.getProfileInfo(activity) != null) {
                    activity.startActivity(new Intent(activity, MainActivity.class));
                    activity.finish();
                } else {
                    AppSharedPreferences.saveProfileMandatoryStatus(activity, true);
                    MyProfile myprofile = new MyProfile();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("is_first_time", true);
                    myprofile.setArguments(bundle);
                    fm.popBackStack();
                    FragmentTransaction transaction1 = fm.beginTransaction();
                    transaction1.replace(R.id.container, myprofile, "MyProfile");
                    transaction1.commit();
                }
            }

        }
    }

    /**
     * Disables both buttons and greys their text; handleTimer calls it whenever a countdown
     * starts.
     */
    public void setButtonGone() {
        btn_request_call.setEnabled(false);
        btn_request_call.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_button_disabled_text));
        btn_resend.setEnabled(false);
        btn_resend.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_button_disabled_text));

    }

    /**
     * Enables both buttons and sets their text to white; used at later countdown ends and on
     * failed call requests.
     */
    public void setButtonVisible() {
        btn_request_call.setEnabled(true);
        btn_request_call.setTextColor(ContextCompat.getColor(getActivity(), R.color.white_color));
        btn_resend.setEnabled(true);
        btn_resend.setTextColor(ContextCompat.getColor(getActivity(), R.color.white_color));

    }
}
