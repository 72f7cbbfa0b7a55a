package com.renvenor.app.roaming;

import static com.renvenor.app.Host.account;
import static com.renvenor.app.Host.accountInt;
import static com.renvenor.app.Host.current;
import static com.renvenor.app.Host.dialed;
import static com.renvenor.app.Host.dialogTexts;
import static com.renvenor.app.Host.drawerRow;
import static com.renvenor.app.Host.tapInDialog;
import static com.renvenor.app.Host.textsOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renvenor.app.ContactsHost;
import com.renvenor.app.Host;
import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.dialer.PhoneFragment;
import com.renvenor.app.gcm.GcmIntentService;
import com.renvenor.app.navigationdrawer.NavigationList;
import com.renvenor.app.webtask.APIConstants;
import com.renvenor.app.webtask.HTTPPostTask;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Activating roaming by call forwarding, the roaming status screen, deactivating. */
@RunWith(RobolectricTestRunner.class)
public class RoamingTest {

    private static final String ACTIVATION = "RenveNor Activation";
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ContactsHost.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void activatingDialsTheForwardingCodeAndTheResultPushShowsRoamingActive() throws Exception {
        Host.register(app, "44", "7700911801");
        MainActivity main = (MainActivity) Host.start(MainActivity.class);
        assertEquals(View.GONE, drawerRow(main, NavigationList.POSITION_ROAMING).findViewById(R.id.localSimLayout).getVisibility());
        drawerRow(main, NavigationList.POSITION_ROAMING).findViewById(R.id.ns_roam_switch).performClick();
        assertTrue(Host.waitFor(() -> current(main) instanceof RoamingFragment));

        main.findViewById(R.id.btn_activateroaming).performClick();
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogTexts().contains("Continue"));
        assertTrue(dialogTexts().contains("Promotional offer"));
        tapInDialog(R.id.buttonYes);
        assertTrue(Host.waitFor(() -> current(main) instanceof CallForwardingFragment));

        String did = account().getJSONObject("roamingbo").getString("didNumber");
        assertEquals("[**21*+" + did + "#]", dialed(main).toString());
        assertEquals("[" + ACTIVATION + " **21*+" + did + "#]", contacts().toString());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        assertEquals(FreeingDIDBroadcastReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        idle(31);
        assertTrue(Host.waitFor(() -> accountInt("isForwardSuccess") == 1));
        push("200OK");
        assertTrue(Host.waitFor(() -> current(main) instanceof RoamingStatusFragment));
        assertTrue(Host.texts(main).contains("Your roaming is active."));
        assertTrue(textsOf(drawerRow(main, NavigationList.POSITION_ROAMING)).contains("Roaming activated"));
        main.onBackPressed();
        assertTrue(Host.waitFor(() -> current(main) instanceof PhoneFragment));
        assertTrue(main.getDisplayedFragment() instanceof PhoneFragment);
    }

    @Test
    public void failedVerificationRetriesThenTheFreeDidAlarmEndsRoaming() throws Exception {
        Host.register(app, "44", "7700911802");
        MainActivity main = (MainActivity) Host.start(MainActivity.class);
        main.onNavigationDrawerItemSelected(NavigationList.POSITION_ROAMING);
        Host.waitFor(() -> current(main) instanceof RoamingFragment);
        main.findViewById(R.id.btn_activateroaming).performClick();
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogTexts().contains("Continue"));
        tapInDialog(R.id.buttonYes);
        assertTrue(Host.waitFor(() -> current(main) instanceof CallForwardingFragment));
        String did = AppSharedPreferences.getDIDNumber(app);
        assertEquals("[**21*+" + did + "#]", dialed(main).toString());

        // No result within 30 s of dialing plus 120 s of verifying: failed, no warning yet.
        idle(31);
        idle(121);
        assertTrue(Host.waitFor(() -> current(main) instanceof CallForwardingFailedTemp));
        assertTrue(Host.texts(main).contains(did));
        assertFalse(main.findViewById(R.id.timeLeftView).isShown());

        // Verifying again skips dialing; a failed test call brings the warning.
        main.findViewById(R.id.verify_call_forwarding).performClick();
        assertTrue(Host.waitFor(() -> current(main) instanceof CallForwardingFragment));
        assertEquals("[]", dialed(main).toString());
        push("FAILED");
        assertTrue(Host.waitFor(() -> current(main) instanceof CallForwardingFailedTemp));
        assertTrue(main.findViewById(R.id.timeLeftView).isShown());

        // The alarm set at activation frees the unverified DID.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        alarm.operation.send();
        Host.waitFor(() -> true);
        Intent service;
        do {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (service != null && !service.getComponent().getClassName().equals(ServiceFreeDID.class.getName()));
        assertNotNull(service);
        Robolectric.buildIntentService(ServiceFreeDID.class, service).create().startCommand(0, 1);
        assertTrue(Host.waitFor(() -> current(main) instanceof CallForwardingFailed));
        assertFalse(account().has("roamingbo"));
        assertNull(AppSharedPreferences.getDIDNumber(app));

        main.findViewById(R.id.activateRoamingAgain).performClick();
        assertTrue(Host.waitFor(() -> current(main) instanceof RoamingFragment));
    }

