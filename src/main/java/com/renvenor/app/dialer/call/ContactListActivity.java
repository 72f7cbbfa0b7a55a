package com.renvenor.app.dialer.call;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.renvenor.app.R;
import com.renvenor.app.dialer.contacts.ContactListFragment;

/**
 * The contact list opened from the call screen's contact button. Tapping a contact opens its
 * detail in the same container.
 */
public class ContactListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_list);
        if (savedInstanceState == null) {
            ContactListFragment fragment = new ContactListFragment();
            // With arguments the list offers its search bar.
            fragment.setArguments(new Bundle());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment, ContactListFragment.TAG).commit();
        }
    }
}
