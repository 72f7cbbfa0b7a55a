package com.renvenor.app.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renvenor.app.Host;
import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.dialer.history.HistoryDetailFragment;
import com.renvenor.app.dialer.history.HistoryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The phone screen's history page: list, a row's detail, delete from the detail, delete all. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Test
    public void listDetailAndDeleteAll() throws Exception {
        MainActivity main = PhoneHost.start("7700900500", "Dan Dale", "+44 7700 900501");
        PhoneHost.sipUp();
        // the server's call history batch: a missed call from Dan, a received one from an unknown number
        PhoneHost.app().getAccount().deliverInstantMessage("sip:10000000@voip-server.example", String.join("\r\n",
                "type=1", "GMT=+00:00", "balance=3.50", "Roaming=2",
                "447700900501,447700900500,2,2024-03-01 10:15:00,0,0.00,h-1",
                "447700900599,447700900500,1,2024-03-02 11:00:00,75,0.20,h-2"));
        HistoryFragment history = PhoneHost.page(main, 1, HistoryFragment.class);
        ListView list = (ListView) history.getView().findViewById(R.id.listView);
        assertTrue(Host.waitFor(() -> PhoneHost.rows(list).size() == 2));
        // newest first: number or contact name, time, day, charge, duration
        List<String> rows = PhoneHost.rows(list);
        assertTrue(rows.toString(), rows.get(0).startsWith("447700900599\n") && rows.get(0).endsWith("\n0.2\n01:15"));
        assertTrue(rows.toString(), rows.get(1).startsWith("Dan Dale\n") && rows.get(1).endsWith("\n0\n00:00"));

        shadowOf(list).clickFirstItemContainingText("Dan Dale");
        Host.waitFor(() -> true);
        Fragment detail = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(detail instanceof HistoryDetailFragment);
        List<String> texts = Host.texts(main);
        assertTrue(texts.toString(), texts.contains("Dan Dale") && texts.contains("447700900501")
                && texts.contains("Missed"));

        detail.getView().findViewById(R.id.historyDetailDelete).performClick();
        Host.waitFor(() -> true);
        ListView shown = (ListView) PhoneHost.page(main, 1, HistoryFragment.class).getView().findViewById(R.id.listView);
        assertTrue(Host.waitFor(() -> PhoneHost.rows(shown).size() == 1
                && PhoneHost.rows(shown).get(0).startsWith("447700900599")));

        shadowOf(main).clickMenuItem(R.id.action_delete_all);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Do you want to delete all call history?",
                ((TextView) dialog.findViewById(R.id.textMessageContent)).getText().toString());
        dialog.findViewById(R.id.buttonYes).performClick();
        assertTrue(Host.waitFor(() -> PhoneHost.rows(shown).isEmpty()));
    }

    @Test
    public void keepsFiveCallsOfANumberOnAPastDay() throws Exception {
        MainActivity main = PhoneHost.start("7700900510");
        PhoneHost.sipUp();
        // six missed calls from one number on a past day, then one from another number
        List<String> batch = new ArrayList<>(Arrays.asList("type=1", "GMT=+00:00", "balance=3.50", "Roaming=7"));
        for (int n = 1; n <= 6; n++) {
            batch.add("447700900511,447700900510,2,2024-03-01 1" + n + ":00:00,0,0.00,h-" + n);
        }
        batch.add("447700900512,447700900510,2,2024-03-02 10:00:00,0,0.00,h-7");
        PhoneHost.app().getAccount().deliverInstantMessage("sip:10000000@voip-server.example", String.join("\r\n", batch));
        ListView list = (ListView) PhoneHost.page(main, 1, HistoryFragment.class).getView().findViewById(R.id.listView);
        assertTrue(Host.waitFor(() -> PhoneHost.rows(list).size() == 2));
        // the day's detail lists the five newest calls; the oldest is trimmed
        shadowOf(list).clickFirstItemContainingText("447700900511");
        Host.waitFor(() -> true);
        View calls = main.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.historyDetailCalls);
        List<String> texts = Host.textsOf(calls);
        assertEquals(texts.toString(), 5, ((ViewGroup) calls).getChildCount());
        assertTrue(texts.toString(), texts.contains("12:00 PM") && !texts.contains("11:00 AM"));
    }
}
