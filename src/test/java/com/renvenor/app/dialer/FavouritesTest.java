package com.renvenor.app.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import com.renvenor.app.Host;
import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.dialer.contacts.ContactDetailFragment;
import com.renvenor.app.dialer.contacts.ContactListFragment;
import com.renvenor.app.dialer.favourite.FavouriteFragment;
import com.renvenor.app.dialer.favourite.FavouriteListPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Favourites page of the phone screen: add from the picker, see them in the contacts' tab, remove. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    @Test
    public void addFromPickerAndRemoveWithTheStar() {
        MainActivity main = PhoneHost.start("7700900400", "Alice Archer", "+44 7700 900401",
                "Bob Baker", "+44 7700 900402");
        FavouriteFragment favourites = PhoneHost.page(main, 4, FavouriteFragment.class);
        ListView list = (ListView) favourites.getView().findViewById(R.id.list_view_contact);
        assertTrue(Host.waitFor(() -> Host.texts(main).contains("No favourites yet.")));

        // add: the picker lists every contact; a tap makes it a favourite and closes the picker
        favourites.getView().findViewById(R.id.addFavourite).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(FavouriteListPicker.class.getName(), pick.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(FavouriteListPicker.class, pick).setup().get();
        ListView all = (ListView) picker.findViewById(R.id.list_view_contact);
        assertTrue(Host.waitFor(() -> PhoneHost.rows(all).size() == 3));
        shadowOf(all).clickFirstItemContainingText("Bob Baker");
        assertTrue(picker.isFinishing());

        PhoneHost.main.pause().resume();
        assertTrue(Host.waitFor(() -> PhoneHost.rows(list).toString().equals("[Bob Baker]")));

        // the contacts page's Favourites tab shows the same
        ContactListFragment contacts = PhoneHost.page(main, 0, ContactListFragment.class);
        ListView contactList = (ListView) contacts.getView().findViewById(R.id.list_view_contact);
        assertTrue(Host.waitFor(() -> PhoneHost.rows(contactList).size() == 4));
        contactList.getAdapter().getView(0, null, contactList).findViewById(R.id.contact_faourite).performClick();
        assertTrue(Host.waitFor(() -> PhoneHost.rows(contactList).size() == 2
                && PhoneHost.rows(contactList).get(1).equals("Bob Baker")));

        // remove: the favourite's detail, its star off, back to an empty favourites page
        favourites = PhoneHost.page(main, 4, FavouriteFragment.class);
        ListView favouriteList = (ListView) favourites.getView().findViewById(R.id.list_view_contact);
        shadowOf(favouriteList).clickFirstItemContainingText("Bob Baker");
        Host.waitFor(() -> true);
        ContactDetailFragment detail = (ContactDetailFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.container);
        ImageView star = (ImageView) detail.getView().findViewById(R.id.contactDetailFavourite);
        assertEquals(android.R.drawable.btn_star_big_on, shadowOf(star.getDrawable()).getCreatedFromResId());
        star.performClick();
        assertEquals(android.R.drawable.btn_star_big_off, shadowOf(star.getDrawable()).getCreatedFromResId());

        main.getSupportFragmentManager().popBackStack();
        Host.waitFor(() -> true);
        ListView after = (ListView) PhoneHost.page(main, 4, FavouriteFragment.class).getView()
                .findViewById(R.id.list_view_contact);
        assertTrue(Host.waitFor(() -> PhoneHost.rows(after).isEmpty() && Host.texts(main).contains("No favourites yet.")));
    }
}
