/*
 * Lists the outgoing-rate countries from the rates content provider, lets the user narrow the list
 * with a search field, and returns the chosen country to the caller. fillData starts loader 0 and
 * sets a CountryCursorAdapter on the list. onCreateLoader builds a CursorLoader that is filtered
 * by a name prefix when search text is present. onLoadFinished swaps in the new cursor and shows
 * or hides the empty message. Each change to the query stores the text and restarts the loader.
 * Tapping a row finishes the screen with RESULT_OK and a Uri built from the row's _id, and
 * collapsing the search item leaves the screen.
 */
package com.renvenor.app.checkrates;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.database.tables.TableCheckRates;

/**
 * Lists the outgoing-rate countries from the database, filtered by the search text.
 * Here SimpleCursorAdapter used to fill list view.
 */
public class OutgoingCountryListActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener{

    private static final String TAG = "OutgoingCountryListActivity";

    /**
     * The key of the Uri extra in the result Intent that onItemClick sets.
     */
    public static final String COUNTRY_URI = "country_uri";

    private ListView listView;
    private TextView emptyMessage;

    private SimpleCursorAdapter adapter;
    private SearchView mSearchView;

    /**
     * A null or empty value means no filter. onQueryTextChange sets it before restarting the
     * loader, and onCreateLoader reads it.
     */
    String searchText = null;


    private void fillData()
    {
        String[] from = new String[] { "destinationName"};
        int[] to = new int[] { R.id.countryName };

        getSupportLoaderManager().initLoader(0, null, this);
        // The adapter starts with a null cursor, and rows appear once onLoadFinished swaps in the
        // loaded cursor. from and to bind destinationName to the countryName view. newView below
        // inflates country_row_flag itself, so the layout argument is not used for rows.
        adapter = new CountryCursorAdapter(this, R.layout.country_row, null, from, to, 0);

        listView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_outgoing_country_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.mToolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setElevation(0);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        emptyMessage = (TextView) findViewById(R.id.emptyMessage);
        listView = (ListView) findViewById(R.id.country_list);

        fillData();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        CursorLoader cursorLoader;
        // Prefix match: typing "In" gives LIKE "In%", which returns names that start with "In".
        // Both branches sort by "_id asc".
        if (searchText != null && !searchText.equals("")) {
            cursorLoader = new CursorLoader(this, TableCheckRates.CONTENT_URI_COUNTRY, CountryQuery.PROJECTION,
                    "destinationName LIKE ?", new String[] { searchText + "%" }, "_id " + CountryQuery.SORT_ORDER);
        }
        else {
            cursorLoader = new CursorLoader(this, TableCheckRates.CONTENT_URI_COUNTRY, CountryQuery.PROJECTION,
                    CountryQuery.SELECTION, null, "_id " + CountryQuery.SORT_ORDER);
        }

        return cursorLoader;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_only_search_bar, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);

