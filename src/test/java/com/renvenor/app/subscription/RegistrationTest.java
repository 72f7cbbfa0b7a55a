package com.renvenor.app.subscription;

import static com.renvenor.app.Host.dialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.accountkit.ui.AccountKitActivity;
import com.renvenor.app.Host;
import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.CountryListFragment;
import com.renvenor.app.myprofile.MyProfile;
import com.renvenor.app.myprofile.User;
import com.renvenor.app.service.RegisterService;
import com.renvenor.app.webtask.APIConstants;
import com.renvenor.app.webtask.HTTPPostTask;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import org.json.JSONObject;

import java.time.Duration;

import stubs.backend.BackendServer;

/** Registration by phone number and one-time code, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    private Application app;
    private SubscriptionActivity activity;

    @ClassRule
    public static final TestRule REAL_SPINNER = Host.realSpinner();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        BackendServer.start();
        // the user allows what the registration screen asks for
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS, Manifest.permission.RECORD_AUDIO);
        activity = (SubscriptionActivity) Host.start(MainActivity.class);
    }

    private Fragment shown() {
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private TextView view(int id) {
        return (TextView) shown().getView().findViewById(id);
    }

    /** Picks the country in the country list the country field opens. */
    private void pickCountry(String name) {
        view(R.id.tv_country_name).performClick();
        CountryListFragment list = (CountryListFragment) shown();
        ListAdapter adapter = list.getListAdapter();
        assertTrue(Host.waitFor(() -> adapter.getCount() > 0));
        for (int i = 0; i < adapter.getCount(); i++) {
            if (name.equals(((Cursor) adapter.getItem(i)).getString(1))) {
                adapter.getView(i, null, list.getListView()).findViewById(R.id.rowViewContainer).performClick();
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** Number typed, Continue, and Yes in the confirmation; waits for the screen the reply leads to. */
    private void requestCode(String number) {
        assertTrue(shown() instanceof SubscriptionFragment);
        view(R.id.subsciber_number).setText(number);
        view(R.id.btn_continue).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) confirm.findViewById(R.id.textMessageContent)).getText().toString().contains(number));
        confirm.findViewById(R.id.buttonYes).performClick();
        Host.waitFor(() -> !(shown() instanceof SubscriptionFragment) || dialogMessage() != null);
    }

    private void typeCode(String code) {
        int[] ids = {R.id.et_verification_code1, R.id.et_verification_code2, R.id.et_verification_code3, R.id.et_verification_code4};
        for (int id : ids) {
            view(id).setText("");
        }
        ShadowDialog.reset();
        for (int i = 0; i < 4; i++) {
            ((EditText) view(ids[i])).setText(code.substring(i, i + 1));
        }
    }

    private void waitForDialog(String expected) {
        Host.waitFor(() -> expected.equals(dialogMessage()));
        assertEquals(expected, dialogMessage());
    }

    @Test
    public void newNumberRegistersThroughFirstTimeProfileToPhoneScreen() {
        pickCountry("United Kingdom");
        assertEquals("+44", view(R.id.tv_country_code).getText().toString());
        requestCode("7700909101");
        assertTrue(shown() instanceof EnterVerification);
        assertEquals(activity.getString(R.string.otp_sms) + "44-7700909101", view(R.id.txt_number_display).getText().toString());

        typeCode(BackendServer.lastOtp("447700909101"));
        assertTrue(Host.waitFor(() -> shown() instanceof MyProfile));
        assertTrue(AppSharedPreferences.getRegistrationStatus(app));
        assertEquals("447700909101", AppSharedPreferences.getUserId(app));
        assertTrue(AppSharedPreferences.isProfileMandatory(app));
        // SIP registration is started with the account fetched
        Intent sip = shadowOf(app).getNextStartedService();
        assertEquals(RegisterService.class.getName(), sip.getComponent().getClassName());
        assertEquals("447700909101", ((User) sip.getParcelableExtra(RegisterService.USER)).getUserId());

        // the first-time profile: name and e-mail, then on to the phone screen
        view(R.id.myName).setText("Nora Quinn");
        view(R.id.myEmail).setText("nora@mail.example");
        view(R.id.saveDetails).performClick();
        assertTrue(Host.waitFor(() -> activity.isFinishing()));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Nora Quinn", AppSharedPreferences.getProfileInfo(app).getUserName());
    }

    /** The backend call an already registered app made earlier (roaming, a travelling number). */
    private JSONObject call(String url, JSONObject request) throws Exception {
        String reply = HTTPPostTask.httpConnection(app, url, request);
        return reply.startsWith("{") ? new JSONObject(reply) : new JSONObject().put("reply", reply);
    }

    @Test
    public void facebookLoginAsFarAsTheSignInStandInAnswers() {
        Host.withText(shown().getView(), "Verify with Facebook").performClick();
        assertTrue(shown() instanceof FacebookAuthenticationFragment);
        view(R.id.fbAutentication).performClick();
        Intent login = Host.next(activity, AccountKitActivity.class);
        assertNotNull(login.getParcelableExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION));
        // the sign-in stand-in answers at once: cancelled, so no one is registered
        AccountKitActivity signIn = Robolectric.buildActivity(AccountKitActivity.class, login).setup().get();
        shadowOf(activity).receiveResult(login, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        assertTrue(view(R.id.fbAutentication).isShown());
        assertFalse(AppSharedPreferences.getRegistrationStatus(app));
        activity.onBackPressed();
        assertTrue(shown() instanceof SubscriptionFragment);
    }

    @Test
    public void knownSubscriberGoesStraightToPhoneScreen() throws Exception {
        // the number filled in its profile on an earlier install
        AppSharedPreferences.saveAuthenticationTocken(app, BackendServer.signIn("447700909105"));
        call(APIConstants.API_UPDATE_PROFILE, new JSONObject().put("tnumber", "447700909105")
                .put("name", "Sam Miller").put("email", "sam@mail.example"));

        pickCountry("United Kingdom");
        requestCode("7700909105");
        typeCode(BackendServer.lastOtp("447700909105"));
        assertTrue(Host.waitFor(() -> activity.isFinishing()));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Sam Miller", AppSharedPreferences.getProfileInfo(app).getUserName());
    }

    @Test
    public void accountWithTravellingNumberKeepsHomeAndRoamingCallThroughNumbers() throws Exception {
        // the number has roaming with a travelling number in the US, set up from an earlier install
        AppSharedPreferences.saveAuthenticationTocken(app, BackendServer.signIn("447700909104"));
        String did = call(APIConstants.API_SUBSCRIBE_ROAMING, new JSONObject().put("tnumber", "447700909104")).getString("did");
        String travelDid = call(APIConstants.API_TRAVELING_COUNTRY, new JSONObject().put("tnumber", "447700909104")
                .put("did", did).put("tcnumber", "12125550199").put("countryISO", "US").put("priority", 1)).getString("reply");

        pickCountry("United Kingdom");
        requestCode("7700909104");
        typeCode(BackendServer.lastOtp("447700909104"));
        assertTrue(Host.waitFor(() -> shown() instanceof MyProfile));
        assertEquals(did, AppSharedPreferences.getDIDNumber(app));
        assertEquals("12125550199", AppSharedPreferences.getTravelingCountryNumber(app));
        assertEquals("442071830100", AppSharedPreferences.getCallThroughDID(app));
        assertEquals(travelDid, AppSharedPreferences.getRoamingCallThroughDID(app));
    }

    @Test
    public void shortNumberWrongCodeAndTooManyAttempts() {
        pickCountry("United Kingdom");
        view(R.id.subsciber_number).setText("00012345");
        view(R.id.btn_continue).performClick();
        assertEquals(activity.getString(R.string.alert_enter_valid_number), ShadowToast.getTextOfLatestToast());
        assertTrue(shown() instanceof SubscriptionFragment);

        requestCode("7700909102");
        String code = BackendServer.lastOtp("447700909102");
        String wrong = code.equals("1111") ? "2222" : "1111";
        typeCode(wrong);
        waitForDialog(activity.getString(R.string.wrong_otp_msg));
        typeCode(wrong);
        waitForDialog(activity.getString(R.string.wrong_otp_msg));
        typeCode(wrong);
        waitForDialog(activity.getString(R.string.otp_max_limit_reached));
        // the code is spent: back to the number screen, not registered
        assertTrue(Host.waitFor(() -> shown() instanceof SubscriptionFragment));
        assertFalse(AppSharedPreferences.getRegistrationStatus(app));
    }

    /** Lets the code timer run out; a new timer starts when a requested code is on its way. */
    private void timerEnds() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(46));
    }

    private void waitTimerRunning() {
        assertTrue(Host.waitFor(() -> view(R.id.txt_timer).getText().length() > 0));
    }

    @Test
    public void codeByCallResendAndBlockedAfterTooManyRequests() {
        pickCountry("United Kingdom");
        requestCode("7700909103");                                   // request 1, by SMS
        String code = BackendServer.lastOtp("447700909103");
        assertFalse(view(R.id.btn_resend).isEnabled());
        // no code typed before the timer ends: the code comes by a call
        timerEnds();                                                 // request 2, by call
        assertEquals(activity.getString(R.string.verification_call_shortly), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.otp_call) + "44-7700909103", view(R.id.txt_number_display).getText().toString());
        waitTimerRunning();
        timerEnds();
        assertTrue(view(R.id.btn_resend).isEnabled());
        view(R.id.btn_resend).performClick();                        // request 3, by SMS
        waitTimerRunning();
        assertFalse(view(R.id.btn_resend).isEnabled());
        assertEquals(activity.getString(R.string.otp_sms) + "44-7700909103", view(R.id.txt_number_display).getText().toString());
        assertEquals(code, BackendServer.lastOtp("447700909103"));

        timerEnds();
        view(R.id.btn_request_call).performClick();                  // request 4
        waitTimerRunning();
        timerEnds();
        view(R.id.btn_resend).performClick();                        // request 5
        waitTimerRunning();
        timerEnds();
        view(R.id.btn_request_call).performClick();                  // request 6: blocked
        waitForDialog(activity.getString(R.string.msg_block_for_otp_request));
        assertTrue(Host.waitFor(() -> shown() instanceof SubscriptionFragment));
        assertFalse(AppSharedPreferences.getRegistrationStatus(app));
    }
}
