/*
 * Shows the MTU country list from the country table's content provider, filtered by a search box
 * in the options menu, and returns the chosen country to the fragment that opened it. A
 * CursorLoader with id 0 supplies the rows. Each text change stores searchText and restarts the
 * loader, so onCreateLoader builds a new prefix filter. onLoadFinished swaps the cursor into
 * CountryCursorAdapter and toggles the empty message. Selecting a row pops this fragment and puts
 * the row's URI into the caller's arguments, with the caller found by the tag passed in this
 * fragment's arguments.
 */
package com.renvenor.app.mtu;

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
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.database.tables.TableMTUCountryList;

public class MTUCountryListFragment extends ListFragment implements
		LoaderManager.LoaderCallbacks<Cursor>,
		android.support.v7.widget.SearchView.OnQueryTextListener,
		AdapterView.OnItemClickListener {

	public static final String URI = "uri", CALLER_CLASS_TAG = "caller_class_tag";
	private static final String TAG = "MTU_COUNTRY_LIST";

	private SimpleCursorAdapter adapter;
	String searchText = null;

	private TextView emptyMessage;
	private SearchView mSearchView;

	/**
	 * The COLUMN_* positions follow the order of PROJECTION, which onCreateLoader uses as the
	 * query projection.
	 */
	public interface CountryQuery {
		String[] PROJECTION = { "_id", "countryName",
				"countryCode",
				"countryIso", "ttCode" };

		int COLUMN_ID = 0, COLUMN_COUNTRY_NAME = 1, COLUMN_COUNTRY_CODE = 2,
				COLUMN_COUNTRY_ISO = 3, COLUMN_TT_CODE = 4;

		String SELECTION = null;
		String SORT_ORDER = "asc";
	}

	/**
	 * Returning true makes setupSearchView expand the search view by default; the default false
	 * instead sets the item's show-as-action flags.
	 */
	protected boolean shouldIconifySearch() {
		return false;
	}

	private void fillData() {
		String[] from = new String[] { "countryName",
				"countryCode" };

		// The adapter below starts with no cursor; rows arrive when loader 0 delivers them to
		// onLoadFinished.
		getLoaderManager().initLoader(0, null, this);

		int[] to = new int[] { R.id.countryName, R.id.countryCode };

		adapter = new CountryCursorAdapter(getActivity(),
				R.layout.country_row_flag, null, from, to, 0);
		setListAdapter(adapter);
	}

	private int getListPreferredItemHeight() {

		final TypedValue typedValue = new TypedValue();
		// Resolve the list item preferred height theme attribute.
		getActivity().getTheme()
				.resolveAttribute(android.R.attr.listPreferredItemHeight,
						typedValue, true);

		final DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

		return (int) typedValue.getDimension(metrics);
	}

	private void setupSearchView(MenuItem searchItem) {
		if (shouldIconifySearch()) {
			// Normal functionality
			mSearchView.setIconifiedByDefault(false);
		} else {
			// Full forced visibility mode, in which we need to hide the collapse button using ShowAsAction flags
			searchItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM
					| MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		}
		mSearchView.setOnQueryTextListener(this);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Enables onPrepareOptionsMenu, which supplies and wires the search item.
		setHasOptionsMenu(true);
		getListView().setOnItemClickListener(this);
	}

	public boolean onClose() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			((MainActivity) this.getActivity()).setDrawerIndicatorEnabled(false);
		} catch (Exception e) {
			Logger.logStackTrace(5, TAG, e);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String selection = null;
		String[] strings = null;
		// A null or empty search means no selection, so all countries are listed. Otherwise the
		// text becomes a prefix pattern: typing "In" queries with "In%" and matches every name
		// starting with In.
		if (searchText != null && !searchText.equals("")) {
			selection = "countryName LIKE ?";
			strings = new String[] { searchText + "%" };
		}
		Logger.logDebug(5, TAG, "selection:" + selection);
		Logger.logDebug(5, TAG, "selectionArgs:" + strings);
		return new CursorLoader(getActivity(), TableMTUCountryList.CONTENT_URI,
				CountryQuery.PROJECTION, selection, strings,
				"countryName asc");
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_country, container,
				false);
		emptyMessage = (TextView) view.findViewById(R.id.emptyMessage);
		fillData();
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// id is the row's _id, so the URI addresses that country row, for example CONTENT_URI/42.
		Uri data = Uri.parse(TableMTUCountryList.CONTENT_URI + "/" + id);
		// This requires the arguments to hold the caller's tag. The caller, found by that tag
		// after this fragment is popped, must have its own arguments bundle. It is then shown
		// again with the URI under the URI key.
		String callerClassTag = getArguments().getString(CALLER_CLASS_TAG);

		FragmentManager fManager = getActivity().getSupportFragmentManager();
		fManager.popBackStack();
		Fragment callerClassFragment = fManager.findFragmentByTag(callerClassTag);
		callerClassFragment.getArguments().putParcelable(URI, data);
		fManager.beginTransaction().replace(R.id.container, callerClassFragment, callerClassTag).commit();
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// A null or empty cursor shows the empty message; the cursor is swapped into the adapter
		// in either case.
		if (data != null && data.getCount() > 0) {
			emptyMessage.setVisibility(View.GONE);
		} else {
			emptyMessage.setVisibility(View.VISIBLE);
		}
		// swapCursor does not close the previous cursor; the loader manages the cursors it
		// delivers.
		adapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference so it no longer reads a cursor the loader is releasing.
		adapter.swapCursor(null);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem searchItem = menu.findItem(R.id.action_search);
		// This runs each time the menu is prepared, so the search menu is inflated only when the
		// item is not already present; otherwise it would be added again.
		if (searchItem == null) {
			getActivity().getMenuInflater().inflate(R.menu.menu_search_bar, menu);
			searchItem = menu.findItem(R.id.action_search);
		}

		if (searchItem != null) {
			mSearchView = (SearchView) searchItem.getActionView();
			setupSearchView(searchItem);
		}
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		searchText = newText;
		try {
			// Restarting loader 0 drops the current query and calls onCreateLoader again, which
			// reads the new searchText. Returning false leaves default handling to the search
			// view.
			getLoaderManager().restartLoader(0, null, this);
		} catch (Exception e) {
			Logger.logStackTrace(5, TAG, e);
		}
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Nothing to do.
		return false;
	}

	@Override
	public void onResume() {

		super.onResume();
		// Redraws the rows with the adapter's current cursor when the fragment returns to the
		// foreground.
		adapter.notifyDataSetChanged();
	}

	private class CountryCursorAdapter extends SimpleCursorAdapter {

		private Context mContext;
		@SuppressWarnings("unused")
		private int layout;
		private final LayoutInflater inflater;
		private Cursor cursor;
		private int flag;

		public CountryCursorAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to, int flag) {
			super(context, layout, c, from, to, flag);
			this.layout = layout;
			this.mContext = context;
			inflater = LayoutInflater.from(context);
			this.cursor = c;
			this.flag = flag;
		}

		private class ViewHolder {
			TextView countryNameView;
			TextView countryCodeView;

			ImageView flagView;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			// The base class fills the name and code text views through the from/to mapping; only
			// the flag image is set here.
			super.bindView(view, context, cursor);

			ViewHolder holder = (ViewHolder) view.getTag();
			String iso = cursor.getString(cursor
					.getColumnIndexOrThrow("countryIso"));
			String countryName = cursor
					.getString(cursor
							.getColumnIndexOrThrow("countryName"));
			holder.flagView = (ImageView) view.findViewById(R.id.flagImageView);

			// The flag is looked up as a drawable by the name AppUtils.getCountryFlag returns.
			// getIdentifier gives 0 when no such drawable exists in the main package, which falls
			// back to noflag.
			String flag = "drawable/"
					+ AppUtils.getCountryFlag(iso, countryName);
			int resImageID = getResources().getIdentifier(flag, null,
					AppUtils.getMainPackageName(mContext));
			if (resImageID != 0) {
				holder.flagView.setImageResource(resImageID);
			} else {
				holder.flagView.setImageResource(R.drawable.noflag);
			}

		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {

			final View view = inflater.inflate(R.layout.country_row_flag,
					parent, false);

			// The holder is stored as the view's tag so bindView can fetch it; only its flag view
			// is filled in there.
			ViewHolder holder = new ViewHolder();

			holder.countryNameView = (TextView) view
					.findViewById(R.id.countryName);
			holder.countryCodeView = (TextView) view
					.findViewById(R.id.countryCode);

			view.setTag(holder);
			return view;

		}
	}
}
