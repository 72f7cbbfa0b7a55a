package com.renvenor.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;

import com.renvenor.app.Host;
import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.RenveNorApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.provisioning.ProvisioningServer;

/** A connectivity change starts RegisterService, which registers on the SIP stack again. */
@RunWith(RobolectricTestRunner.class)
public class NetworkChangeTest {

    private RenveNorApplication app;
    private ConnectivityManager cm;
    private NetworkInfo online;

    @Before
    public void setUp() {
        ProvisioningServer.start();
        ProvisioningServer.reset();
        app = (RenveNorApplication) RuntimeEnvironment.getApplication();
        cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        online = cm.getActiveNetworkInfo();
    }

    /** The system's connectivity broadcast; returns the service it started, run as the system would. */
    private Intent connectivityChanges() {
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.waitFor(() -> true);
        Intent started = shadowOf(app).getNextStartedService();
        if (started != null) {
            assertEquals(RegisterService.class.getName(), started.getComponent().getClassName());
            Robolectric.buildService(RegisterService.class, started).create().startCommand(0, 1);
        }
        return started;
    }

    private int statusIcon(MainActivity main) {
        ImageView icon = main.findViewById(R.id.regStatus);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void connectivityChangeRegistersSipAgain() throws Exception {
        Host.register(app, "44", "7700913039");
        MainActivity main = (MainActivity) Host.start(MainActivity.class);
        assertEquals(R.drawable.offline, statusIcon(main));

        connectivityChanges();
        assertTrue(Host.waitFor(() -> app.isLastRegFlag() && statusIcon(main) == R.drawable.online_icon));
        assertEquals("sip:sip.voip-server.example:5060", app.getAccCfg().getRegConfig().getRegistrarUri());

        // The registration ends (the network went away); the next connectivity change registers again.
        app.getAccount().setRegistration(false);
        assertTrue(Host.waitFor(() -> !app.isLastRegFlag() && statusIcon(main) == R.drawable.offline));
        connectivityChanges();
        assertTrue(Host.waitFor(() -> app.isLastRegFlag() && statusIcon(main) == R.drawable.online_icon));
        assertEquals("Registration successful", app.getLastRegStatus());

        // The operator issues the subscriber another password: the switch refuses the one the app holds.
        Host.setSubscriberField("447700913039", "password", "reissued");
        connectivityChanges();
        assertTrue(Host.waitFor(() -> !app.isLastRegFlag() && statusIcon(main) == R.drawable.offline));
        assertEquals("Registration failed: Forbidden", app.getLastRegStatus());
    }

    @Test
    public void noRegistrationWhenOfflineOrSignedOut() {
        assertNull(connectivityChanges());

        Host.register(app, "44", "7700913039");
        shadowOf(cm).setActiveNetworkInfo(null);
        assertNull(connectivityChanges());
        assertFalse(app.isLastRegFlag());

        shadowOf(cm).setActiveNetworkInfo(online);
        assertTrue(connectivityChanges() != null);
    }
}
