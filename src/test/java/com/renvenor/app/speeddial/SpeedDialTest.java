package com.renvenor.app.speeddial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renvenor.app.ContactsHost;
import com.renvenor.app.Host;
import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.RenveNorApplication;
import com.renvenor.app.contactpicker.PickContactActivity;
import com.renvenor.app.dialer.call.CallActivity;
import com.renvenor.app.navigationdrawer.NavigationList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Speed dial slots assigned from the contact picker, removed, and dialled from the dial pad. */
@RunWith(RobolectricTestRunner.class)
public class SpeedDialTest {

    private RenveNorApplication app;

    @Before
    public void setUp() {
        CallActivity.currentCall = null;
        app = (RenveNorApplication) RuntimeEnvironment.getApplication();
        ContactsHost.install();
        ContactsHost.addContact("Alice Carter", "+44 7700 900401");
        ContactsHost.addContact(null, "+44 7700 900402");
        Host.register(app, "44", "7700900314");
        Host.sipUp();
    }

    @After
    public void tearDown() {
        CallActivity.currentCall = null;
    }

    /** Taps a slot's picture, picks the picker's row of the number, and hands the result back. */
    private static void pick(SpeedDialActivity speedDial, int imageId, String number) {
        speedDial.findViewById(imageId).performClick();
        ShadowActivity.IntentForResult request = shadowOf(speedDial).getNextStartedActivityForResult();
        PickContactActivity picker = picked(request, number);
        shadowOf(speedDial).receiveResult(request.intent, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        Host.waitFor(() -> true);
    }

    /** Opens the contact picker the slot asked for and picks the row of the number. */
    private static PickContactActivity picked(ShadowActivity.IntentForResult request, String number) {
        assertEquals(PickContactActivity.class.getName(), request.intent.getComponent().getClassName());
        PickContactActivity picker = Robolectric.buildActivity(PickContactActivity.class, request.intent).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.list_view_contact);
        Host.waitFor(() -> row(list, number) >= 0);
        int position = row(list, number);
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        return picker;
    }

    private static int row(ListView list, String number) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (number.equals(text(list.getChildAt(i), android.R.id.text2))) {
                return i;
            }
        }
        return -1;
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void slotAssignedFromPickerIsDialledByLongPressThenRemoved() {
        MainActivity main = (MainActivity) Host.start(MainActivity.class);
        main.onNavigationDrawerItemSelected(NavigationList.POSITION_SETTINGS);
        Host.waitFor(() -> main.findViewById(R.id.settings_speeddial) != null);
        main.findViewById(R.id.settings_speeddial).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        SpeedDialActivity speedDial = Robolectric.buildActivity(SpeedDialActivity.class, open).setup().get();
        assertEquals(View.GONE, speedDial.findViewById(R.id.removeImageView3).getVisibility());

        pick(speedDial, R.id.userImageView3, "+44 7700 900401");
        assertEquals(String.format(app.getString(R.string.msg_add_speed_dial), "Alice Carter", "+44 7700 900401", 3),
                ShadowToast.getTextOfLatestToast());
        assertEquals("Alice Carter", text(speedDial, R.id.nameTextView3));
        assertEquals("+44 7700 900401", text(speedDial, R.id.numberTextView3));
        assertEquals(View.VISIBLE, speedDial.findViewById(R.id.removeImageView3).getVisibility());

        // on the phone screen's dial pad, a long press on 3 calls the slot; on 4 nothing is set
        main.onBackPressed();
        Host.waitFor(() -> main.getWindow().getDecorView().findViewWithTag("3") != null);
        shadowOf(main).clearNextStartedActivities();
        main.getWindow().getDecorView().findViewWithTag("4").performLongClick();
        assertEquals(app.getString(R.string.speed_dial_not_assigned, 4), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        main.getWindow().getDecorView().findViewWithTag("3").performLongClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("+44 7700 900401", call.getStringExtra(CallActivity.CONTACT_NUMBER));

        speedDial.findViewById(R.id.removeImageView3).performClick();
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textMessageContent);
        assertEquals(String.format(app.getString(R.string.msg_remove_speed_dial), "Alice Carter", "+44 7700 900401", 3),
                message.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonYes).performClick();
        assertNull(SpeedDialUtils.getSpeedDialNumber(app, 3));
        assertEquals("", text(speedDial, R.id.numberTextView3));
        assertEquals(View.GONE, speedDial.findViewById(R.id.removeImageView3).getVisibility());
    }

    @Test
    public void contactWithoutNameIsNotAssignedAndSlotReassignReplacesNumber() {
        SpeedDialActivity speedDial = Robolectric.buildActivity(SpeedDialActivity.class).setup().get();
        pick(speedDial, R.id.userImageView5, "+44 7700 900402");
        assertEquals(app.getString(R.string.invalid_number), ShadowToast.getTextOfLatestToast());
        assertNull(SpeedDialUtils.getSpeedDialNumber(app, 5));

        SpeedDialUtils.saveSpeedDialEntry(app, 5, "+44 7700 900999");
        pick(speedDial, R.id.userImageView5, "+44 7700 900401");
        assertEquals("+44 7700 900401", SpeedDialUtils.getSpeedDialNumber(app, 5));
        try (android.database.Cursor c = app.getContentResolver().query(
                com.renvenor.app.database.tables.TableSpeedDial.CONTENT_URI, null, null, null, null)) {
            assertEquals("one row per slot", 1, c.getCount());
        }
    }

    @Test
    public void slotTappedBeforeTheScreenIsRecreatedGetsThePickedContact() {
        ActivityController<SpeedDialActivity> controller = Robolectric.buildActivity(SpeedDialActivity.class).setup();
        controller.get().findViewById(R.id.userImageView3).performClick();
        ShadowActivity.IntentForResult request = shadowOf(controller.get()).getNextStartedActivityForResult();
        // the screen is rebuilt (rotated) while the picker is open
        SpeedDialActivity speedDial = controller.recreate().get();
        long inContainer = speedDial.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getId() == R.id.container).count();
        assertEquals("one list in the container", 1, inContainer);
        PickContactActivity picker = picked(request, "+44 7700 900401");
        shadowOf(speedDial).callOnActivityResult(request.requestCode, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        Host.waitFor(() -> true);
        assertEquals("+44 7700 900401", SpeedDialUtils.getSpeedDialNumber(app, 3));
        assertEquals("Alice Carter", text(speedDial, R.id.nameTextView3));
    }
}
