package com.renvenor.app.voicemail;

import static com.renvenor.app.Host.current;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.renvenor.app.Host;
import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.RenveNorApplication;
import com.renvenor.app.database.tables.TableVoiceMails;
import com.renvenor.app.dialer.call.CallActivity;
import com.renvenor.app.dialer.myapp.MyAccount;
import com.renvenor.app.navigationdrawer.NavigationList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** The voicemail list (Settings, Voicemail) and playing one or all of them by a call. */
@RunWith(RobolectricTestRunner.class)
public class VoiceMailTest {

    private RenveNorApplication app;
    private MyAccount account;

    @Before
    public void setUp() {
        CallActivity.currentCall = null;
        app = (RenveNorApplication) RuntimeEnvironment.getApplication();
        Host.register(app, "44", "7700900312");
        account = Host.sipUp();
    }

    @After
    public void tearDown() {
        CallActivity.currentCall = null;
    }

    private VoiceMail openVoiceMail(MainActivity main) {
        main.onNavigationDrawerItemSelected(NavigationList.POSITION_SETTINGS);
        Host.waitFor(() -> main.findViewById(R.id.settings_voicemail) != null);
        main.findViewById(R.id.settings_voicemail).performClick();
        Host.waitFor(() -> current(main) instanceof VoiceMail);
        return (VoiceMail) current(main);
    }

    @Test
    public void voicemailsListedAndPlayedOneOrAllByCall() throws Exception {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        String today = utc.format(new Date());
        account.deliverInstantMessage("sip:vm@voip-server.example", "type=3\nGMT=+00:00\ncount=2\n"
                + "11,447700900901," + today + " 00:00:01,0\n"
                + "12,447700900902," + today + " 00:00:02,1");
        Host.waitFor(() -> true);

        MainActivity main = (MainActivity) Host.start(MainActivity.class);
        VoiceMail voiceMail = openVoiceMail(main);
        ListView list = (ListView) voiceMail.getView().findViewById(R.id.voiceMailListView);
        Host.waitFor(() -> list.getChildCount() == 2);
        assertEquals(2, list.getChildCount());
        assertEquals(View.VISIBLE, voiceMail.getView().findViewById(R.id.platAllLayout).getVisibility());
        // newest first; numbers without a contact show as unknown
        assertTrue(Host.texts(main).contains(app.getString(R.string.unknown)));

        list.getChildAt(1).findViewById(R.id.playVoiceMail).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("VM11P447700900312", call.getStringExtra(CallActivity.CONTACT_NUMBER));
        Robolectric.buildActivity(CallActivity.class, call).setup();
        Host.waitFor(() -> CallActivity.currentCall != null);
        assertTrue(CallActivity.currentCall.getInfo().getRemoteUri().startsWith("sip:VM11P447700900312@"));
        CallActivity.currentCall = null;

        voiceMail.getView().findViewById(R.id.playAllVoiceMail).performClick();
        assertEquals("VM0P447700900312",
                shadowOf(main).getNextStartedActivity().getStringExtra(CallActivity.CONTACT_NUMBER));
    }

    @Test
    public void noVoicemailShowsEmptyMessageWithoutPlayAll() {
        MainActivity main = (MainActivity) Host.start(MainActivity.class);
        VoiceMail voiceMail = openVoiceMail(main);
        View empty = voiceMail.getView().findViewById(R.id.noVoiceMail);
        Host.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, voiceMail.getView().findViewById(R.id.platAllLayout).getVisibility());

        // a voicemail arriving while the screen is open replaces the empty message with play-all
        ContentValues row = new ContentValues();
        row.put("serialNumber", "21");
        row.put("callerNumber", "447700900903");
        row.put("date", "2024-03-05 10:15:00");
        row.put("status", "0");
        app.getContentResolver().insert(TableVoiceMails.CONTENT_URI, row);
        ListView list = (ListView) voiceMail.getView().findViewById(R.id.voiceMailListView);
        assertTrue(Host.waitFor(() -> list.getChildCount() == 1));
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, voiceMail.getView().findViewById(R.id.platAllLayout).getVisibility());
    }
}