    @Test
    public void travellingNumberAddUpdateRemoveAndCallPriority() throws Exception {
        MainActivity main = startWithActiveRoaming("7700911803");
        main.findViewById(R.id.change_travel_country_number).performClick();
        tapInDialog(R.id.listItem1);
        assertTrue(Host.waitFor(() -> current(main) instanceof UpdateTravelingCountryFragment));
        main.findViewById(R.id.btn_submit).performClick();
        assertTrue(dialogTexts().contains(app.getString(R.string.select_traveling_country)));
        tapInDialog(R.id.buttonOk);

        main.findViewById(R.id.countryName).performClick();
        assertTrue(Host.waitFor(() -> current(main) instanceof ListFragment
                && ((ListFragment) current(main)).getListAdapter() != null));
        scrollTo(((ListFragment) current(main)).getListView(), "Spain");
        tap(main, "Spain");
        assertTrue(Host.waitFor(() -> current(main) instanceof UpdateTravelingCountryFragment));
        ((EditText) main.findViewById(R.id.travelingNumber)).setText("6-1-2-3");
        main.findViewById(R.id.btn_submit).performClick();
        assertTrue(Host.waitFor(() -> dialogTexts().contains(app.getString(R.string.server_error))));
        tapInDialog(R.id.buttonOk);
        assertNull(AppSharedPreferences.getTravelingCountryNumber(app));
        ((EditText) main.findViewById(R.id.travelingNumber)).setText("612345678");
        main.findViewById(R.id.btn_submit).performClick();
        assertTrue(Host.waitFor(() -> current(main) instanceof RoamingStatusFragment));
        assertEquals(app.getString(R.string.travel_country_update_successfully), ShadowToast.getTextOfLatestToast());
        assertTrue(Host.texts(main).contains("+34612345678"));
        JSONObject roaming = account().getJSONObject("roamingbo");
        assertEquals("34612345678", roaming.getString("destCountryNum2"));
        assertEquals(1, roaming.getInt("priority"));

        // Update from a contact: the visiting country's rate shows.
        main.findViewById(R.id.change_travel_country_number).performClick();
        tapInDialog(R.id.listItem2);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("contact_number", "001 212-555-0199"));
        assertTrue(Host.waitFor(() -> current(main) instanceof UpdateTravelingCountryFragment));
        main.findViewById(R.id.btn_submit).performClick();
        assertTrue(Host.waitFor(() -> current(main) instanceof RoamingStatusFragment));
        assertTrue(Host.texts(main).contains("+12125550199"));
        assertTrue(Host.texts(main).contains("Roaming rate: 0.010 US$/min"));
        assertEquals("12125550199", account().getJSONObject("roamingbo").getString("destCountryNum2"));

        // Call priority from the drawer's roaming row: ring in the app first.
        View row = drawerRow(main, NavigationList.POSITION_ROAMING);
        assertTrue(((android.widget.CheckBox) row.findViewById(R.id.checkBoxCallPriority)).isChecked());
        row.findViewById(R.id.callReceiveLayout).performClick();
        assertTrue(dialogTexts().contains(app.getString(R.string.priority_change_msg_on_app)));
        tapInDialog(R.id.buttonYes);
        assertTrue(Host.waitFor(() -> AppSharedPreferences.getCallPriority(app) == 0));
        assertEquals(0, account().getJSONObject("roamingbo").getInt("priority"));
        assertFalse(((android.widget.CheckBox) drawerRow(main, NavigationList.POSITION_ROAMING).findViewById(R.id.checkBoxCallPriority)).isChecked());

