/*
 * Lists the mobile operators of one country from the TableCountryOperator content provider and
 * lets the user pick one for a calling fragment. onCreate reads the country code from the
 * arguments, and onCreateView sets up a cursor adapter and starts loader 0. That loader filters by
 * the country and, once the user types in the search view, by an operator-name prefix. Each text
 * change stores the query and restarts the loader, and onLoadFinished swaps the new cursor in. A
 * click pops the back stack, hands the chosen row's content URI to the caller found by tag, and
 * shows the caller again.
 */
package com.renvenor.app.mtu;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.widget.SearchView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.database.tables.TableCountryOperator;

import java.util.List;

public class MTUOperatorListFragment extends ListFragment
        implements LoaderManager.LoaderCallbacks<Cursor>,
        SearchView.OnQueryTextListener,
        AdapterView.OnItemClickListener {

    /**
     * Argument key whose value is the fragment tag of the screen that receives the chosen
     * operator's URI.
     */
    public static final String CALLER_CLASS_TAG = "caller_class_tag";
    private static final String TAG = "MTU_OPERATOR_LIST";
    private SimpleCursorAdapter adapter;
    private SearchView mSearchView;
    /**
     * Current search text; null or empty means no name filter is applied.
     */
    String queryText = null;
    String countryCode = null;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed so that onPrepareOptionsMenu runs and the search bar is added.
        setHasOptionsMenu(true);
        getListView().setOnItemClickListener(this);
    }

    public boolean onClose() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            countryCode = arguments.getString("MTU_COUNTRY_CODE");
        }
        try {
            ((MainActivity) getActivity()).setDrawerIndicatorEnabled(false);
        } catch (Exception e) {
            Logger.logStackTrace(Log.WARN, TAG, e);
        }
    }

    private void fillData() {
        // Fields from the database
        String[] from = new String[] { "operatorName" };
        // Fields on the UI to which we map
        int[] to = new int[] { R.id.countryName };

        // Loader 0 is shared with onQueryTextChange, which restarts it with the current queryText;
        // the adapter starts with no cursor until onLoadFinished swaps one in.
        getLoaderManager().initLoader(0, null, this);
        // Binds the operatorName column into each row's R.id.countryName view.
        adapter = new CountryCursorAdapter(getActivity(), R.layout.country_row, null, from, to, 0);
        setListAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentLayout = inflater.inflate(R.layout.fragment_country, container, false);
        fillData();
        return fragmentLayout;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String selection;
        String[] selectionArgs;
        // Without search text only the country filter applies; otherwise names are matched by
        // prefix, e.g. queryText "Gr" with country code "BD" gives selectionArgs {"Gr%", "BD"},
        // sorted by "operatorName asc".
        if((queryText==null) || queryText.equals("")) {
            selection = "countryCode=?";
            selectionArgs = new String[]{countryCode};
        } else {
            selection = "operatorName LIKE ? AND countryCode=?";
            selectionArgs = new String[]{queryText+"%", countryCode};
        }
        Logger.logDebug(Log.WARN, TAG, "selection:" + selection);
        Logger.logDebug(Log.WARN, TAG, "selectionArgs:" + selectionArgs);

        CursorLoader cursorLoader = new CursorLoader(getActivity(),
                TableCountryOperator.CONTENT_URI, CountryQuery.PROJECTION,
                selection, selectionArgs, "operatorName"
                + " " + CountryQuery.SORT_ORDER);

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // swapCursor does not close the old cursor, because the loader owns and closes it.
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader closes its cursor.
        adapter.swapCursor(null);
    }

    @Override
    public boolean onQueryTextChange(String query) {
        queryText = query;
        try {
            // restartLoader discards the previous query so the list follows the latest text;
            // returning false leaves default handling to the search view.
            getLoaderManager().restartLoader(0, null, this);
        } catch (Exception e) {
            Logger.logStackTrace(Log.WARN, TAG, e);
        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String arg0) {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Build the URI for the operator which was clicked
        Uri uri = Uri.parse(TableCountryOperator.CONTENT_URI + "/" + id);
        // Hand the URI back to the calling fragment
        String callerTag = getArguments().getString(CALLER_CLASS_TAG);
        // Requires arguments holding CALLER_CLASS_TAG and a caller fragment still registered under
        // that tag with its own arguments; id is the clicked row's _id, so the URI is CONTENT_URI
        // followed by "/" and that id.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // Removes this list screen before the caller, now carrying "uri" in its arguments, is put
        // back into R.id.container.
        fragmentManager.popBackStack();
        Fragment caller = fragmentManager.findFragmentByTag(callerTag);
        caller.getArguments().putParcelable("uri", uri);
        fragmentManager.beginTransaction().replace(R.id.container, caller, callerTag).commit();
    }

    /**
     * Returns false here, so setupSearchView shows the search item in the action bar when there is
     * room and lets it collapse.
     */
    protected boolean shouldIconifySearch() {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem mSearchItem = menu.findItem(R.id.action_search);
        // The search menu is inflated only when action_search is not already present, so repeated
        // calls do not add duplicate items.
        if (mSearchItem == null) {
            MenuInflater inflater = getActivity().getMenuInflater();
            inflater.inflate(R.menu.menu_search_bar, menu);
            mSearchItem = menu.findItem(R.id.action_search);
        }
        if (mSearchItem != null) {
            mSearchView = (SearchView) mSearchItem.getActionView();
            setupSearchView(mSearchItem);
        }
    }

    /**
     * Converts the theme's listPreferredItemHeight dimension to pixels using the default display's
     * metrics.
     */
    private int getListPreferredItemHeight() {
        final TypedValue typedValue = new TypedValue();

        // Resolve list item preferred height theme attribute into typedValue
        getActivity().getTheme().resolveAttribute(
                android.R.attr.listPreferredItemHeight, typedValue, true);

        // Create a new DisplayMetrics object
        final DisplayMetrics metrics = new DisplayMetrics();

        // Populate the DisplayMetrics
        getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);

        // Return theme value based on DisplayMetrics
        return (int) typedValue.getDimension(metrics);
    }

    private void setupSearchView(MenuItem searchItem) {

        if (shouldIconifySearch()) {
            mSearchView.setIconifiedByDefault(false);
        } else {
            searchItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM
                    | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }
        SearchManager searchManager =
                (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        if (searchManager != null) {
            List<SearchableInfo> searchables = searchManager.getSearchablesInGlobalSearch();

            // Try to use the "applications" global search provider
            SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
            // Starts from the activity's own searchable info; any global searchable whose suggest
            // authority starts with "applications" replaces it, and the last match wins.
            for (SearchableInfo inf : searchables) {
                if (inf.getSuggestAuthority() != null
                        && inf.getSuggestAuthority().startsWith("applications")) {
                    info = inf;
                }
            }
            mSearchView.setSearchableInfo(info);
        }
        // Text changes reach onQueryTextChange through this listener.
        mSearchView.setOnQueryTextListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // adapter is created in onCreateView, so it already exists when onResume runs.
        adapter.notifyDataSetChanged();
    }

    /**
     * Rows come from the country_row layout; bindView delegates to SimpleCursorAdapter, which
     * copies the from columns into the to views.
     */
    private class CountryCursorAdapter extends SimpleCursorAdapter {

        private Cursor cr;
        private final LayoutInflater inflater;
        private int layout;
        private Context mContext;
        private int flag;

        public CountryCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
            super(context, layout, c, from, to, flags);
            this.layout = layout;
            this.mContext = context;
            this.inflater = LayoutInflater.from(context);
            this.cr = c;
            this.flag = flags;

        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            super.bindView(view, context, cursor);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = inflater.inflate(R.layout.country_row, parent, false);
            // A ViewHolder holding the row's two TextViews is attached as the view's tag.
            ViewHolder holder = new ViewHolder();
            holder.countryNameView = (TextView) view.findViewById(R.id.countryName);
            holder.countryCodeView = (TextView) view.findViewById(R.id.countryCode);
            view.setTag(holder);
            return view;
        }

        private class ViewHolder {
            TextView countryNameView;
            TextView countryCodeView;

        }

    }

    /**
     * The column index constants follow the order of PROJECTION, e.g. COLUMN_OPERATOR_NAME is 2
     * because "operatorName" is the third entry; onCreateLoader appends SORT_ORDER to
     * "operatorName".
     */
    public interface CountryQuery {
        String SORT_ORDER = "asc";
        String[] PROJECTION = {
                "_id",
                "operatorID",
                "operatorName",
                "countryCode",
                "ttCode"

        };

        // Constants representing column positions from PROJECTION.
        int COLUMN_ID = 0;
        int COLUMN_OPERATOR_ID = 1;
        int COLUMN_OPERATOR_NAME = 2;
        int COLUMN_COUNTRY_CODE = 3;
        int COLUMN_TT_CODE = 4;

        String SELECTION = null;

    }
}
