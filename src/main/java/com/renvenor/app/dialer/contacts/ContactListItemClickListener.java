/*
 * Opens a contact's details when a row is tapped. It reads the row's _ID and lookup key from the
 * adapter cursor at the ContactsQuery positions and builds a contact lookup URI. It then replaces
 * the container with a ContactDetailFragment, which receives that URI and ContactListFragment's
 * tag as arguments.
 */
package com.renvenor.app.dialer.contacts;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.renvenor.app.R;
import com.renvenor.app.Utility.Logger;

public class ContactListItemClickListener implements AdapterView.OnItemClickListener {

    private static final String TAG = "ContactListItemClickListener";
    public static String CALLER_KEY = "caller_key";
    public static int CALLER_KEY_UPDATE_TRAVELING_COUNTRY = 1;

    private FragmentActivity activity;
    private SimpleCursorAdapter mAdapter = null;

    public ContactListItemClickListener(FragmentActivity act, SimpleCursorAdapter adapt) {
        this.activity = act;
        this.mAdapter = adapt;
    }

    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        Uri uri = null;
        // position 0 is the list header
        if (position != 0) {
            // Position 0 is skipped because the list places a header row first. Cursor positions
            // match list positions, so moveToPosition(position) lands on the tapped contact.
            try {
                Cursor cursor = mAdapter.getCursor();// get the cursor for accessing individual row that was clicked
                cursor.moveToPosition(position);

                long columnIndexId = cursor.getLong(ContactListFragment.ContactsQuery.ID);
                String columnIndexLookUpKey = cursor.getString(ContactListFragment.ContactsQuery.LOOKUP_KEY);

                uri = ContactsContract.Contacts.getLookupUri(columnIndexId, columnIndexLookUpKey);
                Logger.logInfo(Log.WARN, "contact uri", uri.toString());
                ContactDetailFragment contactDetailFrag = new ContactDetailFragment();

                Bundle args = new Bundle();
                args.putParcelable(ContactDetailFragment.CONTACT_URI, uri);
                args.putString(ContactDetailFragment.PARENT_TAG, ContactListFragment.TAG);
                contactDetailFrag.setArguments(args);
                final FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.container, contactDetailFrag);
                // Adding to the back stack lets Back return to the contact list.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

            } catch (Exception e) {
                Logger.logStackTrace(Log.WARN, TAG, e);
            }
        }
    }

}
