package com.renvenor.app.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;

import com.renvenor.app.Host;
import com.renvenor.app.R;
import com.renvenor.app.database.tables.TableHistory;
import com.renvenor.app.dialer.call.CallActivity;
import com.renvenor.app.dialer.call.CallUtils;
import com.renvenor.app.dialer.myapp.MyAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** A call reaching the SIP account (MyAccount.onIncomingCall): ring, answer, busy while in a call, decline. */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {

    @Test
    public void ringAnswerBusyAndDecline() throws Exception {
        CallUtils.missedCallCounter = 0; // a fresh process has shown no missed call yet
        PhoneHost.start("7700900700", "Fay Fox", "+44 7700 900701");
        PhoneHost.sipUp();
        MyAccount account = PhoneHost.app().getAccount();
        Vibrator vibrator = (Vibrator) PhoneHost.app().getSystemService(Context.VIBRATOR_SERVICE);

        // ring: the call screen opens with the caller's contact name and the answer button
        ActivityController<CallActivity> screen = ringing(account, "447700900701");
        CallActivity call = screen.get();
        assertEquals("Incoming call", CallTest.text(call, R.id.textViewCallState));
        assertEquals("Fay Fox", CallTest.text(call, R.id.textViewPeer));
        View answer = ((ViewGroup) call.findViewById(R.id.callAnswerContainer)).getChildAt(0);
        assertTrue(answer.isShown());
        assertTrue(shadowOf(vibrator).isVibrating());

        // answer: ringing stops and the call connects
        answer.performClick();
        assertFalse(shadowOf(vibrator).isVibrating());
        assertTrue(Host.waitFor(() -> CallTest.text(call, R.id.textViewCallState).equals("00:01")));
        int answered = CallActivity.currentCall.getId();

        // busy: another call while this one runs is turned away and opens nothing
        account.deliverIncomingCall("sip:447700900799@sip.voip-server.example");
        Host.waitFor(() -> true);
        assertNull(shadowOf(PhoneHost.app()).getNextStartedActivity());
        assertEquals(answered, CallActivity.currentCall.getId());

        hangUp(screen);
        // decline a call from a number not in the contacts: it is kept as missed and notified
        hangUp(ringing(account, "447700900702"));
        assertEquals("[447700900701 3, 447700900702 2]", history().toString());
        NotificationManager notifications = (NotificationManager) PhoneHost.app()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Missed call from 447700900702", shadowOf(notifications).getNotification(2)
                .extras.getString("android.text"));
    }

    /** A call from the number reaches the account; returns its call screen. */
    private static ActivityController<CallActivity> ringing(MyAccount account, String number) throws Exception {
        account.deliverIncomingCall("sip:" + number + "@sip.voip-server.example");
        assertTrue(Host.waitFor(() -> CallActivity.currentCall != null));
        Intent started = shadowOf(PhoneHost.app()).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<CallActivity> screen = Robolectric.buildActivity(CallActivity.class, started).setup();
        Host.waitFor(() -> true);
        return screen;
    }

    private static void hangUp(ActivityController<CallActivity> screen) {
        Host.withText(screen.get().getWindow().getDecorView(), "End call").performClick();
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        assertTrue(Host.waitFor(() -> CallActivity.currentCall == null));
    }

    /** The saved calls: number and mode (2 missed, 3 received). */
    private static List<String> history() {
        List<String> rows = new ArrayList<>();
        try (Cursor c = PhoneHost.app().getContentResolver().query(TableHistory.CONTENT_URI,
                new String[]{"contact_number", "call_mode"}, null, null, "_id")) {
            while (c.moveToNext()) {
                rows.add(c.getString(0) + " " + c.getInt(1));
            }
        }
        return rows;
    }
}
