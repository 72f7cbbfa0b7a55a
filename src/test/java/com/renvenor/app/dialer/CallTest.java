package com.renvenor.app.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvenor.app.Host;
import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.database.tables.TableHistory;
import com.renvenor.app.dialer.call.CallActivity;
import com.renvenor.app.dialer.dialpad.DialpadFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.pjsua_call_media_status;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToneGenerator;

/** An outgoing call from the dial pad through CallActivity on the SIP stack stand-in, and its refusals. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {

    @Test
    public void dialPadCallStatesOptionsHangUpHistoryAndBalance() throws Exception {
        MainActivity main = PhoneHost.start("7700900600", "Eve Elm", "+44 7700 900601");
        Host.fund("447700900001", "447700900600", 1);
        PhoneHost.sipUp();
        View pad = PhoneHost.page(main, 2, DialpadFragment.class).getView();
        pad.findViewById(R.id.dialpadKey0).performLongClick();
        for (char digit : "447700900601".toCharArray()) {
            pad.findViewWithTag(String.valueOf(digit)).performClick();
        }
        assertEquals("+447700900601", text(pad, R.id.dialpadDigits));
        assertEquals(12, ShadowToneGenerator.getPlayedTones().size());
        pad.findViewById(R.id.dialpadCall).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<CallActivity> screen = Robolectric.buildActivity(CallActivity.class, intent).setup();
        CallActivity call = screen.get();
        Host.waitFor(() -> true);
        assertEquals("Dialling…", text(call, R.id.textViewCallState));
        assertEquals("Eve Elm", text(call, R.id.textViewPeer));
        assertEquals("447700900601", text(call, R.id.textViewContact));
        PhoneHost.idle(600); // the far end rings: the ring-back tone plays
        assertEquals(ToneGenerator.TONE_SUP_RINGTONE, lastTone());
        PhoneHost.idle(1500); // the far end answers: the duration counts
        assertTrue(Host.waitFor(() -> text(call, R.id.textViewCallState).equals("00:02")));

        AudioManager audio = (AudioManager) call.getSystemService(Context.AUDIO_SERVICE);
        call.findViewById(R.id.mute).performClick();
        assertEquals("Unmute", text(call, R.id.muteTextView));
        assertTrue(audio.isStreamMute(AudioManager.STREAM_VOICE_CALL));
        assertEquals("Mute mic", text(call, R.id.micTextView));
        call.findViewById(R.id.mic).performClick();
        assertEquals("Unmute mic", text(call, R.id.micTextView));
        assertTrue(audio.isMicrophoneMute());
        call.findViewById(R.id.hold).performClick();
        Host.waitFor(() -> true);
        assertEquals("Resume", text(call, R.id.holdTextView));
        assertEquals(pjsua_call_media_status.PJSUA_CALL_MEDIA_LOCAL_HOLD,
                CallActivity.currentCall.getInfo().getMedia().get(0).getStatus());
        call.findViewById(R.id.hold).performClick();
        Host.waitFor(() -> true);
        assertEquals("Hold", text(call, R.id.holdTextView));
        assertEquals(pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE,
                CallActivity.currentCall.getInfo().getMedia().get(0).getStatus());

        // the in-call dial pad sends a digit and plays its tone
        ((ViewGroup) call.findViewById(R.id.dialpadTextView).getParent()).getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialpadKey5).performClick();
        assertEquals("5", text(call, R.id.dtmfDigits));
        assertEquals(ToneGenerator.TONE_DTMF_5, lastTone());

        // hang up: the screen closes, the call is saved as dialed and the balance is fetched again,
        // less the switch's charge for the started minute at the UK mobile rate
        AppSharedPreferences.saveBalance(call, 9.99f);
        Host.withText(call.getWindow().getDecorView(), "End call").performClick();
        assertTrue(call.isFinishing());
        screen.pause().stop().destroy();
        assertTrue(Host.waitFor(() -> CallActivity.currentCall == null));
        assertFalse(audio.isMicrophoneMute() || audio.isStreamMute(AudioManager.STREAM_VOICE_CALL));
        try (Cursor c = call.getContentResolver().query(TableHistory.CONTENT_URI,
                new String[]{"contact_number", "call_mode", "call_duration"}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("447700900601", c.getString(0));
            assertEquals(1, c.getInt(1));
            assertTrue(c.getInt(2) >= 2);
        }
        assertTrue(Host.waitFor(() -> AppSharedPreferences.getBalance(call) == 0.96f));
    }

    @Test
    public void refusedWhenOfflineEmptyUnregisteredUnfundedOrBusy() throws Exception {
        MainActivity main = PhoneHost.start("7700900610");
        View pad = PhoneHost.page(main, 2, DialpadFragment.class).getView();
        View callButton = pad.findViewById(R.id.dialpadCall);
        pad.findViewById(R.id.dialpadKey7).performClick();

        // SIP not registered yet
        callButton.performClick();
        assertEquals("Connectivity issue: Not registered yet. Please wait and try again.", dialog());
        assertNull(shadowOf(main).getNextStartedActivity());

        // no network
        PhoneHost.sipUp();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        callButton.performClick();
        assertEquals("Connectivity issue: Not registered yet. Please wait and try again.", dialog());
        assertNull(shadowOf(main).getNextStartedActivity());
        shadowOf(cm).setActiveNetworkInfo(online);

        // nothing dialed
        pad.findViewById(R.id.dialpadDelete).performLongClick();
        callButton.performClick();
        assertEquals("Validation error: This number cannot be called.", dialog());
        assertNull(shadowOf(main).getNextStartedActivity());

        // no credit for a minute: the switch refuses the call, which ends at once
        for (char digit : "447700900611".toCharArray()) {
            pad.findViewWithTag(String.valueOf(digit)).performClick();
        }
        callButton.performClick();
        CallActivity refused = Robolectric.buildActivity(CallActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(Host.waitFor(() -> refused.isFinishing() && CallActivity.currentCall == null));

        // a call already running, which the far end ends
        Host.fund("447700900001", "447700900610", 1);
        callButton.performClick();
        Intent first = shadowOf(main).getNextStartedActivity();
        CallActivity call = Robolectric.buildActivity(CallActivity.class, first).setup().get();
        Host.waitFor(() -> true);
        assertTrue(CallActivity.currentCall != null);
        callButton.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        PhoneHost.app().getAccount().deliverHangup(CallActivity.currentCall.getId());
        assertTrue(Host.waitFor(() -> call.isFinishing() && CallActivity.currentCall == null));

        // Back, pressed and released as a device delivers it, leaves the next call's screen
        callButton.performClick();
        CallActivity next = Robolectric.buildActivity(CallActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        next.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        next.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(next.isFinishing());
    }

    private static int lastTone() {
        return ShadowToneGenerator.getPlayedTones().get(ShadowToneGenerator.getPlayedTones().size() - 1).type();
    }

    /** The latest dialog's title and message, closing it. */
    private static String dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        return text(dialog.findViewById(R.id.textTitleContent), R.id.textTitleContent) + ": "
                + text(dialog.findViewById(R.id.textMessageContent), R.id.textMessageContent);
    }

    static String text(Object screen, int id) {
        View view = screen instanceof View ? ((View) screen).findViewById(id)
                : ((android.app.Activity) screen).findViewById(id);
        return ((TextView) view).getText().toString();
    }
}
