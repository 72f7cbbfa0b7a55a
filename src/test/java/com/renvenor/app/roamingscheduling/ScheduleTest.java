package com.renvenor.app.roamingscheduling;

import static com.renvenor.app.Host.click;
import static com.renvenor.app.Host.dialog;
import static com.renvenor.app.Host.dialogText;
import static com.renvenor.app.Host.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import com.renvenor.app.Host;
import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.database.tables.TableRoamingSchedule;
import com.renvenor.app.navigationdrawer.NavigationList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Roaming reminders: add, list, edit, delete from the drawer; alarm, notification, snooze, dismiss, boot. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    private static final long BEFORE = 90 * 60 * 1000L;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** Picks a date and a time in the form's pickers, as the user does. */
    private static void pick(MainActivity main, Calendar when) {
        click(main, R.id.dateLayout);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> !date.isShowing());
        click(main, R.id.timeLayout);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> !time.isShowing());
    }

    private static Calendar at(int daysAhead, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, daysAhead);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private List<Long> alarmTimes() {
        List<Long> times = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            times.add(alarm.triggerAtTime);
        }
        return times;
    }

    private List<Long> storedTimes() {
        List<Long> times = new ArrayList<>();
        Cursor c = app.getContentResolver().query(TableRoamingSchedule.CONTENT_URI, null, null, null, null);
        while (c.moveToNext()) {
            times.add(c.getLong(c.getColumnIndexOrThrow("time_millisecond")));
        }
        c.close();
        return times;
    }

    /** The reminder times the server holds for the signed-in user (from its account reply). */
    private List<Long> serverTimes() throws Exception {
        JSONObject body = new JSONObject().put("tnumber", AppSharedPreferences.getUserId(app))
                .put("authKey", AppSharedPreferences.getAuthenticationTocken(app));
        JSONArray array = new JSONObject(Host.post("register", body)).getJSONArray("roamingSchedules");
        List<Long> times = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            times.add(array.getLong(i));
        }
        return times;
    }

    @Test
    public void addEditAndDeleteReminderFromTheDrawer() throws Exception {
        Host.register(app, "44", "7700923001");
        MainActivity main = (MainActivity) Host.start(MainActivity.class);
        main.onNavigationDrawerItemSelected(NavigationList.POSITION_SCHEDULE_ROAMING);
        assertTrue(Host.waitFor(() -> shown(main) instanceof ScheduleRoaming));
        // nothing chosen, then a time already past: refused here
        click(main, R.id.buttonSubmit);
        assertEquals("Please enter a valid date and time.", dialogText());
        dialog().findViewById(R.id.buttonOk).performClick();
        pick(main, at(0, 0, 1));
        click(main, R.id.buttonSubmit);
        assertEquals("Please enter a valid date and time.", dialogText());
        dialog().findViewById(R.id.buttonOk).performClick();
        assertTrue(serverTimes().isEmpty());

        Calendar first = at(1, 10, 30);
        pick(main, first);
        click(main, R.id.buttonSubmit);
        assertTrue(Host.waitFor(() -> "Your roaming activation reminder has been set.".equals(dialogText())));
        long firstTime = first.getTimeInMillis();
        assertEquals(List.of(firstTime), storedTimes());
        assertEquals(List.of(firstTime), serverTimes());
        assertEquals(List.of(firstTime - BEFORE), alarmTimes());
        dialog().findViewById(R.id.buttonOk).performClick();
        assertTrue(Host.waitFor(() -> shown(main) instanceof ScheduledRoamingList));
        String date = new SimpleDateFormat("dd-MMM-yyyy").format(first.getTime());
        assertTrue(Host.waitFor(() -> Host.texts(main).contains(date) && Host.texts(main).contains("10:30")));

        // edit: the form opens on the stored time; a new time replaces it here, on the server and in the alarm
        ListView list = (ListView) main.findViewById(R.id.scheduledRoamingListView);
        list.getAdapter().getView(0, null, list).findViewById(R.id.editSchedule).performClick();
        assertTrue(Host.waitFor(() -> shown(main) instanceof ScheduleRoaming));
        assertTrue(Host.texts(main).containsAll(List.of("Edit roaming schedule", date, "10", "30")));
        Calendar second = at(2, 8, 5);
        pick(main, second);
        click(main, R.id.buttonSubmit);
        assertTrue(Host.waitFor(() -> "Your roaming reminder has been updated.".equals(dialogText())));
        long secondTime = second.getTimeInMillis();
        assertEquals(List.of(secondTime), storedTimes());
        assertEquals(List.of(secondTime), serverTimes());
        assertEquals(List.of(secondTime - BEFORE), alarmTimes());
        dialog().findViewById(R.id.buttonOk).performClick();
        assertTrue(Host.waitFor(() -> shown(main) instanceof ScheduledRoamingList && Host.texts(main).contains("08:05")));

        // delete after confirming: gone everywhere, and the empty form shows again
        ListView list2 = (ListView) main.findViewById(R.id.scheduledRoamingListView);
        list2.getAdapter().getView(0, null, list2).findViewById(R.id.deleteSchedule).performClick();
        assertEquals("Do you want to delete this schedule?", dialogText());
        dialog().findViewById(R.id.buttonYes).performClick();
        assertTrue(Host.waitFor(() -> "Your roaming reminder has been deleted.".equals(dialogText())));
        assertTrue(storedTimes().isEmpty());
        assertTrue(serverTimes().isEmpty());
        assertTrue(alarmTimes().isEmpty());
        dialog().findViewById(R.id.buttonOk).performClick();
        assertTrue(Host.waitFor(() -> shown(main) instanceof ScheduleRoaming));
    }

    @Test
    public void bootRearmsRemindersAndTheAlarmNotifiesSnoozesAndDismisses() throws Exception {
        Host.register(app, "44", "7700923002");
        MainActivity main = (MainActivity) Host.start(MainActivity.class);
        // reminders stored before the reboot: one already past, one ahead
        long past = System.currentTimeMillis() - 60 * 60 * 1000L;
        long ahead = at(3, 9, 0).getTimeInMillis();
        for (long time : new long[]{past, ahead}) {
            ContentValues values = new ContentValues();
            values.put("time_millisecond", time);
            app.getContentResolver().insert(TableRoamingSchedule.CONTENT_URI, values);
        }
        assertTrue(alarmTimes().isEmpty());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(Host.waitFor(() -> alarmTimes().size() == 2));
        assertTrue(alarmTimes().containsAll(List.of(past - BEFORE, ahead - BEFORE)));

        // the first alarm fires: the receiver starts the service, which drops past reminders and notifies
        shadowOf(app).clearStartedServices();
        alarms().fireAlarm(alarms().getScheduledAlarms().get(0));
        Host.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(SchedulingAlarmService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(SchedulingAlarmService.class, service).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(Host.waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1));
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.msg_roaming_schedule_notification),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(List.of(ahead), storedTimes());

        // tapping it brings the app back with the reminder alert; snooze asks again in 20 minutes
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        main.onNewIntent(new Intent(tapped));
        assertTrue(Host.waitFor(() -> dialog() != null && dialog().findViewById(R.id.scheduleSnooze) != null));
        long snoozedAt = System.currentTimeMillis();
        int armed = alarmTimes().size();
        dialog().findViewById(R.id.scheduleSnooze).performClick();
        assertTrue(Host.waitFor(() -> alarmTimes().size() == armed + 1));
        List<Long> onServer = serverTimes();
        assertEquals(1, onServer.size());
        assertEquals(snoozedAt + 20 * 60 * 1000L, onServer.get(0), 5000);
        assertTrue(alarmTimes().contains(onServer.get(0)));

        // once more, dismissed: the alert closes and nothing else is asked
        main.onNewIntent(new Intent(tapped));
        assertTrue(Host.waitFor(() -> dialog() != null && dialog().findViewById(R.id.scheduleDismiss) != null));
        Dialog alert = dialog();
        alert.findViewById(R.id.scheduleDismiss).performClick();
        assertFalse(alert.isShowing());
        assertEquals(1, serverTimes().size());
    }
}
