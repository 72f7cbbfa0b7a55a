/*
 * Lists the top-up denominations stored in TableTopupAmountCost, ordered by denomination and
 * limited to one operator when the arguments carry "MTU_OPERATOR_ID". onCreate reads that ID
 * before onCreateView starts the loader, so the query can use it. Tapping a row builds that row's
 * content URI, pops the back stack, and finds the caller fragment by the tag passed under
 * CALLER_CLASS_TAG. It then stores the URI in the caller's arguments under URI and puts that
 * fragment back in R.id.container. Callers must therefore supply the tag argument and hold an
 * arguments bundle of their own.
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
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.database.tables.TableTopupAmountCost;

public class TopupAmountListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {
	
	private static final String TAG = "MTU_TOPUP_COST_LIST";
	private SimpleCursorAdapter adapter;
	/**
	 * Null or empty leaves the query unfiltered, so it returns every denomination.
	 */
	String operatorId = null;
	/**
	 * Key under which the chosen row's URI is placed in the caller fragment's arguments.
	 */
	public static final String URI = "uri";
    /**
     * Argument key whose value is the tag of the fragment to return to after a row is chosen.
     */
    public static final String CALLER_CLASS_TAG = "caller_class_tag";

    private void fillData() {

		// Only the denomination is shown, and it goes into the row's R.id.countryName view.
		final String[] columns = new String[]{"denomination"};
		final int[] to = new int[]{R.id.countryName};
		getLoaderManager().initLoader(0, null, this);

		adapter = new CountryCursorAdapter(getActivity(),
				R.layout.country_row,
				null,
				columns,
				to,
				0);

		setListAdapter(adapter);
	}
	
	/**
	 * Resolves the theme's listPreferredItemHeight and converts it to pixels; for example, 64dp on
	 * a display with density 2.0 gives 128.
	 */
	private int getListPreferredItemHeight() {
		
		final TypedValue typedValue = new TypedValue();
	    getActivity().getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, typedValue, true);
	    final DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    return (int) typedValue.getDimension(metrics);
	}

	@Override
	public View onCreateView (LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// Because onCreateView is overridden, this layout must contain a ListView with the id
		// android:id/list for getListView and setListAdapter to work.
		View v = inflater.inflate(R.layout.fragment_country, container, false);
		fillData();

		return v;
	}

	@Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		// Called here because getListView needs the view that onCreateView returned.
		getListView().setOnItemClickListener(this);
	}
	
    public boolean onClose () {
    	return false;
    }
    
    @Override
    public void onCreate (Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// Must run before onCreateLoader, which reads operatorId; onCreate comes before
		// onCreateView, where the loader starts.
		Bundle bundle = getArguments();
		if (bundle != null)
			operatorId = bundle.getString("MTU_OPERATOR_ID");

		try {
			((MainActivity) getActivity()).setDrawerIndicatorEnabled(false);
		} catch (Exception e) {
			Logger.logStackTrace(5, TAG, e);
		}
	}
    
	@Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		String selection = TopupAmountListFragment.CountryQuery.SELECTION;
		String [] selectionArgs = null;

		// With operatorId "12", the selection becomes "operatorID=?" with args {"12"}; a null or
		// "" ID keeps CountryQuery.SELECTION (null).
		if (operatorId != null && !operatorId.equals("")) {
			selection = "operatorID=?";
			selectionArgs = new String[]{operatorId};
		}
		Logger.logDebug(5, TAG, "selection:" + selection);
		Logger.logDebug(5, TAG, "selectionArgs:" + selectionArgs);

        String[] projection = CountryQuery.PROJECTION;
        String sortOrder = CountryQuery.SORT_ORDER;
		Uri contentUri = TableTopupAmountCost.CONTENT_URI;
		// The order clause becomes "denomination asc".
		return new CursorLoader(getActivity(), contentUri, projection, selection, selectionArgs, "denomination " + sortOrder);
    }
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		
		// No empty-state view is updated here; an empty cursor just leaves the list blank.
		adapter.swapCursor(data);

	}
	
	@Override
	public void onPause () {
		super.onPause();
	}
	@Override
	public void onResume () {
		
		super.onResume();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// id is the row's _id from the cursor, so id 7 gives CONTENT_URI followed by "/7".
		Uri uri = Uri.parse(TableTopupAmountCost.CONTENT_URI + "/" + id);
		Logger.logDebug(5, TAG, "uri : " + uri);
		
        // The arguments must exist here, or this call throws.
        String callerClassTag = getArguments().getString(CALLER_CLASS_TAG);
        Logger.logDebug(5, TAG, "callerClassTag : " + callerClassTag);

		FragmentManager fm = getActivity().getSupportFragmentManager();
		// popBackStack only schedules the pop, so the lookup below runs before the pop happens.
		fm.popBackStack();
        Fragment fragment = fm.findFragmentByTag(callerClassTag);
        Logger.logDebug(5, TAG, "fragment : " + fragment);
        // The caller must already have an arguments bundle; the URI is added to that same bundle,
        // where the caller can read it under URI.
        fragment.getArguments().putParcelable(URI, uri);
		// Reuses the caller's tag, so later lookups by that tag find the same fragment.
		fm.beginTransaction().replace(R.id.container, fragment, callerClassTag).commit();
	}
	
	@Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader closes the cursor.
        adapter.swapCursor(null);
    }

    /**
     * Builds a ViewHolder in newView, but bindView only defers to the superclass, which writes the
     * denomination into R.id.countryName.
     */
    private class CountryCursorAdapter extends SimpleCursorAdapter {

    	private Context mContext;
    	private int layout;
    	private Cursor cr;
    	private final LayoutInflater inflater;
        
		private int flag;
		public CountryCursorAdapter (Context context, int layout, Cursor c, String[] from, int[] to, int flags) {

			super(context, layout, c, from, to, flags);
			mContext = context;
			this.layout = layout;
			inflater = LayoutInflater.from(context);
			this.cr = c;
			flag = flags;
		}

		private class ViewHolder {

			TextView countryNameView;
			TextView countryCodeView;
	    }

		@Override
		public void bindView(View convertView, Context context, Cursor cursor) {
			super.bindView(convertView, context, cursor);
		}
		
		// This is used when creating the view initially
		@Override
		public View newView (Context context, Cursor cursor, ViewGroup parent) {
			
			final View view = inflater.inflate(layout, parent, false);
			
			ViewHolder holder = new ViewHolder();
			holder.countryNameView = 	(TextView) view.findViewById(R.id.countryName);
			holder.countryCodeView = 	(TextView) view.findViewById(R.id.countryCode);
			view.setTag(holder);

			return view;
		}
	}

	/**
	 * Each COLUMN_ index is the position of a name in PROJECTION, for example COLUMN_DENOMINATION
	 * 3 is "denomination".
	 */
	public interface CountryQuery {

        int COLUMN_ID = 0;
        int COLUMN_OPERATOR_ID = 1;
		int COLUMN_D_CURRENCY = 2;
        int COLUMN_DENOMINATION = 3;
		int COLUMN_S_CURRENCY = 4;
		int COLUMN_PRICE = 5;

        String[] PROJECTION = {
        	"_id", "operatorID", "dCurrency", "denomination", "sCurrency", "price"
        };
        
        String SELECTION = null;

		/**
		 * Added after "denomination " in onCreateLoader.
		 */
		String SORT_ORDER = "asc";

	}
}
