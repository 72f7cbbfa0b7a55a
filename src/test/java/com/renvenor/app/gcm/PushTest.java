package com.renvenor.app.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.renvenor.app.ContactsHost;
import com.renvenor.app.Host;
import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.balancetransfer.BalanceTransferActivity;
import com.renvenor.app.buycredits.BuyCreditsActivity;
import com.renvenor.app.database.tables.TableChat;
import com.renvenor.app.database.tables.TableCheckRates;
import com.renvenor.app.database.tables.TableCountryList;
import com.renvenor.app.database.tables.TableRoamingRates;
import com.renvenor.app.myprofile.ProfileModel;
import com.renvenor.app.service.RegisterService;
import com.renvenor.app.settings.NotificationModel;
import com.renvenor.app.subscription.SwitchDetail;
import com.renvenor.app.voicemail.VoiceMail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.backend.BackendServer;

/** Pushes as GCM delivers them to the app's receiver, and the push id kept with the backend. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static final String NUMBER = "447700913001";
    private static final String BOB = "447700900555";
    private static final String STRANGER = "447700900777";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ContactsHost.install();
        ContactsHost.addContact("Bob Stone", BOB);
        Host.register(app, "44", "7700913001");
    }

    /** GCM delivers a push: an Intent to the app's receiver, which starts the service. */
    private void push(String... keyValues) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.addCategory(app.getPackageName());
        for (int i = 0; i < keyValues.length; i += 2) {
            intent.putExtra(keyValues[i], keyValues[i + 1]);
        }
        deliver(intent);
    }

    private void deliver(Intent intent) {
        shadowOf(app).clearStartedServices();
        // The sender, Google Play services, holds the permission the receiver requires.
        shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
        app.sendBroadcast(intent);
        Host.waitFor(() -> true);
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null
                && !GcmIntentService.class.getName().equals(started.getComponent().getClassName())) {
            // a service an earlier push's reply started late (the switch info's RegisterService)
        }
        assertTrue("the push started GcmIntentService", started != null);
        Robolectric.buildIntentService(GcmIntentService.class, started).create().get().onHandleIntent(started);
        Host.waitFor(() -> true);
    }

    private List<Notification> posted() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    /** The texts of the notifications shown, sorted (their ids are random). */
    private List<String> notifications() {
        List<String> texts = new ArrayList<>();
        for (Notification n : posted()) {
            texts.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        Collections.sort(texts);
        return texts;
    }

    private static List<String> sorted(String... texts) {
        Arrays.sort(texts);
        return Arrays.asList(texts);
    }

    private void clearNotifications() {
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    private int rows(Uri uri) {
        Cursor c = app.getContentResolver().query(uri, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void generalPushesNotifyWhileTheGeneralSwitchIsOn() {
        push("type", "1", "contacts", BOB);
        push("type", "1", "contacts", STRANGER);
        push("type", "1", "contacts", NUMBER);
        push("type", "4", "info", "Cheaper calls to India this week");
        push("type", "7", "voicemail", "You have a new voicemail");
        assertEquals(sorted("Bob Stone has joined RenveNor.", "Cheaper calls to India this week",
                "You have a new voicemail"), notifications());
        assertTrue(broadcast("com.renvenor.app.dialer.contacts"));

        clearNotifications();
        AppSharedPreferences.saveNotificationStatus(app, new NotificationModel(false, true, true));
        push("type", "1", "contacts", BOB);
        push("type", "4", "info", "Cheaper calls to India this week");
        push("type", "7", "voicemail", "You have a new voicemail");
        assertEquals(0, posted().size());
    }

    @Test
    public void importantPushesNotifyWhileTheImportantSwitchIsOn() {
        AppSharedPreferences.saveBalance(app, 9.5f);
        push("type", "13", "creditTransfer", BOB + "|5");
        assertTrue(Host.waitFor(() -> AppSharedPreferences.getBalance(app) == 0f));
        push("type", "13", "creditTransfer", STRANGER + "|2");
        push("type", "5", "renew", "Your global number was renewed");
        assertTrue(Host.waitFor(() -> posted().size() == 3));
        assertEquals(sorted("Bob Stone sent you US$5 credit.", "+" + STRANGER + " sent you US$2 credit.",
                "Your global number was renewed"), notifications());
        assertFalse(AppSharedPreferences.isRenewalInfoAvailable(app));

        clearNotifications();
        AppSharedPreferences.saveNotificationStatus(app, new NotificationModel(true, false, true));
        AppSharedPreferences.saveBalance(app, 9.5f);
        push("type", "13", "creditTransfer", BOB + "|5");
        push("type", "5", "renew", "Your global number was renewed");
        assertTrue(Host.waitFor(() -> !AppSharedPreferences.isRenewalInfoAvailable(app)));
        assertEquals(0, posted().size());
        assertEquals(9.5f, AppSharedPreferences.getBalance(app), 0);
    }

    @Test
    public void lowBalanceAndFamilyPushesNameTheContactWhateverTheSwitches() {
        AppSharedPreferences.saveNotificationStatus(app, new NotificationModel(false, false, false));
        push("type", "6", "zeroBal", "Bal low, " + BOB + ".");
        push("type", "6", "zeroBal", STRANGER);
        push("type", "14", "familyShare", BOB + "|1");
        push("type", "14", "familyShare", STRANGER + "|3");
        push("type", "14", "familyShare", BOB + "|4");
        push("type", "14", "familyShare", BOB + "|9");
        assertEquals(sorted("Hello Bob Stone your balance is low. Please buy credits.",
                "Your balance is low. Please buy credits.", "Bob Stone added you to their family.",
                "+" + STRANGER + " removed you from their family.", "Bob Stone left your family."), notifications());
        assertEquals(BuyCreditsActivity.class.getName(),
                opens("Your balance is low. Please buy credits.").getComponent().getClassName());
    }

    @Test
    public void dataUpdatePushesRefreshEachService() {
        app.getContentResolver().delete(TableRoamingRates.CONTENT_URI, null, null);
        app.getContentResolver().delete(TableCountryList.CONTENT_URI, null, null);
        AppSharedPreferences.saveServerInfo(app, new SwitchDetail("old.example", 5080));
        AppSharedPreferences.saveBalance(app, 3f);
        for (String service : new String[]{"AJ016", "aj026", "AJ027", "AJ005", "AJ030", "AJ009"}) {
            push("type", "2", "update", service);
        }
        assertTrue(Host.waitFor(() -> !AppSharedPreferences.isOutgoingRatesUpdateAvailable(app)
                && !AppSharedPreferences.isRoamingRatesUpadeAvailable(app)
                && !AppSharedPreferences.isCountryListUpdateAvailable(app)
                && !AppSharedPreferences.isSwitchInfoUpdateAvailable(app)
                && !AppSharedPreferences.isAppUpdateAvailable(app)
                && AppSharedPreferences.getBalance(app) == 0f));
        assertTrue(rows(TableCheckRates.CONTENT_URI) > 0);
        assertTrue(rows(TableRoamingRates.CONTENT_URI) > 0);
        assertTrue(rows(TableCountryList.CONTENT_URI) > 0);
        assertEquals("sip.voip-server.example:5060", AppSharedPreferences.getRegistrationInfo(app).getServer());
        assertEquals("2.4.0", AppSharedPreferences.getNewVersionDetail(app).getVersionName());
    }

    @Test
    public void statusPushesUpdateForwardingDeviceAndCallerIdState() {
        AppSharedPreferences.saveRoamingAvailability(app, true);
        AppSharedPreferences.saveDIDNumber(app, "44505000001");
        push("type", "3", "FRDCHK", "486BUSY");
        assertFalse(AppSharedPreferences.getTestForwardingStatus(app));
        assertTrue(broadcast("com.renvenor.app.ACTION_CALL_FORWARDING_VERIFICATION"));
        push("type", "3", "FRDCHK", "200ok");
        assertTrue(AppSharedPreferences.getTestForwardingStatus(app));

        push("type", "11", "routerRegister", "1");
        Intent verification = last("com.renvenor.app.ACTION_DEVICE_VERIFICATION");
        assertEquals(1, verification.getIntExtra("device_status", -1));

        AppSharedPreferences.saveUserCallerID(app, "447700900999");
        push("type", "12", "callIdStatus", "1");
        assertEquals(1, AppSharedPreferences.getCallerIdStatus(app));
        push("type", "12", "callIdStatus", "2");
        assertEquals(2, AppSharedPreferences.getCallerIdStatus(app));
        push("type", "12", "callIdStatus", "0");
        assertEquals(0, AppSharedPreferences.getCallerIdStatus(app));
        assertNull(AppSharedPreferences.getUserCallerID(app));

        push("type", "10");
        assertEquals(RegisterService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void supportPushesAreStoredAndSummarisedWhileTheSupportSwitchIsOn() {
        push("type", "9", "support", "Hello, how can we help?", "timestamp", "1700000000000");
        assertEquals(Arrays.asList("You have a new message from support"), notifications());
        push("type", "9", "support", "Are you still there?", "timestamp", "1700000060000");
        assertEquals(Arrays.asList("You have 2 messages from support"), notifications());
        assertEquals(2, rows(TableChat.CONTENT_URI));

        clearNotifications();
        AppSharedPreferences.saveNotificationStatus(app, new NotificationModel(true, true, false));
        push("type", "9", "support", "Bye", "timestamp", "1700000120000");
        assertEquals(3, rows(TableChat.CONTENT_URI));
        assertEquals(0, posted().size());
    }

    @Test
    public void chatSdkPushesAreHandedToTheSdk() {
        AppSharedPreferences.saveProfileInfo(app, new ProfileModel("Ann Lee", "ann@mail.example", null, null));
        push("source", "revesdk", "message", "Agent: hello Ann", "name", "Agent", "number", "7");
        Notification n = posted().get(0);
        assertEquals("New chat message", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Agent: hello Ann", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals("Ann Lee", com.elvalio.revechatsdk.Utility.ReveChat.getVisitorInfo().getName());
        assertEquals(GetRegistrationId.getRegistrationId(app), com.elvalio.revechatsdk.Utility.ReveChat.getDeviceTokenId());
    }

    @Test
    public void eachNotificationOpensTheScreenItWasPostedFor() {
        MainActivity main = (MainActivity) Host.start(MainActivity.class);
        push("type", "7", "voicemail", "You have a new voicemail");
        push("type", "13", "creditTransfer", BOB + "|5");
        assertEquals(2, posted().size());
        shadowOf(main).clearNextStartedActivities();
        // Tapping each reaches the running MainActivity (single top) with the notification's intent.
        main.onNewIntent(opens("You have a new voicemail"));
        Host.waitFor(() -> true);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof VoiceMail);
        assertNull(shadowOf(main).getNextStartedActivity());
        main.onNewIntent(opens("Bob Stone sent you US$5 credit."));
        assertEquals(BalanceTransferActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        push("type", "9", "support", "Hello, how can we help?", "timestamp", "1700000000000");
        push("type", "4", "info", "Cheaper calls to India this week");
        assertEquals(MainActivity.FRAGMENT_TO_DISPLAY_SUPPORT, opens("You have a new message from support")
                .getIntExtra(MainActivity.MAIN_ACTIVITY_FRAGMENT_TO_DISPLAY, -1));
    }

    private Intent opens(String text) {
        for (Notification n : posted()) {
            if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                return shadowOf(n.contentIntent).getSavedIntent();
            }
        }
        throw new AssertionError(text + " not shown");
    }

    @Test
    public void pushIdIsSavedWithTheBackendAndSentAgainWhenGcmChangesIt() {
        Host.start(MainActivity.class);
        String regId = GetRegistrationId.getRegistrationId(app);
        assertTrue(regId.length() > 0);
        assertTrue(Host.waitFor(() -> "success".equals(AppSharedPreferences.getGCMRegistrationStatus(app))));
        assertEquals(regId, pushKey());

        // GCM gives the app a new id while the server cannot be reached.
        BackendServer.stop();
        try {
            Intent changed = new Intent("com.google.android.c2dm.intent.REGISTRATION");
            changed.addCategory(app.getPackageName());
            changed.putExtra("registration_id", "gcm-renewed-id");
            shadowOf(app).clearStartedServices();
            shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
            app.sendBroadcast(changed);
            Host.waitFor(() -> true);
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(SendChangedGcmRegIdService.class.getName(), started.getComponent().getClassName());
            Robolectric.buildService(SendChangedGcmRegIdService.class, started).create().startCommand(0, 1);
            assertTrue(Host.waitFor(() -> AppSharedPreferences.isGcmRegIdChanged(app)));
        } finally {
            BackendServer.start();
        }
        assertEquals(regId, pushKey());

        // The next start sends it again.
        Host.start(MainActivity.class);
        assertTrue(Host.waitFor(() -> "gcm-renewed-id".equals(pushKey()) && !AppSharedPreferences.isGcmRegIdChanged(app)));
    }

    private boolean broadcast(String action) {
        return last(action) != null;
    }

    private Intent last(String action) {
        Intent found = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                found = i;
            }
        }
        return found;
    }

    /** The push id the backend stand-in keeps for this number. */
    private static String pushKey() {
        try {
            Class<?> state = Class.forName("stubs.backend.State");
            java.lang.reflect.Method find = state.getDeclaredMethod("find", String.class);
            find.setAccessible(true);
            synchronized (state) {
                Object subscriber = find.invoke(null, NUMBER);
                java.lang.reflect.Field key = subscriber.getClass().getDeclaredField("pushKey");
                key.setAccessible(true);
                return (String) key.get(subscriber);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
