package com.renvenor.app.roamingdevice;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.renvenor.app.Host;
import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.RenveNorApplication;
import com.renvenor.app.dialer.myapp.MyAccount;
import com.renvenor.app.navigationdrawer.NavigationList;
import com.renvenor.app.roaming.RoamingStatusFragment;
import com.renvenor.app.roaming.ServiceFreeDID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubs.backend.BackendServer;

/** Roaming through a GSM device, for a country with device roaming and no DID roaming (DE). */
@RunWith(RobolectricTestRunner.class)
public class RoamingDeviceTest {

    private static final String SERVER = "sip:10000000@voip-server.example";
    private RenveNorApplication app;
    private MyAccount account;

    @Before
    public void setUp() {
        app = (RenveNorApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void deviceSetUpWithAnotherSimVerifiedOnRetryThenForwardingConfirmed() throws Exception {
        MainActivity main = startOnDeviceSetup("1511238001");
        main.findViewById(R.id.radio_haveGSMDevice).performClick();
        assertTrue(Host.waitFor(() -> current(main) instanceof DeviceConfigurationFragment));
        String deviceId = ((TextView) main.findViewById(R.id.labelDeviceID)).getText().toString().replace("Device ID: ", "");
        assertTrue(((TextView) main.findViewById(R.id.labelDevicePass)).getText().toString().matches("Device password: \\w{10}"));

        ((EditText) main.findViewById(R.id.edit_another_email)).setText("me@mail.example");
        main.findViewById(R.id.btn_send).performClick();
        assertTrue(Host.waitFor(() -> dialogTexts().contains(app.getString(R.string.msg_email_sent))));
        tapInDialog(R.id.buttonOk);

        main.findViewById(R.id.btn_proceed).performClick();
        assertTrue(Host.waitFor(() -> current(main) instanceof GsmSimSetupFragment));
        main.findViewById(R.id.radio_useAnotherSIM).performClick();
        ((EditText) main.findViewById(R.id.text_another_number)).setText("15112345670");
        main.findViewById(R.id.btn_proceed).performClick();
        assertTrue(Host.waitFor(() -> current(main) instanceof DeviceVerificationFragment));
        assertEquals(deviceId, AppSharedPreferences.getDIDNumber(app));

        // The device fails its first check; the retry keeps the SIM, and its forwarding code is dialled.
        account.deliverInstantMessage(SERVER, "type=7\r\ndevice=" + deviceId + "\r\nstatus=2");
        assertTrue(Host.waitFor(() -> current(main) instanceof DeviceVerificationFailedFragment));
        main.findViewById(R.id.verify_device_forwarding).performClick();
        assertTrue(Host.waitFor(() -> current(main) instanceof DeviceVerificationFragment));
        account.deliverInstantMessage(SERVER, "type=7\r\ndevice=" + deviceId + "\r\nstatus=1");
        assertTrue(Host.waitFor(() -> current(main) instanceof DeviceCallForwardingFragment));
        assertTrue(Host.texts(main).contains("+4915112345670"));
        assertEquals("[*21*+4915112345670#]", dialed(main).toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(Host.waitFor(() -> accountInt("isDeviceForwardSuccess") == 1));
        account.deliverInstantMessage(SERVER, "type=4");
        assertTrue(Host.waitFor(() -> current(main) instanceof RoamingStatusFragment));
        assertTrue(Host.texts(main).contains("Your roaming is active."));
        assertTrue(textsOf(drawerRow(main, NavigationList.POSITION_ROAMING)).contains(app.getString(R.string.message_device_activated)));
        assertEquals(deviceId, account().getJSONObject("deviceroamingbo").getString("didNumber"));
        main.onBackPressed();
        assertTrue(Host.waitFor(() -> !(current(main) instanceof RoamingStatusFragment)));
    }

    @Test
    public void orderPageInputChecksAndOwnSimWhoseForwardingFailsFreesTheDevice() throws Exception {
        MainActivity main = startOnDeviceSetup("1511238002");
        main.findViewById(R.id.radio_orderGSMDevice).performClick();
        Intent order = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderGSMDeviceActivity.class.getName(), order.getComponent().getClassName());
        OrderGSMDeviceActivity page = Robolectric.buildActivity(OrderGSMDeviceActivity.class, order).setup().get();
        WebView web = (WebView) page.findViewById(R.id.webView);
        ((OrderGSMDeviceActivity.JavaScriptInterface) shadowOf(web).getJavascriptInterface("App")).cancel();
        assertTrue(page.isFinishing());

        main.findViewById(R.id.radio_haveGSMDevice).performClick();
        assertTrue(Host.waitFor(() -> current(main) instanceof DeviceConfigurationFragment));
        ((EditText) main.findViewById(R.id.edit_another_email)).setText("me@mail");
        main.findViewById(R.id.btn_send).performClick();
        assertTrue(dialogTexts().contains(app.getString(R.string.profile_valid_email)));
        tapInDialog(R.id.buttonOk);

        main.findViewById(R.id.btn_proceed).performClick();
        assertTrue(Host.waitFor(() -> current(main) instanceof GsmSimSetupFragment));
        main.findViewById(R.id.radio_useAnotherSIM).performClick();
        ((EditText) main.findViewById(R.id.text_another_number)).setText("1511");
        main.findViewById(R.id.btn_proceed).performClick();
        assertTrue(dialogTexts().contains(app.getString(R.string.alert_enter_valid_number)));
        tapInDialog(R.id.buttonOk);

        // The subscriber's own SIM: nothing to dial, forwarding is tested at once and fails.
        main.findViewById(R.id.radio_useMySIM).performClick();
        main.findViewById(R.id.btn_proceed).performClick();
        assertTrue(Host.waitFor(() -> current(main) instanceof DeviceVerificationFragment));
        account.deliverInstantMessage(SERVER, "type=7\r\ndevice=x\r\nstatus=1");
        assertTrue(Host.waitFor(() -> current(main) instanceof DeviceCallForwardingFragment));
        assertEquals("[]", dialed(main).toString());
        assertTrue(Host.waitFor(() -> accountInt("isDeviceForwardSuccess") == 1));
        account.deliverInstantMessage(SERVER, "type=5");
        assertTrue(Host.waitFor(() -> current(main) instanceof DeviceCallForwardingFailedFragment));

        // Leaving the failed screen other than by retrying frees the device's roaming.
        main.getSupportFragmentManager().popBackStack();
        Host.waitFor(() -> !(current(main) instanceof DeviceCallForwardingFailedFragment));
        Intent service;
        do {
            service = shadowOf(app).getNextStartedService();
        } while (service != null && !service.getComponent().getClassName().equals(ServiceFreeDID.class.getName()));
        assertNotNull(service);
        Robolectric.buildIntentService(ServiceFreeDID.class, service).create().startCommand(0, 1);
        assertTrue(Host.waitFor(() -> AppSharedPreferences.getDIDNumber(app) == null));
        assertFalse(account().has("deviceroamingbo"));
    }

    @Test
    public void verificationThatFailsAfterItsScreenIsLeftShowsNothing() throws Exception {
        MainActivity main = startOnDeviceSetup("1511238003");
        main.findViewById(R.id.radio_haveGSMDevice).performClick();
        assertTrue(Host.waitFor(() -> current(main) instanceof DeviceConfigurationFragment));
        main.findViewById(R.id.btn_proceed).performClick();
        assertTrue(Host.waitFor(() -> current(main) instanceof GsmSimSetupFragment));
        main.findViewById(R.id.radio_useMySIM).performClick();
        main.findViewById(R.id.btn_proceed).performClick();
        assertTrue(Host.waitFor(() -> current(main) instanceof DeviceVerificationFragment));
        account.deliverInstantMessage(SERVER, "type=7\r\ndevice=x\r\nstatus=2");
        assertTrue(Host.waitFor(() -> current(main) instanceof DeviceVerificationFailedFragment));

        // the retry's request is sent, the screen is left, then the request fails
        BackendServer.stop();
        try {
            main.findViewById(R.id.verify_device_forwarding).performClick();
            main.getSupportFragmentManager().executePendingTransactions();
            assertTrue(current(main) instanceof DeviceVerificationFragment);
            main.getSupportFragmentManager().popBackStackImmediate();
            Host.waitFor(() -> false, 3);
            assertFalse(current(main) instanceof DeviceVerificationFragment);
        } finally {
            BackendServer.start();
        }
    }

    /** A registered DE subscriber with SIP up; the drawer's roaming switch, then Proceed. */
    private MainActivity startOnDeviceSetup(String number) {
        Host.register(app, "49", number);
        // What the registration screen saves with the chosen country.
        AppSharedPreferences.saveCountryISO(app, "DEU");
        account = Host.sipUp();
        MainActivity main = (MainActivity) Host.start(MainActivity.class);
        drawerRow(main, NavigationList.POSITION_ROAMING).findViewById(R.id.ns_roam_switch).performClick();
        assertTrue(Host.waitFor(() -> current(main) instanceof RoamingDeviceFragment));
        main.findViewById(R.id.btn_proceed).performClick();
        assertTrue(Host.waitFor(() -> current(main) instanceof DeviceSetupFragment));
        return main;
    }
}
