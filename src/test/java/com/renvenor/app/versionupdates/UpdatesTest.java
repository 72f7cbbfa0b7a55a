package com.renvenor.app.versionupdates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.renvenor.app.Host;
import com.renvenor.app.MainActivity;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.database.tables.TableCheckRates;
import com.renvenor.app.database.tables.TableRoamingRates;
import com.renvenor.app.database.tables.TableServiceVersion;
import com.renvenor.app.subscription.SubscriptionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendServer;

/** Balance, data-version and app-version updates as the app makes them when it starts. */
@RunWith(RobolectricTestRunner.class)
public class UpdatesTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Host.register(app, "44", "7700913003");
    }

    private int rows(Uri uri) {
        Cursor c = app.getContentResolver().query(uri, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    private long version(long serviceId) {
        Cursor c = app.getContentResolver().query(TableServiceVersion.CONTENT_URI, new String[]{"service_version"},
                "_id=?", new String[]{String.valueOf(serviceId)}, null);
        long v = c.moveToFirst() ? c.getLong(0) : -1;
        c.close();
        return v;
    }

    @Test
    public void startRefreshesTheBalanceAndOnlyTheDataWhoseServerVersionIsNewer() {
        AppSharedPreferences.saveBalance(app, 7.5f);
        Activity main = Host.start(MainActivity.class);
        assertTrue(Host.waitFor(() -> Host.texts(main).contains("$0.00") && version(WebServiceId.COUNTRY_LIST) == 1
                && version(WebServiceId.ROAMING_RATES) == 1 && version(WebServiceId.COUNTRY_RATES) == 1));
        assertFalse(Host.texts(main).contains("$7.50"));
        assertTrue(rows(TableCheckRates.CONTENT_URI) > 0);

        // The outgoing rates are at the server's version; the roaming rates are older than it.
        app.getContentResolver().delete(TableCheckRates.CONTENT_URI, null, null);
        app.getContentResolver().delete(TableRoamingRates.CONTENT_URI, null, null);
        ContentValues older = new ContentValues();
        older.put("service_version", 0);
        app.getContentResolver().update(TableServiceVersion.CONTENT_URI, older, "_id=?",
                new String[]{String.valueOf(WebServiceId.ROAMING_RATES)});
        Host.start(MainActivity.class);
        assertTrue(Host.waitFor(() -> version(WebServiceId.ROAMING_RATES) == 1 && rows(TableRoamingRates.CONTENT_URI) > 0));
        assertEquals(0, rows(TableCheckRates.CONTENT_URI));
    }

    @Test
    public void balanceAnsweredWithErrorCode35SignsTheUserOut() {
        // The number signs in on another phone: this app's token is no longer valid.
        BackendServer.signIn("447700913003");
        Host.start(MainActivity.class);
        assertTrue(Host.waitFor(() -> !AppSharedPreferences.getRegistrationStatus(app)));
        assertEquals(SubscriptionActivity.class, Host.start(MainActivity.class).getClass());
    }

    @Test
    public void appVersionCheckKeepsAForcedUpdateAndClearsAnOptionalOne() {
        // An app update was announced (push AJ030) while the app could not check.
        AppSharedPreferences.saveAppUpdateAvailable(app, true);
        Host.start(MainActivity.class);
        assertTrue(Host.waitFor(() -> !AppSharedPreferences.isAppUpdateAvailable(app)));
        NewVersion forced = AppSharedPreferences.getNewVersionDetail(app);
        assertEquals("2.4.0", forced.getVersionName());
        assertEquals(1, forced.getVersionType());

        // Installed 2.1.0 is still allowed: the server offers 2.4.0 as optional, which is not kept.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.1.0";
        AppSharedPreferences.saveAppUpdateAvailable(app, true);
        Host.start(MainActivity.class);
        assertTrue(Host.waitFor(() -> !AppSharedPreferences.isAppUpdateAvailable(app)
                && AppSharedPreferences.getNewVersionDetail(app) == null));
    }
}
