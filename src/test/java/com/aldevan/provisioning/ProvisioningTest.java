package com.aldevan.provisioning;

import static com.renvenor.app.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.renvenor.app.Host;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.RenveNorApplication;
import com.renvenor.app.myprofile.User;
import com.renvenor.app.service.RegisterService;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import stubs.provisioning.ProvisioningServer;

/**
 * With byte saver on, RegisterService gets the SIP switch through provisioning (stand-in:
 * stubs.provisioning.ProvisioningServer), saves it and registers on the pjsua2 stand-in; and the
 * fallback routes a refused or unreachable server leads to.
 */
@RunWith(RobolectricTestRunner.class)
public class ProvisioningTest {

    static final String SWITCH = "sip.voip-server.example:5060";
    RenveNorApplication app;

    @BeforeClass
    public static void startServer() {
        ProvisioningServer.start();
    }

    @Before
    public void signedIn() throws Exception {
        ProvisioningServer.start();
        ProvisioningServer.reset();
        app = (RenveNorApplication) RuntimeEnvironment.getApplication();
        // a signed-in subscriber whose switch is not known yet, with the SIP password the backend issued
        AppSharedPreferences.saveRegistrationInfo(app, new User("447700900001",
                (String) Host.subscriberField("447700900001", "password"), null));
    }

    @After
    public void balanceRequestsEnded() {
        waitFor(() -> Transport_Type.balanceThreadRunning == 0, 15);
    }

    /** RegisterService as the app starts it (MainActivity.onResume, NetworkChangeReceiver). */
    void startRegisterService() {
        RegisterService.startService(app, null);
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildService(RegisterService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void switchFromProvisioningThenSipRegistration() {
        startRegisterService();

        assertTrue(waitFor(() -> app.isLastRegFlag(), 10));
        assertEquals(SWITCH, AppSharedPreferences.getRegistrationInfo(app).getServer());
        assertEquals("sip:" + SWITCH, app.getAccCfg().getRegConfig().getRegistrarUri());
        assertEquals("Registration successful", app.getLastRegStatus());
        // The reply names the balance server; the balance requests name the signed-in subscriber
        // and are answered with the balance (message 11), not an error (message 23).
        assertTrue(waitFor(() -> ProvisioningServer.served().contains("BALANCE tcp 447700900001")
                && Transport_Type.balanceThreadRunning == 0, 15));
        assertFalse(IncomingInformation.stopBalanceRequest);
    }

    @Test
    public void firstServerCutOff_secondHardCodedServerAnswers() {
        ProvisioningServer.dropNext(1);
        startRegisterService();

        assertTrue(waitFor(() -> app.isLastRegFlag(), 10));
        assertEquals(SWITCH, AppSharedPreferences.getRegistrationInfo(app).getServer());
        assertEquals(Arrays.asList("PROV tcp dropped", "PROV tcp"), ProvisioningServer.served().subList(0, 2));
    }

    @Test
    public void http_serversCutOff_publicDnsRouteAnswers() {
        app.getSharedPreferences("provisioning", Context.MODE_PRIVATE).edit()
                .putInt("transport", Transport_Type.HTTP).putInt("httpEncoding", 1).commit();
        // first and second hard-coded server, then both tries of the domain the resolver gives
        ProvisioningServer.dropNext(4);
        startRegisterService();

        assertTrue(waitFor(() -> app.isLastRegFlag(), 20));
        assertEquals(SWITCH, AppSharedPreferences.getRegistrationInfo(app).getServer());
        assertEquals(Arrays.asList("PROV http dropped", "PROV http dropped", "PROV http dropped", "PROV http dropped",
                "DNS prov.provisioning.example", "PROV http"), ProvisioningServer.served().subList(0, 6));
    }

    @Test
    public void http_addressThatNeverAnsweredIsNotSavedOrTriedAgain() {
        app.getSharedPreferences("provisioning", Context.MODE_PRIVATE).edit()
                .putInt("transport", Transport_Type.HTTP).putInt("httpEncoding", 1).commit();
        // both hard-coded servers, then both tries of each: the resolver's, the public DNS's and the new domain's address
        ProvisioningServer.dropNext(8);
        startRegisterService();

        assertTrue(waitFor(() -> ProvisioningServer.served().size() >= 9 && !ProvisioningUtils.isTalkingToProvisioning, 30));
        assertEquals(Arrays.asList("PROV http dropped", "PROV http dropped", "PROV http dropped", "PROV http dropped",
                "DNS prov.provisioning.example", "PROV http dropped", "PROV http dropped", "PROV http dropped",
                "PROV http dropped"), ProvisioningServer.served());
        assertFalse(ProvisioningUtils.isProvisioningSuccess);
        assertNull(app.getSharedPreferences("provisioning", Context.MODE_PRIVATE).getString("savedDns", null));
    }

    @Test
    public void unreachable_everyRouteThenEachProxyOfTheFreeList() {
        // the free list a former direct reply left
        app.getSharedPreferences("provisioning", Context.MODE_PRIVATE).edit()
                .putString("freeList", "proxy1.provisioning.example\nproxy2.provisioning.example\n").commit();
        ProvisioningServer.stop();
        startRegisterService();

        // each failed proxy posts 14, on which RegisterService sends to the next; past the list, 35
        assertTrue(waitFor(() -> StartProv.bssCounter == 3 && !ProvisioningUtils.isTalkingToProvisioning, 20));
        assertTrue(ProvisioningUtils.isFree);
        assertFalse(ProvisioningUtils.isProvisioningSuccess);
        assertNull(AppSharedPreferences.getRegistrationInfo(app).getServer());
        assertNull(app.getAccount());
    }

    @Test
    public void invalidOpcode_noFallbackNoRegistration() {
        ProvisioningServer.refuse("1");
        startRegisterService();

        assertTrue(waitFor(() -> !ProvisioningUtils.isTalkingToProvisioning, 10));
        assertFalse(ProvisioningUtils.isProvisioningSuccess);
        assertNull(AppSharedPreferences.getRegistrationInfo(app).getServer());
        assertNull(app.getAccount());
        assertEquals(Arrays.asList("PROV tcp"), ProvisioningServer.served());
    }
}
