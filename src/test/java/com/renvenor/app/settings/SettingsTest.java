package com.renvenor.app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renvenor.app.Host;
import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.gcm.GcmIntentService;
import com.renvenor.app.navigationdrawer.NavigationList;
import com.renvenor.app.webtask.APIConstants;
import com.renvenor.app.webtask.HTTPPostTask;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Settings, from the drawer's settings row: language, caller ID, notification switches. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static final Locale START_LOCALE = Locale.getDefault();
    private Application app;
    private MainActivity main;

    @After
    public void restoreLocale() {
        Locale.setDefault(START_LOCALE);
    }

    private void openSettings(String countryCode, String number) {
        app = RuntimeEnvironment.getApplication();
        Host.register(app, countryCode, number);
        main = (MainActivity) Host.start(MainActivity.class);
        ListView list = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        int row = NavigationList.POSITION_SETTINGS;
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        assertTrue(shown() instanceof AppSettings);
    }

    private Fragment shown() {
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private View view(int id) {
        return shown().getView().findViewById(id);
    }

    private TextView text(int id) {
        return (TextView) view(id);
    }

    /** GCM delivers a push to the app's receiver; the host runs the service it starts. */
    private void push(String... keyValues) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.addCategory(app.getPackageName());
        for (int i = 0; i < keyValues.length; i += 2) {
            intent.putExtra(keyValues[i], keyValues[i + 1]);
        }
        shadowOf(app).clearStartedServices();
        shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
        app.sendBroadcast(intent);
        Host.waitFor(() -> true);
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null
                && !GcmIntentService.class.getName().equals(started.getComponent().getClassName())) {
        }
        assertNotNull(started);
        GcmIntentService service = Robolectric.buildIntentService(GcmIntentService.class, started).create().startCommand(0, 1).get();
        assertTrue(Host.waitFor(() -> shadowOf(service).isStoppedBySelf()));
    }

    private List<String> notifications() {
        List<String> texts = new ArrayList<>();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            texts.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        return texts;
    }

    @Test
    public void languageChosenIsAppliedAndShown() {
        openSettings("44", "7700909301");
        view(R.id.settings_language).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(5);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("de", AppSharedPreferences.getLanguagePreference(app));
        assertEquals("de", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
        Host.waitFor(() -> "German".equals(text(R.id.selectedLanguage).getText().toString()));
        assertTrue(shown() instanceof AppSettings);
        assertEquals("German", text(R.id.selectedLanguage).getText().toString());
    }

    @Test
    public void callerIdGlobalNumberPendingThenActivatedThenOwnNumberAgain() throws Exception {
        // a subscriber with a global number bought earlier
        app = RuntimeEnvironment.getApplication();
        Host.register(app, "34", "612345001");
        String global = new JSONObject(HTTPPostTask.httpConnection(app, APIConstants.API_SUBSCRIBE_AJURA,
                new JSONObject().put("tnumber", "34612345001").put("countryISO", "US").put("daysValid", "30")))
                .getString("didNumber");
        openSettings("34", "612345001");

        view(R.id.settings_caller_id).performClick();
        assertTrue(shown() instanceof CallerIdFragment);
        assertEquals("+34612345001", text(R.id.currentId).getText().toString());
        ToggleButton own = (ToggleButton) view(R.id.switch_caller_id);
        assertTrue(own.isChecked());

        shown().getView().findViewById(R.id.ajuraNumberID).performClick();
        assertTrue(shown() instanceof AjuraNumberIdFragment);
        ListView numbers = shown().getView().findViewById(R.id.ajuraNumberIds);
        assertTrue(Host.waitFor(() -> numbers.getAdapter() != null && numbers.getAdapter().getCount() == 1));
        numbers.performItemClick(numbers.getAdapter().getView(0, null, numbers), 0, 0);
        assertTrue(Host.waitFor(() -> AppSharedPreferences.getCallerIdStatus(app) == 1));
        assertEquals(global, AppSharedPreferences.getUserCallerID(app));
        TextView row = numbers.getAdapter().getView(0, null, numbers).findViewById(R.id.ajuraNumber);
        assertEquals("+" + global + "(" + main.getString(R.string.res_pending) + ")", row.getText().toString());

        // the operator approves it and says so by push
        stubs.backend.BackendServer.approveCallerId("34612345001");
        push("type", "12", "callIdStatus", "2");
        assertEquals(2, AppSharedPreferences.getCallerIdStatus(app));
        row = numbers.getAdapter().getView(0, null, numbers).findViewById(R.id.ajuraNumber);
        assertEquals("+" + global + "(" + main.getString(R.string.res_activated) + ")", row.getText().toString());

        main.onBackPressed();
        assertTrue(shown() instanceof CallerIdFragment);
        assertEquals("+" + global, text(R.id.currentId).getText().toString());
        own = (ToggleButton) view(R.id.switch_caller_id);
        assertFalse(own.isChecked());
        // back to the own number
        own.performClick();
        assertTrue(Host.waitFor(() -> AppSharedPreferences.getCallerIdStatus(app) == 0));
        assertEquals("+34612345001", text(R.id.currentId).getText().toString());
        assertTrue(own.isChecked());
        JSONObject account = new JSONObject(HTTPPostTask.httpConnection(app, APIConstants.API_REGISTER,
                new JSONObject().put("tnumber", "34612345001")));
        assertEquals(0, account.getInt("callerIdStatus"));
    }

    @Test
    public void notificationSwitchesDecideWhatPushesShow() {
        openSettings("44", "7700909302");
        view(R.id.settings_notification).performClick();
        assertTrue(shown() instanceof NotificationFragment);
        ToggleButton all = (ToggleButton) view(R.id.switch_all_notification);
        ToggleButton general = (ToggleButton) view(R.id.switch_general);
        assertTrue(all.isChecked() && general.isChecked());

        general.performClick();
        assertFalse(all.isChecked());
        assertFalse(AppSharedPreferences.getNotificationStatus(app).isGeneral());
        push("type", "4", "info", "Cheaper calls to Spain");
        assertFalse(notifications().contains("Cheaper calls to Spain"));

        general.performClick();
        assertTrue(all.isChecked());
        push("type", "4", "info", "Cheaper calls to Spain");
        assertTrue(notifications().contains("Cheaper calls to Spain"));

        all.performClick();
        assertFalse(general.isChecked() || ((ToggleButton) view(R.id.switch_support)).isChecked());
        assertFalse(AppSharedPreferences.getNotificationStatus(app).isImportant());
        assertFalse(AppSharedPreferences.getNotificationStatus(app).isSupport());
    }
}