        main.findViewById(R.id.change_travel_country_number).performClick();
        tapInDialog(R.id.listItem3);
        assertTrue(Host.waitFor(() -> Host.texts(main).contains(app.getString(R.string.addtravelnumber))));
        assertFalse(Host.texts(main).contains("+12125550199"));
        assertEquals("0", account().getJSONObject("roamingbo").getString("destCountryNum2"));
        assertNull(AppSharedPreferences.getTravelingCountryNumber(app));
    }

    @Test
    public void travellingNumberForRoamingEndedElsewhereReturnsToActivation() throws Exception {
        MainActivity main = startWithActiveRoaming("7700911804");
        post(APIConstants.API_UNSUBSCRIBE_ROAMING, "did", AppSharedPreferences.getDIDNumber(app));

        main.findViewById(R.id.change_travel_country_number).performClick();
        tapInDialog(R.id.listItem2);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("contact_number", "+34 612 345 678"));
        assertTrue(Host.waitFor(() -> current(main) instanceof UpdateTravelingCountryFragment));
        main.findViewById(R.id.btn_submit).performClick();
        Host.waitFor(() -> app.getString(R.string.roaming_already_unsubscribed).equals(ShadowToast.getTextOfLatestToast()));
        idle(1);
        assertTrue(current(main) instanceof RoamingFragment);
        assertNull(AppSharedPreferences.getDIDNumber(app));
        assertNull(AppSharedPreferences.getTravelingCountryNumber(app));
    }

    @Test
    public void deactivatingRoamingOfflineThenOnlineAndActivatingAgainCostsTheSetupCharge() throws Exception {
        MainActivity main = startWithActiveRoaming("7700911805");
        String ussd = "**21*+" + AppSharedPreferences.getDIDNumber(app) + "#";
        ContactsHost.addContact(ACTIVATION, ussd);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();

        shadowOf(cm).setActiveNetworkInfo(null);
        main.findViewById(R.id.disable_call_forwarding).performClick();
        assertTrue(dialogTexts().contains(app.getString(R.string.unsubRoamingText)));
        tapInDialog(R.id.buttonYes);
        assertTrue(dialogTexts().contains(app.getString(R.string.internet_not_available)));
        tapInDialog(R.id.buttonOk);
        assertTrue(account().has("roamingbo"));

        shadowOf(cm).setActiveNetworkInfo(online);
        main.findViewById(R.id.disable_call_forwarding).performClick();
        tapInDialog(R.id.buttonYes);
        assertTrue(Host.waitFor(() -> current(main) instanceof RoamingFragment));
        assertFalse(account().has("roamingbo"));
        assertNull(AppSharedPreferences.getDIDNumber(app));
        assertFalse(AppSharedPreferences.getTestForwardingStatus(app));
        assertEquals("[#21#]", dialed(main).toString());
        assertEquals("[]", contacts().toString());
        assertTrue(textsOf(drawerRow(main, NavigationList.POSITION_ROAMING)).contains(app.getString(R.string.message_roaming_available)));

        // Activating again costs the set-up charge, which a zero balance can't pay.
        main.findViewById(R.id.btn_activateroaming).performClick();
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogTexts().contains("Continue"));
        assertTrue(dialogTexts().contains("Roaming set-up costs US$1.0 from your balance. Do you want to continue?"));
        tapInDialog(R.id.buttonYes);
        Host.waitFor(() -> true);
        assertTrue(dialogTexts().contains("You are short by US$1.00. Please add credit."));
        assertFalse(account().has("roamingbo"));
    }

    // ---- host helpers ----

    /** Roaming activated and its forwarding verified in an earlier session, then the app started. */
    private MainActivity startWithActiveRoaming(String number) throws Exception {
        Host.register(app, "44", number);
        String did = new JSONObject(post(APIConstants.API_SUBSCRIBE_ROAMING, "serviceid", "1")).getString("did");
        post(APIConstants.API_VALIDATE_FORWARDING, "did", did);
        Host.register(app, "44", number);
        MainActivity main = (MainActivity) Host.start(MainActivity.class);
        main.onNavigationDrawerItemSelected(NavigationList.POSITION_ROAMING);
        assertTrue(Host.waitFor(() -> current(main) instanceof RoamingStatusFragment));
        return main;
    }

    private String post(String api, String... keyValues) throws Exception {
        JSONObject json = new JSONObject().put("tnumber", AppSharedPreferences.getUserId(app));
        for (int i = 0; i < keyValues.length; i += 2) {
            json.put(keyValues[i], keyValues[i + 1]);
        }
        return HTTPPostTask.httpConnection(app, api, json);
    }

    /** The test call's result as the server pushes it. */
    private void push(String result) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("type", "3").putExtra("FRDCHK", result);
        Robolectric.buildIntentService(GcmIntentService.class, push).create().startCommand(0, 1);
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        Host.waitFor(() -> true);
    }

    private List<String> contacts() {
        List<String> names = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(Phone.CONTENT_URI, new String[]{"display_name", Phone.NUMBER}, null, null, null)) {
            while (c.moveToNext()) {
                if (!app.getString(R.string.ajuraCallBack).equals(c.getString(0))) {
                    names.add(c.getString(0) + " " + c.getString(1));
                }
            }
        }
        return names;
    }

    /** Scrolls the list to the row of the country with this name, as a finger would. */
    private static void scrollTo(ListView list, String country) {
        for (int i = 0; i < list.getCount(); i++) {
            Cursor row = (Cursor) list.getItemAtPosition(i);
            if (country.equals(row.getString(row.getColumnIndexOrThrow("countryName")))) {
                list.setSelection(i);
                Host.waitFor(() -> true);
                return;
            }
        }
    }

    /** Taps the row showing this text, as a finger on it would. */
    private static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
