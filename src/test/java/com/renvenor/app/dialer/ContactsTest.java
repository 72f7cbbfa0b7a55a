package com.renvenor.app.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.renvenor.app.Host;
import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.dialer.call.CallActivity;
import com.renvenor.app.dialer.contacts.ContactDetailFragment;
import com.renvenor.app.dialer.contacts.ContactListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.backend.BackendServer;

/** The phone screen's contacts page, its All / App / Favourites tabs, search and a contact's detail. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    @Test
    public void tabsSearchAndDetailWithCallActions() {
        BackendServer.start();
        BackendServer.signIn("447700900302"); // Bob uses the app
        MainActivity main = PhoneHost.start("7700900300", "Alice Archer", "+44 7700 900301",
                "Bob Baker", "07700 900302", "Carol Cole", "+44 7700 900303");
        ContactListFragment contacts = PhoneHost.page(main, 0, ContactListFragment.class);
        ListView list = (ListView) contacts.getView().findViewById(R.id.list_view_contact);

        assertTrue(Host.waitFor(() -> PhoneHost.rows(list).contains("Carol Cole")));
        // the header row, then each contact once (with the call-back number the app saves)
        assertEquals("[All\nApp\nFavourites, Alice Archer, Bob Baker, Carol Cole, RenveNor Call Back]",
                PhoneHost.rows(list).toString());

        // App: only the contact the backend's contact sync found to be a user
        tab(list, R.id.contact_ajura);
        assertTrue(PhoneHost.rows(list).toString(), Host.waitFor(() -> PhoneHost.rows(list).size() == 2 && PhoneHost.rows(list).contains("Bob Baker")));

        // Favourites: none yet
        tab(list, R.id.contact_faourite);
        assertTrue(Host.waitFor(() -> PhoneHost.rows(list).size() == 1));
        assertTrue(Host.texts(main).contains("No contacts"));

        // search over all contacts
        tab(list, R.id.contact_all);
        View decor = main.getWindow().getDecorView();
        PhoneHost.find(decor, Toolbar.class).getMenu().findItem(R.id.action_search).expandActionView();
        SearchView search = PhoneHost.find(decor, SearchView.class);
        search.setQuery("car", false);
        assertTrue(PhoneHost.rows(list).toString(), Host.waitFor(() -> PhoneHost.rows(list).size() == 2 && PhoneHost.rows(list).contains("Carol Cole")));
        search.setQuery("", false);
        assertTrue(Host.waitFor(() -> PhoneHost.rows(list).size() == 5));

        // a contact's detail: its number and type, internet call and GSM call
        shadowOf(list).clickFirstItemContainingText("Alice Archer");
        Host.waitFor(() -> true);
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof ContactDetailFragment);
        List<String> texts = Host.texts(main);
        assertTrue(texts.toString(), texts.contains("Alice Archer") && texts.contains("+44 7700 900301")
                && texts.contains("Mobile"));

        PhoneHost.sipUp();
        Host.withText(shown.getView(), "Call").performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("447700900301", call.getStringExtra(CallActivity.CONTACT_NUMBER));

        Host.withText(shown.getView(), "GSM call").performClick();
        Host.waitFor(() -> true);
        Intent gsm = shadowOf(main).getNextStartedActivity();
        assertFalse(gsm == null);
        assertEquals(Intent.ACTION_CALL, gsm.getAction());
        assertTrue(gsm.getDataString(), gsm.getData().getSchemeSpecificPart().endsWith(",447700900301#"));
    }

    /** Taps one of the header row's tabs. */
    private static void tab(ListView list, int id) {
        list.getAdapter().getView(0, null, list).findViewById(id).performClick();
        Host.waitFor(() -> true);
    }
}
