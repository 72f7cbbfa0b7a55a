package com.renvenor.app.contactpicker;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvenor.app.R;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.database.tables.TableSyncedContact;
import com.renvenor.app.dialer.contacts.ContactUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the phone numbers of the contacts; tapping one returns it with RESULT_OK in the
 * "contact_number" extra. With the "contact_type" extra 2 only the numbers of app users are listed.
 */
public class PickContactActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener {
    private static final String TAG = "PickContactActivity";
    public static final String CONTACT_NUMBER = "contact_number";
    public static final String CONTACT_TYPE = "contact_type";
    private static final int CONTACT_TYPE_AJURA = 2;

    private static final String[] PROJECTION = {
            ContactsContract.CommonDataKinds.Phone._ID,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER};

    SimpleCursorAdapter adapter;
    String searchQuery;
    ListView listView;
    ProgressBar progressBar;
    private TextView messageView;
    /**
     * Raw numbers of app users, or null when every number is listed.
     */
    private List<String> ajuraNumbers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_contact);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.contacts));
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        listView = (ListView) findViewById(R.id.list_view_contact);
        messageView = (TextView) findViewById(R.id.message);
        progressBar = (ProgressBar) findViewById(R.id.progressLoading);

        if (getIntent().getIntExtra(CONTACT_TYPE, 0) == CONTACT_TYPE_AJURA) {
            ajuraNumbers = readAjuraNumbers();
        }

        adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, null,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                new int[]{android.R.id.text1, android.R.id.text2}, 0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor cursor = adapter.getCursor();
                cursor.moveToPosition(position);
                String number = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                Logger.logDebug(5, TAG, "contact number : " + number);
                Intent result = new Intent();
                result.putExtra(CONTACT_NUMBER, number);
                setResult(RESULT_OK, result);
                finish();
            }
        });
        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * The phone numbers whose normalised form is marked is_ajura=1 in the synced contacts.
     */
    private List<String> readAjuraNumbers() {
        List<String> numbers = new ArrayList<>();
        List<String> syncedNumbers = new ArrayList<>();
        Cursor cursor = null;
        Cursor phoneCursor = null;
        try {
            cursor = getContentResolver().query(TableSyncedContact.CONTENT_URI, new String[]{"contact_number"},
                    "is_ajura=?", new String[]{"1"}, null);
            while (cursor != null && cursor.moveToNext()) {
                syncedNumbers.add(cursor.getString(0));
            }
            phoneCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            while (phoneCursor != null && phoneCursor.moveToNext()) {
                String number = phoneCursor.getString(0);
                if (number == null || number.contains("*") || number.contains("#")) {
                    continue;
                }
                if (syncedNumbers.contains(ContactUtils.getContactAbs(this, number.replaceAll("[^+0-9]+", "")))) {
                    numbers.add(number);
                }
            }
        } catch (Exception e) {
            Logger.logStackTrace(5, TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (phoneCursor != null) {
                phoneCursor.close();
            }
        }
        return numbers;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loader, Bundle bundle) {
        Uri contentUri;
        if (searchQuery != null && !searchQuery.equals(""))
            contentUri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI,
                    Uri.encode(searchQuery));
        else
            contentUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

        String selection = null;
        String[] selectionArgs = null;
        if (ajuraNumbers != null) {
            StringBuilder placeholders = new StringBuilder();
            for (int i = 0; i < ajuraNumbers.size(); i++) {
                placeholders.append(i == 0 ? "?" : ",?");
            }
            selection = ContactsContract.CommonDataKinds.Phone.NUMBER + " IN (" + placeholders + ")";
            selectionArgs = ajuraNumbers.toArray(new String[ajuraNumbers.size()]);
        }
        return new CursorLoader(this, contentUri, PROJECTION, selection, selectionArgs,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        progressBar.setVisibility(View.GONE);
        if (cursor != null && cursor.getCount() != 0) {
            messageView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            messageView.setText(getString(R.string.no_contacts));
            messageView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_bar, menu);
        MenuItem searchitem = menu.findItem(R.id.action_search);
        if (searchitem != null) {
            SearchView searchView = (SearchView) searchitem.getActionView();
            searchView.setOnQueryTextListener(this);
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String arg) {
        searchQuery = arg;
        getLoaderManager().restartLoader(0, null, this);
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String arg) {
        return false;
    }
}
