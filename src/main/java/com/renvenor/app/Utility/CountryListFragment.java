/*
 * Shows a searchable list of countries from the TableCountryList content provider, with flag, name
 * and dialling code, and passes the picked row's URI back to the fragment that opened it.
 * onCreateView calls fillData, which starts loader 0 and installs a cursor adapter with no cursor
 * yet. onCreateLoader builds the filter from the current search text and the didStatus argument,
 * and onLoadFinished swaps in the cursor and toggles the empty message. Every text change in the
 * search view restarts the loader. A row click pops the back stack, finds the caller by the tag in
 * CALLER_CLASS_TAG, stores the URI in its arguments and puts it back in R.id.container.
 */
package com.renvenor.app.Utility;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.renvenor.app.R;
import com.renvenor.app.database.tables.TableCountryList;

public class CountryListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener {
    private static final String TAG = "Country List";
    public static final String FRAGMENT_TAG = "Country List";
    /**
     * Argument keys: URI is written into the caller's bundle, CALLER_CLASS_TAG names the fragment
     * tag to return to, and DID_STATUS_EXTRA turns on the didStatus filter.
     */
    public static final String URI = "uri";
    public static final String CALLER_CLASS_TAG = "caller_class_tag";
    public static final String DID_STATUS_EXTRA="did_status_extra";
    private TextView emptyMessage;
    private SimpleCursorAdapter adapter;
    /**
     * Current search text; it is null until the search view reports a change.
     */
    String query = null;
    /**
     * Read from the arguments in onCreate; only the value 1 adds a didStatus filter to the query.
     */
    int didStatus=0;

    public interface CountryQuery {
        String[] PROJECTION=
                 new String[]{
                BaseColumns._ID,
                "countryName",
                "countryISO",
                "countryCode"
        };
        /**
         * Column indexes follow the order of PROJECTION.
         */
        int COLUMN_ID=0;
        int COLUMN_COUNTRY_NAME=1;
        int COLUMN_ISO_CODE=2;
        int COLUMN_COUNTRY_CODE=3;
        String SORT_ORDER= "asc";
        String SELECTION=null;
    }
    /**
     * The adapter starts with a null cursor and is filled by onLoadFinished; countryName and
     * countryCode are bound to the matching TextViews by SimpleCursorAdapter.
     */
    private void fillData() {
        String[] from = new String[] {"countryName", "countryCode"};
        getLoaderManager().initLoader(0, null, this);
        adapter = new CountryCursorAdapter(getActivity(), R.layout.country_row_flag, null, from, new int[]{R.id.countryName, R.id.countryCode}, 0);
        setListAdapter(adapter);
    }
    /**
     * Row views are reused: newView stores a ViewHolder as the view tag, and bindView reads it
     * back for every row it fills.
     */
    private class CountryCursorAdapter extends SimpleCursorAdapter {
        private Context mContext;
        private final LayoutInflater inflater;
        private int layout;
        private Cursor cr;
        private int flag;

        public CountryCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
            super(context, layout, c, from, to, flags);
            this.layout = layout;
            this.mContext = context;
            inflater = LayoutInflater.from(context);
            this.cr = c;
            this.flag = flags;
        }