        // The search field opens right away, and collapsing it calls onBackPressed, so closing the
        // search leaves the screen.
        MenuItemCompat.expandActionView(searchItem);
        MenuItemCompat.setOnActionExpandListener(searchItem,  new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                Logger.logDebug(4, TAG, "onMenuItemActionExpand called");
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                Logger.logDebug(4, TAG, "onMenutItemActionCollapse called");
                onBackPressed();
                return true;
            }
        });

        mSearchView = (SearchView) searchItem.getActionView();
        mSearchView.setIconified(true);
        mSearchView.setOnQueryTextListener(this);

        return true;
    }


    /**
     * The cursor must be on the tapped row. For example, an _id of 12 gives CONTENT_URI + "/12".
     * That is TableCheckRates.CONTENT_URI, not the CONTENT_URI_COUNTRY that the list queries.
     */
    public void onItemClick(Cursor cursor) {
        int cid = cursor.getColumnIndexOrThrow("_id");
        String countryID = cursor.getString(cid);
        Uri countryUri = Uri.parse(TableCheckRates.CONTENT_URI + "/" + countryID);

        Logger.logDebug(4, TAG, "Search URI:" + countryUri);

        Intent intent = new Intent();
        intent.putExtra(COUNTRY_URI, countryUri);
        // The chosen Uri goes back to the activity that started this one for a result.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The empty message shows for a null cursor or zero rows, such as a search with no
        // matches.
        if (cursor != null && cursor.getCount() > 0)
            emptyMessage.setVisibility(View.GONE);
        else
            emptyMessage.setVisibility(View.VISIBLE);

        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to the cursor once the loader resets it.
        adapter.swapCursor(null);
    }

    @Override
    public boolean onQueryTextChange(String arg0) {
        // Each keystroke restarts loader 0, and onCreateLoader builds the new query from
        // searchText. Any exception is logged and the old list stays.
        searchText = arg0;
        try {
            getSupportLoaderManager().restartLoader(0, null, this);
        } catch (Exception e) {
            Logger.logStackTrace(5, TAG, e);
        }

        // Returning false leaves the search view to its default handling.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * newView inflates each row and stores its views in a ViewHolder tag. bindView reuses these
     * views to set the flag, show an ad on every tenth row and attach a click listener that
     * reports the row.
     */
    private class CountryCursorAdapter extends SimpleCursorAdapter{

        private Context mContext;
        private final LayoutInflater inflater;

        public CountryCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
            super(context, layout, c, from, to, flags);

            this.mContext = context;
            inflater = LayoutInflater.from(context);
        }

        private class ViewHolder {
            TextView countryName;
            ImageView flagImageView;
            NativeExpressAdView adView;
            View divider;
            RelativeLayout rowContainer;
        }

        @Override
        public void bindView(View arg0, Context arg1, final Cursor cursor) {

            // super.bindView fills the country name through the from/to mapping. The holder comes
            // from the tag set in newView, and flagImageView is looked up on each bind because
            // newView does not set it.
            super.bindView(arg0, arg1, cursor);

            ViewHolder holder = (ViewHolder) arg0.getTag();

            String countryISO = cursor.getString(cursor.getColumnIndexOrThrow("countryISO"));
            String countryName = cursor.getString(cursor.getColumnIndexOrThrow("destinationName"));
            holder.flagImageView = (ImageView)arg0.findViewById(R.id.flagImageView);

            String DrawableName = AppUtils.getCountryFlag(countryISO,countryName);
            String drawableName = "drawable/"+DrawableName;
            int resId = OutgoingCountryListActivity.this.getResources().getIdentifier(drawableName, null, AppUtils.getMainPackageName(mContext));
            // A name with no matching drawable falls back to the noflag image.
            if(resId!=0)
                holder.flagImageView.setImageResource(resId);
            else
                holder.flagImageView.setImageResource(R.drawable.noflag);


            // Every tenth row shows an ad
            if((cursor.getPosition()+1)%10 == 0)
            {
                // Positions 9, 19, 29 and so on match, because (9+1)%10 == 0. The else branch is
                // needed because rows are reused, and a reused row could still show an ad.
                holder.adView.loadAd(new AdRequest.Builder().build());
                holder.adView.setVisibility(View.VISIBLE);
                holder.divider.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.adView.setVisibility(View.GONE);
                holder.divider.setVisibility(View.GONE);
            }
            // The cursor is shared and moved by later binds. The click moves it back to this row
            // before onItemClick reads _id.
            final int position = cursor.getPosition();
            holder.rowContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    cursor.moveToPosition(position);
                    onItemClick(cursor);
                }
            });
        }

        @Override
        public View newView(Context arg0, Cursor arg1, ViewGroup arg2) {
            View row = inflater.inflate(R.layout.country_row_flag, arg2, false);

            ViewHolder holder = new ViewHolder();
            holder.rowContainer = (RelativeLayout) row.findViewById(R.id.rowViewContainer);
            holder.countryName = (TextView) row.findViewById(R.id.countryName);
            holder.adView = (NativeExpressAdView)row.findViewById(R.id.nativeAdView);
            holder.divider = row.findViewById(R.id.divider);
            row.setTag(holder);

            return row;
        }
    }

    /**
     * PROJECTION lists the queried columns, and the COLUMN_ indexes follow its order. A SELECTION
     * of null returns all rows. SORT_ORDER is appended to "_id ", which gives "_id asc".
     */
    public interface CountryQuery {
        String[] PROJECTION = {"_id", "destinationName", "countryISO", "callType", "ratePerMin"};
        int COLUMN_ID = 0, COLUMN_COUNTRY_NAME = 1, COLUMN_COUNTRY_ISO = 2, COLUMN_CALL_TYPE = 3, COLUMN_CALL_RATE = 4;
        String SELECTION = null;// Filter for queries, null returns everything
        String SORT_ORDER = "asc";// Sort order for queries
    }
}
