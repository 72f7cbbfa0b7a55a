package com.renvenor.app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.renvenor.app.ContactsHost;
import com.renvenor.app.Host;
import com.renvenor.app.R;
import com.renvenor.app.Utility.RenveNorApplication;
import com.renvenor.app.database.tables.TableSyncedContact;
import com.renvenor.app.dialer.call.CallActivity;
import com.renvenor.app.service.RegisterService;
import com.renvenor.app.sync.account.AccountGeneral;
import com.renvenor.app.sync.syncadapter.CallIntentActivity;
import com.renvenor.app.sync.syncadapter.SyncAdapter;
import com.renvenor.app.sync.syncadapter.SyncUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The contact sync marking app users, its profile rows, and a call from a profile row. */
@RunWith(RobolectricTestRunner.class)
public class ContactSyncTest {

    private RenveNorApplication app;

    @Before
    public void setUp() {
        CallActivity.currentCall = null;
        app = (RenveNorApplication) RuntimeEnvironment.getApplication();
        ContactsHost.install();
        Host.register(app, "44", "7700900315");
    }

    @After
    public void tearDown() {
        CallActivity.currentCall = null;
    }

    /** The sync framework runs the adapter on a thread of its own. */
    private void sync() throws Exception {
        Thread framework = new Thread(() -> new SyncAdapter(app, true).onPerformSync(AccountGeneral.GetAccount(),
                new Bundle(), ContactsContract.AUTHORITY, null, new SyncResult()));
        framework.start();
        framework.join(20000);
        Host.waitFor(() -> true);
    }

    private List<String> synced() {
        List<String> rows = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(TableSyncedContact.CONTENT_URI,
                new String[]{"contact_number", "is_ajura"}, null, null, "contact_number")) {
            while (c.moveToNext()) {
                rows.add(c.getString(0) + "=" + c.getInt(1));
            }
        }
        return rows;
    }

    private Cursor profiles() {
        return app.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.Data._ID, ContactsContract.Data.DATA1, ContactsContract.Data.DATA3,
                        ContactsContract.Data.DISPLAY_NAME, ContactsContract.RawContacts.ACCOUNT_TYPE},
                ContactsContract.Data.MIMETYPE + "=?", new String[]{SyncUtils.MIMETYPE}, null);
    }

    @Test
    public void syncMarksAppUsersAndTheirProfileRowStartsACall() throws Exception {
        ContactsHost.addContact("Bob Stone", "+44 7700 900777");
        ContactsHost.addContact("Star code", "*123#");
        sync();
        assertTrue("no app user among them: nothing stored", synced().isEmpty());

        ContactsHost.addContact("Alice Carter", "+44 7700 900001"); // a subscriber of the backend
        sync();
        assertEquals(java.util.Arrays.asList("447700900001=1", "447700900777=0"), synced());
        long dataId;
        try (Cursor c = profiles()) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            dataId = c.getLong(0);
            assertEquals("PING447700900001", c.getString(1));
            assertEquals(app.getString(R.string.app_name) + " Call +447700900001", c.getString(2));
            assertEquals("Alice Carter", c.getString(3));
            assertEquals(AccountGeneral.ACCOUNT_TYPE, c.getString(4));
        }
        sync();
        try (Cursor c = profiles()) {
            assertEquals("numbers already synced are not sent again", 1, c.getCount());
        }

        // the contacts app opens the profile row with VIEW
        Uri row = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId);
        Intent view = new Intent(Intent.ACTION_VIEW, row);
        assertEquals(CallIntentActivity.class.getName(), app.getPackageManager()
                .resolveActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(row, SyncUtils.MIMETYPE), 0)
                .activityInfo.name);
        Host.sipUp();
        shadowOf(app).clearStartedServices();
        CallIntentActivity tap = Robolectric.buildActivity(CallIntentActivity.class, view).setup().get();
        assertEquals(RegisterService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        Host.waitFor(() -> shadowOf(tap).peekNextStartedActivity() != null);
        Intent call = shadowOf(tap).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("PING447700900001", call.getStringExtra(CallActivity.CONTACT_NUMBER));
        assertTrue(tap.isFinishing());
    }

    @Test
    public void profileRowTappedOfflineOnlyTellsSo() {
        ContactsHost.addContact("Alice Carter", "+44 7700 900001");
        SyncUtils.updateContact(app, "447700900001");
        long dataId;
        try (Cursor c = profiles()) {
            c.moveToFirst();
            dataId = c.getLong(0);
        }
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(app).clearStartedServices();
        CallIntentActivity tap = Robolectric.buildActivity(CallIntentActivity.class,
                new Intent(Intent.ACTION_VIEW, ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId)))
                .setup().get();
        assertEquals(app.getString(R.string.internet_not_available), ShadowToast.getTextOfLatestToast());
        assertTrue(tap.isFinishing());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