        @Override
        public void bindView(View mView, final Context context, final Cursor cursor) {
            // The superclass fills the name and code text through the from and to mapping before
            // the flag and ad are set.
            super.bindView(mView, context, cursor);
            ViewHolder holder = (ViewHolder) mView.getTag();
            String countryISO = cursor.getString(cursor.getColumnIndexOrThrow("countryISO"));
            String countryName = cursor.getString(cursor.getColumnIndexOrThrow("countryName"));
            holder.flagImage = (ImageView) mView.findViewById(R.id.flagImageView);

            // getIdentifier returns 0 when no drawable has that name, which makes the row fall
            // back to the noflag image.
            String country = "drawable/" + AppUtils.getCountryFlag(countryISO,countryName);
            int imageResource = getResources().getIdentifier(country, null, AppUtils.getMainPackageName(mContext));

            if (imageResource != 0) {
                holder.flagImage.setImageResource(imageResource);
            } else {
                holder.flagImage.setImageResource(R.drawable.noflag);
            }
            // Positions are zero-based, so positions 9, 19, 29 and so on (rows 10, 20, 30) show an
            // ad and divider; other rows hide them explicitly because a recycled view may still
            // show them.
            if((cursor.getPosition()+1) % 10 ==0){
                AdRequest adRequest = new AdRequest.Builder().build();
                holder.adView.loadAd(adRequest);
                holder.adView.setVisibility(View.VISIBLE);
                holder.divider.setVisibility(View.VISIBLE);
            }else{
                holder.adView.setVisibility(View.GONE);
                holder.divider.setVisibility(View.GONE);
            }

            // The shared cursor moves as other rows bind, so the position is captured here and
            // restored in onClick before onItemClick reads the row.
            final int position=cursor.getPosition();
            holder.rowContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cursor.moveToPosition(position);
                    onItemClick(cursor);
                }
            });
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Always inflates country_row_flag with attachToRoot false, so the list view attaches
            // the row itself.
            final View view = inflater.inflate(R.layout.country_row_flag, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.rowContainer = (RelativeLayout) view.findViewById(R.id.rowViewContainer);
            holder.nameView = (TextView) view.findViewById(R.id.countryName);
            holder.codeView = (TextView) view.findViewById(R.id.countryCode);
            holder.adView=(NativeExpressAdView) view.findViewById(R.id.nativeAdView);
            holder.divider=view.findViewById(R.id.divider);
            view.setTag(holder);
            return view;
        }

        private class ViewHolder {
            RelativeLayout rowContainer;
            TextView nameView;
            TextView codeView;
            ImageView flagImage;
            NativeExpressAdView adView;
            View divider;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, didStatus stays 0 and no status filter is applied.
        Bundle args = getArguments();
        if(args!=null){
            didStatus=args.getInt(DID_STATUS_EXTRA);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_country, container, false); //inflate fragment layout
        emptyMessage = (TextView) view.findViewById(R.id.emptyMessage);
        fillData();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed so that onPrepareOptionsMenu is called and the search item is added.
        setHasOptionsMenu(true);
    }

    public void onItemClick(Cursor c) {
        // The row id is appended to the content URI, so id 12 gives the table URI followed by
        // "/12".
        String id = c.getString(c.getColumnIndexOrThrow(BaseColumns._ID));
        Uri uri = Uri.parse(TableCountryList.CONTENT_URI + "/" + id);

        // This fragment's arguments must contain the caller tag, and the caller must still be
        // registered under that tag with non-null arguments, or a NullPointerException follows.
        String classTag = getArguments().getString(CALLER_CLASS_TAG);

        FragmentManager fm=getActivity().getSupportFragmentManager();
        // Popping the back stack removes this list before the caller is shown again.
        fm.popBackStack();

        Fragment fragment;
        fragment=fm.findFragmentByTag(classTag);

        Bundle bundle = fragment.getArguments();
        // The URI is written into the caller's existing arguments bundle, which it can read when
        // it is recreated.
        bundle.putParcelable(URI, uri);

        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.container, fragment, classTag).commit();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The name filter is a prefix match: didStatus 1 with query "In" gives "didStatus=? and
        // countryName LIKE ?" with args {"1", "In%"}; a null or empty query drops the name filter,
        // and with no status filter either, all rows load, sorted by name ascending.
        String selection = "countryName LIKE ?";
        String selectionArgs[] = null;
        String defaultSelection = null;
        if(didStatus==1 && query!=null && !query.equals("")){
            defaultSelection = "didStatus=? and " + selection;
            selectionArgs = new String[]{""+didStatus,query+"%"};
        }else if (query!=null && query.equals("") == false) {
            defaultSelection = selection;
            selectionArgs = new String[]{query+"%"};
        } else if(didStatus==1){
            defaultSelection = "didStatus=?";
            selectionArgs = new String[]{""+didStatus};
        }
        Logger.logDebug(Log.WARN,TAG,"selection:"+defaultSelection);
        Logger.logDebug(Log.WARN,TAG,"selectionArgs:"+selectionArgs);
        return new CursorLoader(getActivity(),TableCountryList.CONTENT_URI ,
                CountryQuery.PROJECTION, defaultSelection, selectionArgs,
                "countryName asc");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The empty message shows for a null cursor as well as for zero rows.
        if(data!=null && data.getCount()>0){
            emptyMessage.setVisibility(View.GONE);
        }else{
            emptyMessage.setVisibility(View.VISIBLE);
        }
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor so that no closed cursor is read after the loader resets.
        adapter.swapCursor(null);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        try {
            query = newText;
            // Restarting loader 0 runs onCreateLoader again with the new query; returning false
            // leaves the default SearchView handling in place.
            getLoaderManager().restartLoader(0, null, this);
        } catch (Exception e) {
            Logger.logStackTrace(Log.WARN, TAG, e);
        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    private SearchView mSearchView;

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The search menu is inflated only if it is missing, so repeated prepare calls do not add
        // duplicate items.
        if (menu.findItem(R.id.action_search) == null) {
            getActivity().getMenuInflater().inflate(R.menu.menu_only_search_bar,
                    menu);
        }

        MenuItem searchItem = menu.findItem(R.id.action_search);
        if (searchItem != null) {
            // mSearchView must be set before setupSearchView, which uses it.
            mSearchView = (SearchView) searchItem.getActionView();
            setupSearchView(searchItem);
        }
    }

    protected boolean isSearchExpandedByDefault() {
        return false;
    }

    private void setupSearchView(MenuItem searchItem) {
        // With the default false, the search item collapses into an action view shown if there is
        // room.
        if (isSearchExpandedByDefault()) {
            mSearchView.setIconifiedByDefault(false);
        } else {
            searchItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM
                    | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }
        mSearchView.setOnQueryTextListener(this);
    }

    public boolean onClose() {
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter already exists here because onCreateView runs before onResume.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
