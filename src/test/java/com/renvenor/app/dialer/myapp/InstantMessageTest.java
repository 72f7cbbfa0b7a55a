package com.renvenor.app.dialer.myapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import com.renvenor.app.Host;
import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.RenveNorApplication;
import com.renvenor.app.database.tables.TableChat;
import com.renvenor.app.database.tables.TableHistory;
import com.renvenor.app.database.tables.TableVoiceMails;
import com.renvenor.app.support.SupportActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** MESSAGE requests reaching the SIP account (MyAccount.onInstantMessage) and their handlers. */
@RunWith(RobolectricTestRunner.class)
public class InstantMessageTest {

    private static final String SERVER = "sip:10000000@voip-server.example";
    private RenveNorApplication app;
    private MyAccount account;

    @Before
    public void setUp() {
        app = (RenveNorApplication) RuntimeEnvironment.getApplication();
        Host.register(app, "44", "7700900311");
        account = Host.sipUp();
    }

    private void deliver(String... lines) throws Exception {
        account.deliverInstantMessage(SERVER, String.join("\r\n", lines));
        Host.waitFor(() -> true);
    }

    private List<String> column(android.net.Uri uri, String col, String order) {
        List<String> values = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(uri, new String[]{col}, null, null, order)) {
            while (c.moveToNext()) {
                values.add(c.getString(0));
            }
        }
        return values;
    }

    private List<String> actions() {
        List<String> actions = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            actions.add(i.getAction());
        }
        return actions;
    }

    @Test
    public void historyBatchSavesRowsAndBalanceShowsOnPhoneScreen() throws Exception {
        int balances = Collections.frequency(actions(), "com.renvenor.app.BALANCE");
        MainActivity main = (MainActivity) Host.start(MainActivity.class);
        // the phone screen's own balance fetch answers first
        Host.waitFor(() -> Collections.frequency(actions(), "com.renvenor.app.BALANCE") > balances);
        deliver("type=1", "GMT=+00:00", "balance=7.25",
                "Callback=1", "447700900311,447700900555,1,2024-03-01 10:15:00,65,0.12,cb-1",
                "Roaming=1", "447700900777,447700900311,2,2024-03-01 11:00:00,30,0.05,rm-1",
                "Ajura=0",
                "Freecall=1", "447700900311,447700900555,1,2024-03-01 10:15:00,70,0.00,cb-1");
        Host.waitFor(() -> column(TableHistory.CONTENT_URI, "call_id", null).size() == 2);

        try (Cursor c = app.getContentResolver().query(TableHistory.CONTENT_URI,
                new String[]{"contact_number", "call_type", "call_mode", "call_duration", "call_charge"},
                null, null, "call_id")) {
            assertEquals(2, c.getCount());
            c.moveToFirst(); // cb-1: the called number, type 0, the free-call row's duration and charge
            assertEquals("447700900555", c.getString(0));
            assertEquals(0, c.getInt(1));
            assertEquals(1, c.getInt(2));
            assertEquals(70, c.getInt(3));
            assertEquals(0.0, c.getDouble(4), 0.001);
            c.moveToNext(); // rm-1: the caller, type 1, mode 2
            assertEquals("447700900777", c.getString(0));
            assertEquals(1, c.getInt(1));
            assertEquals(2, c.getInt(2));
            assertEquals(30, c.getInt(3));
        }
        assertEquals(7.25f, AppSharedPreferences.getBalance(app), 0.001f);
        Host.waitFor(() -> balanceText(main).contains("7.25"));
        assertTrue(balanceText(main), balanceText(main).contains("7.25"));

        // the same call again only updates its charge; an unreadable balance leaves the saved one
        deliver("type=1", "GMT=+00:00", "balance=oops",
                "Roaming=1", "447700900777,447700900311,2,2024-03-01 11:00:00,30,0.09,rm-1");
        assertEquals(2, column(TableHistory.CONTENT_URI, "call_id", null).size());
        assertEquals(0.09, Double.parseDouble(column(TableHistory.CONTENT_URI, "call_charge", "call_id").get(1)), 0.001);
        assertEquals(7.25f, AppSharedPreferences.getBalance(app), 0.001f);
    }

    private static String balanceText(MainActivity main) {
        TextView text = (TextView) main.getWindow().getDecorView().findViewById(R.id.weatherMenuText);
        return text == null ? "" : text.getText().toString();
    }

    @Test
    public void balanceMessageSavesBalanceAndNotifiesRecharge() throws Exception {
        deliver("type=2", "Balance=3.5", "Recharge=5");
        assertEquals(3.5f, AppSharedPreferences.getBalance(app), 0.001f);
        assertTrue(actions().contains("com.renvenor.app.BALANCE"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        assertEquals(1, all.size());
        String text = String.valueOf(shadowOf(all.get(0)).getContentText());
        assertTrue(text, text.contains(app.getString(R.string.recharge_of) + " $ 5 " + app.getString(R.string.is_successful)));
    }

    @Test
    public void voicemailListReplacesStoredList() throws Exception {
        deliver("type=3", "GMT=+00:00", "count=2",
                "11,447700900901,2024-03-01 09:00:00,0",
                "12,447700900902,2024-03-01 09:30:00,1");
        assertEquals(2, column(TableVoiceMails.CONTENT_URI, "serialNumber", null).size());
        // a later list: 12 is heard now, 11 gone, a count larger than the rows, a short row skipped
        deliver("type=3", "GMT=+00:00", "count=5",
                "12,447700900902,2024-03-01 09:30:00,0",
                "13,447700900903");
        assertEquals(java.util.Arrays.asList("12"), column(TableVoiceMails.CONTENT_URI, "serialNumber", null));
        assertEquals("0", column(TableVoiceMails.CONTENT_URI, "status", null).get(0));
        // a header without a count leaves the list as it is
        deliver("type=3", "GMT=+00:00", "count=x");
        assertEquals(1, column(TableVoiceMails.CONTENT_URI, "serialNumber", null).size());
    }

    @Test
    public void callForwardingResultGoesToRoamingOrDevice() throws Exception {
        AppSharedPreferences.saveRoamingAvailability(app, false);
        AppSharedPreferences.saveRoamingDeviceAvailablity(app, false);
        AppSharedPreferences.saveTestForwardingStatus(app, false);
        deliver("type=4");
        assertFalse("neither roaming nor device: nothing", AppSharedPreferences.getTestForwardingStatus(app));
        assertFalse(actions().contains("com.renvenor.app.ACTION_CALL_FORWARDING_VERIFICATION"));

        AppSharedPreferences.saveRoamingAvailability(app, true);
        AppSharedPreferences.saveDIDNumber(app, "447700950001");
        deliver("type=5");
        assertFalse(AppSharedPreferences.getTestForwardingStatus(app));
        assertTrue(actions().contains("com.renvenor.app.ACTION_CALL_FORWARDING_VERIFICATION"));
        deliver("type=4");
        assertTrue(AppSharedPreferences.getTestForwardingStatus(app));
        deliver("type=5");
        assertTrue("a verified forwarding stays verified", AppSharedPreferences.getTestForwardingStatus(app));

        AppSharedPreferences.saveRoamingAvailability(app, false);
        AppSharedPreferences.saveRoamingDeviceAvailablity(app, true);
        AppSharedPreferences.saveTestForwardingStatus(app, false);
        deliver("type=4");
        assertTrue("device forwarding verified", AppSharedPreferences.getTestForwardingStatus(app));
    }

    @Test
    public void deviceVerificationStatusIsBroadcast() throws Exception {
        deliver("type=7", "deviceId=D1", "status=2");
        Intent last = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.renvenor.app.ACTION_DEVICE_VERIFICATION".equals(i.getAction())) {
                last = i;
            }
        }
        assertNotNull(last);
        assertEquals(2, last.getIntExtra("device_status", -1));
    }

    @Test
    public void supportReplyStoredOnceWithItsExtraLines() throws Exception {
        SupportActivity.IS_SEEN = false; // the chat is not open
        deliver("type=6", "time=1709280000000", "msg=Hello", "second line");
        deliver("type=6", "time=1709280000000", "msg=Hello", "second line");
        deliver("type=6", "time=notanumber", "msg=Lost");
        deliver("unknown");
        deliver("type=42");
        try (Cursor c = app.getContentResolver().query(TableChat.CONTENT_URI,
                new String[]{"message", "message_type", "is_seen"}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("Hello\nsecond line", c.getString(0));
            assertEquals(2, c.getInt(1));
            assertEquals(0, c.getInt(2));
        }
    }
}
