/*
 * Signs a user in by phone number through Account Kit, then registers the device with the app's
 * server and moves on to the main screen or a first-time profile screen. A button click, after
 * permission and connectivity checks, launches the Account Kit activity. onActivityResult reads
 * its token, and getAccountDetails stores the account's country code and number in shared fields.
 * requestForAuthenticationToken posts them with device details, GetAuthenticationToken saves the
 * returned key and starts GetUserDetailTask, and UserDetailCallback finishes registration and
 * hands navigation to VerificationHandler. The handler's pause, resume and destroy calls follow
 * the fragment's lifecycle, and each failure along the chain shows the sign-in button again.
 */
package com.renvenor.app.subscription;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.facebook.accountkit.AccessToken;
import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitCallback;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.PhoneNumber;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;
import com.flurry.android.FlurryAgent;
import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.Utility.PauseHandler;
import com.renvenor.app.Utility.PermissionClass;
import com.renvenor.app.analyticsevents.AnalyticsEvent;
import com.renvenor.app.dialer.contacts.ContactUtils;
import com.renvenor.app.gcm.GCMRegistrationHTTPRequest;
import com.renvenor.app.gcm.GetRegistrationId;
import com.renvenor.app.myprofile.MyProfile;
import com.renvenor.app.roaming.RoamingUtils;
import com.renvenor.app.sync.account.AccountGeneral;
import com.renvenor.app.versionupdates.GetAppVersionHTTPRequest;
import com.renvenor.app.webtask.APIConstants;
import com.renvenor.app.webtask.HTTPPostTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAuthenticationFragment extends Fragment implements View.OnClickListener {
    /**
     * Log tag for every log call in this file, including those in the static VerificationHandler.
     */
    public static final String TAG = "FacebookAuthenticationFragment";
    /**
     * Bundle key of the message sent to VerificationHandler; its value is a class name that picks
     * the navigation branch.
     */
    public static final String NEXT_FRAGMENT_NAME = "next_fragment_name";
    /**
     * Request code given to startActivityForResult; onActivityResult ignores results that carry
     * any other code.
     */
    public static final int APP_REQUEST_CODE = 99;
    private Button fbAuthentication;
    /**
     * Both fields stay null until getAccountDetails succeeds; requestForAuthenticationToken, the
     * auth reply handler and registerForGCMService all read them afterwards.
     */
    private String contactNumber = null;
    private String countryCode = null;
    /**
     * Created with the fragment; onCreate hands it the activity, and the lifecycle overrides below
     * pause, resume and destroy it.
     */
    private VerificationHandler handler = new VerificationHandler();

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public FacebookAuthenticationFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fbAutentication = inflater.inflate(R.layout.fragment_facebook_authentication, container, false);
        // Kept as a field so the asynchronous result handlers can hide it while work runs and show
        // it again on failure.
        fbAuthentication = (Button) fbAutentication.findViewById(R.id.fbAutentication);
        fbAuthentication.setOnClickListener(this);

        // If the permission is already granted, the contact is added at once; otherwise
        // onRequestPermissionsResult adds it once the user grants it.
        if (PermissionClass.isGranted(getActivity(), Manifest.permission.WRITE_CONTACTS)) {
            addContact();
        }
        // The answers to this request arrive later in onRequestPermissionsResult.
        PermissionClass permissionClass = new PermissionClass(getActivity(), Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_PHONE_STATE);
        boolean checkedPermission = permissionClass.requestPermission();

        return fbAutentication;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fbAutentication: {
                // Sign-in starts only when requestPermission reports these three permissions
                // granted; nothing restarts it after a later grant, so the user taps again.
                PermissionClass permissionClass = new PermissionClass(getActivity(),
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.WRITE_CONTACTS,Manifest.permission.READ_PHONE_STATE);
                boolean checkedPermission = permissionClass.requestPermission();



                if (checkedPermission) {
                    // When offline, a dialog is shown and Account Kit is not launched.
                    if (AppUtils.isInternetAvailable(getActivity())) {
                        fireFbAuthentication();
                    } else
                        AppUtils.myDialog(getActivity(), getString(R.string.title_connectivity_issue), getString(R.string.internet_not_available));
                }
                break;
            }

            default:
                break;

        }
    }


    /**
     * Requests phone-number login with a TOKEN response, so the result carries an access token
     * instead of an authorization code; the result returns through onActivityResult under
     * APP_REQUEST_CODE.
     */
    public void fireFbAuthentication() {
        final Intent intent = new Intent(getActivity(), AccountKitActivity.class);

        final AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder =
                new AccountKitConfiguration.AccountKitConfigurationBuilder(LoginType.PHONE, AccountKitActivity.ResponseType.TOKEN);
        intent.putExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION,
                configurationBuilder.build());

        startActivityForResult(intent, APP_REQUEST_CODE);
    }


    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.logDebug(5,TAG, "onActivityResult " + requestCode);
        if (requestCode == APP_REQUEST_CODE) { // confirm that this response matches your request

            // With no result intent there is nothing to read, so the button is shown again and
            // nothing else changes.
            if(data == null){
                fbAuthentication.setVisibility(View.VISIBLE);
                return;
            }

            // Runs for every result that carries data, including errors and cancels, and requires
            // the host activity to be an AppCompatActivity for the cast.
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.hide();


            final AccountKitLoginResult loginResult = data.getParcelableExtra("account_kit_log_in_result");
            String toastMessage;
            // The error check comes first, then cancellation; only a result with neither, and with
            // a token, continues the sign-in.
            if (loginResult.getError() != null) {
                toastMessage = loginResult.getError().getErrorType().getMessage();
                Logger.logDebug(5,TAG, "Login error : " + toastMessage);

            } else if (loginResult.wasCancelled()) {
                toastMessage = "Login Cancelled";
                Logger.logDebug(5,TAG, toastMessage);
            } else {
                final AccessToken accessToken = loginResult.getAccessToken();
                if (accessToken != null) {
                    toastMessage = "Success";
                    Logger.logDebug(5,TAG, toastMessage);
                    // Hidden while the server steps run; each later failure path makes it visible
                    // again.
                    fbAuthentication.setVisibility(View.GONE);
                    // Only the raw token string is passed on; it is later sent to the server as
                    // accessToken.
                    getAccountDetails(accessToken.getToken());
                } else {
                    toastMessage = "Unknown response type";
                    Logger.logDebug(5,TAG, toastMessage);

                }
            }
        }
    }

    public void getAccountDetails(final String accessToken) {
        // The account is fetched asynchronously, so the callbacks below run later.
        AccountKit.getCurrentAccount(new AccountKitCallback<Account>() {
            @Override
            public void onSuccess(final Account account) {
                final String AccountKitId = account.getId();

                final PhoneNumber phoneNumber = account.getPhoneNumber();
                final String phoneNumberString = phoneNumber.toString();

                Logger.logDebug(5,TAG, "AccountKitId : " + AccountKitId);
                Logger.logDebug(5,TAG, "phoneNumberString : " + phoneNumberString);
                Logger.logDebug(5,TAG, "getPhoneNumber : " + phoneNumber.getPhoneNumber());
                Logger.logDebug(5,TAG, "getRawPhoneNumber : " + phoneNumber.getRawPhoneNumber());
                Logger.logDebug(5,TAG, "getCountryCode : " + phoneNumber.getCountryCode());
                Logger.logDebug(5,TAG, "getCountryCodeIso : " + phoneNumber.getCountryCodeIso());

                countryCode = phoneNumber.getCountryCode();
                contactNumber = phoneNumber.getPhoneNumber();

                // If either part is null, nothing further happens and the button stays hidden.
                if (countryCode != null && contactNumber != null) {

                    // Prefixes "+" to the combined digits after AppUtils.removeZeros and saves the
                    // region code AppUtils derives from that number.
                    String ISOCode = AppUtils.getISOFromNumber("+" + AppUtils.removeZeros(countryCode + contactNumber));

                    AppSharedPreferences.saveCountryISO(getActivity(), ISOCode);

                    requestForAuthenticationToken(accessToken);
                }
            }

            @Override
            public void onError(final AccountKitError error) {
                Logger.logDebug(5,TAG,"AccountKitError error");
                // Account Kit's own user-facing text is shown under the connectivity title, and
                // the button returns so the user can retry.
                AppUtils.myDialog(getActivity(), getString(R.string.title_connectivity_issue), error.getUserFacingMessage());
                fbAuthentication.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Posts the subscriber number, device details and the Account Kit token to the auth endpoint;
     * the reply goes to GetAuthenticationToken. Requires countryCode and contactNumber to be set
     * by getAccountDetails.
     */
    private void requestForAuthenticationToken(String accessToken) {
        Logger.logDebug(4,TAG, "requestForAuthenticationToken");
        try {
            // Uses countryCode as received from Account Kit, before the removeSign call below
            // rewrites the field.
            String userId = countryCode + contactNumber;
            FlurryAgent.setUserId(userId);
            if(AnalyticsEvent.googleTracker != null)AnalyticsEvent.googleTracker.setClientId(userId);

        } catch (Exception e) {
            Logger.logStackTrace(5,TAG,e);
        }

        String imei = AppUtils.getIMEI(getActivity());
        // Falls back to "NA" so the request always carries an imei value.
        if (imei == null) {
            imei = "NA";
        }
        String operatorCode = RoamingUtils.getOperatorCode(getActivity());
        // An empty operator code is sent as "0".
        if (operatorCode.isEmpty() && operatorCode.length() == 0) {
            operatorCode = "0";
        }
        JSONObject json = new JSONObject();
        try {
            // Rewrites the field itself, so this request and every later use, including
            // GetUserDetailTask and registerForGCMService, see the stripped code.
            countryCode = AppUtils.removeSign(countryCode);
            json.put("tnumber", countryCode + contactNumber);
            json.put("countryISO", AppUtils.getISOFromNumber("+" + AppUtils.removeZeros(countryCode + contactNumber)));
            json.put("imei", imei);
            json.put("originator", "ANDROID");
            json.put("version", AppUtils.getAppVersion(getActivity()));
            json.put("operatorId", operatorCode);
            json.put("osVersion", AppUtils.getOSVersion());
            json.put("accessToken", accessToken);

            ProgressDialog progressDialog = HTTPPostTask.createProgressBarDefault(getActivity());
            HTTPPostTask.executeTask(getActivity(), new GetAuthenticationToken(), progressDialog, json, APIConstants.API_REQ_AUTH);
            // The event is recorded whether or not the server later accepts the request.
            Map<String, String> event = new HashMap<>();
            event.put("Action", "OTP Send");
            AnalyticsEvent.addEvent("Registration",event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Handles the auth endpoint's reply: only a JSON body with errorCode 0 moves on to fetching
     * user details, and every other outcome makes the button visible again.
     */
    public class GetAuthenticationToken implements HTTPPostTask.HttpPostCallback {

        public GetAuthenticationToken() {
        }

        @Override
        public void onPostExecute(boolean error, String result) {
            // Transport failure reported by HTTPPostTask.
            if (error == true) {
                Logger.logDebug(5,TAG, getActivity().getString(R.string.connection_error_message));
                AppUtils.myDialog(getActivity(), getString(R.string.title_connectivity_issue), getString(R.string.connection_error_message));
                fbAuthentication.setVisibility(View.VISIBLE);
            } else if (result != null && !result.equalsIgnoreCase("{}")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);


                    // A missing errorCode throws here. That JSONException shows a server error and
                    // makes the button visible again.
                    int errorCode = jsonObject.getInt("errorCode");
                    Logger.logDebug(5,TAG, "errorCode:" + errorCode);
                    // On success the auth key is saved first, then GetUserDetailTask posts the
                    // stripped country code and number to the register endpoint.
                    if (errorCode == 0) {
                        String authenticationToken = jsonObject.getString("authKey");
                        AppSharedPreferences.saveAuthenticationTocken(getActivity(), authenticationToken);

                        GetUserDetailTask userDetailTask = new GetUserDetailTask(getActivity(), new UserDetailCallback(), contactNumber, countryCode);
                        userDetailTask.execute(new String[]{APIConstants.API_REGISTER});

                    } else {
                        AppUtils.myDialog(getActivity(), getString(R.string.title_server_error), getString(R.string.server_error));
                        fbAuthentication.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    Logger.logStackTrace(5,TAG,e);
                    AppUtils.myDialog(getActivity(), getString(R.string.title_server_error), getString(R.string.server_error));
                    fbAuthentication.setVisibility(View.VISIBLE);
                }

            } else {
                fbAuthentication.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Maps GetUserDetailTask's result. Network and parse errors each show a dialog, and a non-null
     * reply with no error completes registration.
     */
    private class UserDetailCallback implements GetUserDetailTask.Callback {

        @Override
        public void onPostExecute(int errorCode, String result) {
            Logger.logDebug(5,"Server Detail", "Result:" + result);
            if (errorCode == GetUserDetailTask.NETWORK_ERROR) {
                AppUtils.myDialog(getActivity(), getString(R.string.title_connectivity_issue), getString(R.string.connection_error_message));
                fbAuthentication.setVisibility(View.VISIBLE);
            } else if (errorCode == GetUserDetailTask.JSON_PARSING_ERROR) {

                AppUtils.myDialog(getActivity(), getString(R.string.title_server_error), getString(R.string.server_error));
                fbAuthentication.setVisibility(View.VISIBLE);
            } else if (result != null) {

                // The registration flag is saved before push registration and navigation.
                AppSharedPreferences.saveRegistrationStatus(getActivity(), true);
                Logger.logInfo(5,TAG, "registerForGCMService");
                registerForGCMService();
                Logger.logInfo(5,TAG, "calling handler");
                // Navigation goes through the handler with MainActivity's class name;
                // VerificationHandler treats any name other than this fragment's class as
                // completion.
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString(NEXT_FRAGMENT_NAME, MainActivity.class.getName());
                msg.setData(data);
                handler.sendMessage(msg);

            } else {
                fbAuthentication.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Sends the push registration id with the stripped country code and number, and skips the
     * update when the id is empty; getRegistrationId must not return null, since length() is
     * called on it.
     */
    public void registerForGCMService() {
        String regId = GetRegistrationId.getRegistrationId(getActivity());
        if (regId.length() != 0) {
            String destination = countryCode + contactNumber;
            GCMRegistrationHTTPRequest gcmRegisteration = new GCMRegistrationHTTPRequest(getActivity());
            gcmRegisteration.update(destination, regId);
            Logger.logInfo(5,TAG, "Ajura GCM regId:" + regId);
        }
    }

    /**
     * Adds a contact built from string resources only when ContactUtils finds none for that
     * number; any exception is logged so view creation carries on.
     */
    private void addContact() {
        try {
            String lookupUri = ContactUtils.getContactId(getActivity(), getString(R.string.ajuraCallBackNo));
            if (lookupUri == null) {
                RoamingUtils.addContact(getActivity(), getString(R.string.ajuraCallBack), getString(R.string.ajuraCallBackNo));
            }
        } catch (Exception e) {
            Logger.logStackTrace(5,TAG, e);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.logDebug(4,TAG, "onRequestPermissionsResult");

        // permissions and grantResults are parallel arrays; only a granted WRITE_CONTACTS triggers
        // work, and other grants are ignored.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                switch (permissions[i]) {
                    case Manifest.permission.WRITE_CONTACTS: {
                        Logger.logDebug(4,TAG, "i: " + i + " WRITE_CONTACTS");
                        addContact();
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        handler.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.pause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.destroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler needs the activity before any message arrives, and here it gets it before
        // the view or sign-in exist.
        handler.onCreate(getActivity());
    }

    /**
     * Declared static so it holds no reference to the fragment and receives the activity as a
     * parameter instead. It carries out the navigation chosen by the message's class name.
     */
    static class VerificationHandler extends PauseHandler {

        @Override
        protected final void handleMessage(FragmentActivity fragmentActivity, Message msg) {
            FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
            fragmentManager.beginTransaction();


            // The message must carry NEXT_FRAGMENT_NAME. This fragment's own class name pops the
            // back stack, and any other name means verification is complete.
            String nextFragmentName = msg.getData().getString(NEXT_FRAGMENT_NAME);
            if (nextFragmentName.equalsIgnoreCase(FacebookAuthenticationFragment.class.getName())) {
                Logger.logDebug(5, TAG, "Going back to subscription fragment");
                fragmentManager.popBackStack();
            } else {
                Logger.logDebug(5, TAG, "verification complete");
                // Adds the sync account and checks the app version before choosing a screen.
                AccountGeneral.addAccount(fragmentActivity);
                new GetAppVersionHTTPRequest(fragmentActivity).getLatestVersion();
                // With saved profile info, MainActivity starts and this activity finishes;
                // otherwise the profile is marked mandatory and MyProfile opens in first-time
                // mode.
                if (AppSharedPreferences.getProfileInfo(fragmentActivity) != null) {
                    Intent intent = new Intent(fragmentActivity, MainActivity.class);
                    fragmentActivity.startActivity(intent);
                    fragmentActivity.finish();
                } else {
                    AppSharedPreferences.saveProfileMandatoryStatus(fragmentActivity, true);
                    MyProfile fragment = new MyProfile();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("is_first_time", true);
                    fragment.setArguments(bundle);

                    // The pop is queued before the replace transaction is committed, so the top
                    // entry is removed first and MyProfile then fills the container.
                    fragmentManager.popBackStack();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.container, fragment, "MyProfile");
                    transaction.commit();
                }

            }
        }
    }
}
