/*
 * Lists the user's subscribed numbers from the TableAjuraNumber content provider, or sends the
 * user to the country picker when there are none. onCreateView picks the branch from
 * AjuraNumberUtils.getAjuraNoCount. In the list branch, fillData starts a CursorLoader;
 * onLoadFinished swaps its cursor into AjuraNumberCursorAdapter, whose bindView fills each row
 * with numbers, flags, country names and renewal date. Tapping a row opens MyAjuraNumberDetail
 * with that row's content URI. The fragment fields ajuraNumber, localNumber, renewalDate and
 * priority are scratch state that bindView overwrites for every row it binds.
 */
package com.renvenor.app.ajuranumber;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.Appirater;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.database.tables.TableAjuraNumber;

import java.util.Locale;

public class MyAjuraNumberList extends Fragment implements
		LoaderManager.LoaderCallbacks<Cursor>,
		AdapterView.OnItemClickListener,  AdapterView.OnItemLongClickListener{

	private static final String TAG = "AJURA_NUMBER_LIST";
	public static final String FRAGMENT_TAG = "MY_AJURA_NUMBER_LIST";
	ListView listView;
	private SimpleCursorAdapter adapter;

	public static boolean TEST_FLAG = false;
	/**
	 * These indices follow the positions in PROJECTION, but bindView looks columns up by name with
	 * getColumnIndexOrThrow instead of using them.
	 */
	public interface AjuraNumberQuery {
		int COLUMN_ID = 0;
		int COLUMN_AJURA_NUMBER = 1;
		int COLUMN_FORWARD_NUMBER = 2;
		int COLUMN_RENEWAL_DATE = 3;
		int COLUMN_COUNTRY_ISO = 4;
		int COLUMN_CALL_PRIORITY = 5;

		/**
		 * bindView reads "ajura_number", "priority", "ajura_forward_nubmer" and
		 * "ajura_renewal_date" from the loaded cursor, so dropping any of them here makes
		 * getColumnIndexOrThrow throw IllegalArgumentException.
		 */
		String[] PROJECTION = {
				BaseColumns._ID,
				"ajura_number",
				"ajura_forward_nubmer",
				"ajura_renewal_date",
				"ajura_country_iso",
				"priority"
		};

		/**
		 * A null selection returns every row of the table.
		 */
		String SELECTION = null;

		/**
		 * Appended to _ID in onCreateLoader, giving the order clause "_id asc".
		 */
		String SORT_ORDER = "asc";
	}

	/**
	 * After a list has been bound, these hold the values of whichever row was bound last, not of
	 * any selected row.
	 */
	private String ajuraNumber = null;
	private String localNumber = null;
	private String renewalDate = null;
	private int priority = 0;
	Button buyNowButton, buyAnotherButton;
	/**
	 * The adapter starts with a null cursor and is filled only when onLoadFinished swaps in a
	 * cursor, which dereferences adapter.
	 */
	private void fillData() {

		// Mapped by position to the three view ids below. SimpleCursorAdapter writes these raw
		// values, and bindView then overwrites them with formatted text.
		String[] ajuraColumns = {"ajura_number", "ajura_forward_nubmer",
								"ajura_renewal_date"};
		// Loader id 0 is the only loader here. A repeated initLoader with the same id reuses the
		// existing loader and its data.
		getLoaderManager().initLoader(0, null,  this);
		adapter = new AjuraNumberCursorAdapter(getActivity(),
				R.layout.row_subscribed_ajura_numer,
				null, ajuraColumns,
				new int[]{R.id.subsAjuraNumber, R.id.subsLocalNumber, R.id.renewalDate}, 0);
		listView.setAdapter(adapter);
	}
	/**
	 * Used by both the buy-now and buy-another buttons. It replaces the container with the country
	 * picker and adds the change to the back stack, so Back returns here.
	 */
	View.OnClickListener buyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SetCountryforAjura fragment = new SetCountryforAjura();
			Bundle arguments = new Bundle();
			fragment.setArguments(arguments);

			getActivity().getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.container, fragment, "SetCountryForAjura")
					.addToBackStack(null)
					.commit();
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState)  {

		View rootView = null;

		// A positive count shows the list layout. Zero shows the empty layout and also moves on to
		// the picker.
		if(AjuraNumberUtils.getAjuraNoCount(getActivity()) > 0) {
			rootView = inflater.inflate(R.layout.fragment_ajura_number_list, container, false);
			listView = (ListView) rootView.findViewById(R.id.listView);
			buyAnotherButton = (Button)rootView.findViewById(R.id.buyAnotherAjuraNo);
			buyAnotherButton.setOnClickListener(buyClickListener);
			fillData();
			Appirater.eventAjuraNumberView(getActivity());

		} else {
			// No subscribed numbers yet: go straight to the country picker
			rootView = inflater.inflate(R.layout.ajuranumber, container, false);
			buyNowButton = (Button)rootView.findViewById(R.id.btn_buynow);
			buyNowButton.setOnClickListener(buyClickListener);
			SetCountryforAjura setCountryforAjura  = new SetCountryforAjura();

			Bundle bundle = new Bundle();
			setCountryforAjura.setArguments(bundle);

			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.container, setCountryforAjura, "SetCountryForAjura");
			fragmentTransaction.addToBackStack(null);

			// The pop and the commit are both queued and run in order, so the current top
			// back-stack entry is popped before the replace is applied.
			fragmentManager.popBackStack();
			fragmentTransaction.commit();

		}

		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// listView is set only in the list branch of onCreateView, so in the empty layout no click
		// listener is attached.
		if(listView != null) {
			listView.setOnItemClickListener(this);
		}

	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast fails when the host is not a MainActivity. The ClassCastException is caught and
		// logged, and the drawer indicator is left as it is.
		try {
			MainActivity activity = (MainActivity)getActivity();
			activity.setDrawerIndicatorEnabled(false);
		} catch(Exception ex) {
			Logger.logStackTrace(Log.WARN, TAG, ex);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter's cursor is moved to the tapped row. Its _ID is appended to the content URI,
		// so id 7 gives CONTENT_URI + "/7".
		final Cursor cursor = adapter.getCursor();
		cursor.moveToPosition(position);

		int itemId = cursor.getInt(cursor.getColumnIndexOrThrow(BaseColumns._ID));
		Uri ajuraNumberUri = Uri.parse(TableAjuraNumber.CONTENT_URI + "/" + itemId);

		MyAjuraNumberDetail numberDetail = new MyAjuraNumberDetail();
		Bundle bundle = new Bundle();
		// The row URI is handed to the detail fragment under the key "uri".
		bundle.putParcelable("uri", ajuraNumberUri);
		numberDetail.setArguments(bundle);

		getActivity().getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.container, numberDetail)
				.addToBackStack(null)
				.commit();
	}

	@Override
	public boolean onItemLongClick(final AdapterView<?> parent, View view, int position, long id) {
		// Returning false leaves long presses unconsumed.
		return false;

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		final CursorLoader cursorLoader = new CursorLoader(
				getActivity(),
				TableAjuraNumber.CONTENT_URI,
				AjuraNumberQuery.PROJECTION,
				AjuraNumberQuery.SELECTION,
				null,
				BaseColumns._ID + " " + AjuraNumberQuery.SORT_ORDER);

		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// swapCursor does not close the previous cursor; the loader owns and closes the cursors it
		// delivers.
		adapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// The reference is dropped so the adapter does not use a cursor the loader is about to
		// close.
		adapter.swapCursor(null);

	}
	/**
	 * newView inflates a row and caches a ViewHolder in the view's tag. bindView first lets the
	 * superclass fill the three mapped texts, then replaces them with formatted numbers, flags and
	 * country names.
	 */
	private class AjuraNumberCursorAdapter extends SimpleCursorAdapter {

		private final LayoutInflater inflater;
		private int layout;
		private Context mContext;
		private Cursor cr;
		private int flag;

		public AjuraNumberCursorAdapter(Context context, int layout,
										Cursor cr,
										String[] from, int[] to, int flag) {
			super(context, layout, cr, from, to, flag);

			this.layout = layout;
			this.mContext = context;

			this.inflater = LayoutInflater.from(context);
			this.cr = cr;
			this.flag = flag;
		}



		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			super.bindView(view, context, cursor); // This sets the text for your textviews
			// The holder comes from the tag set in newView. Its view fields are looked up again on
			// every bind.
			ViewHolder holder = (ViewHolder)view.getTag();
			holder.localNumberView = (TextView)view.findViewById(R.id.subsLocalNumber);
			holder.ajuraNumberView = (TextView)view.findViewById(R.id.subsAjuraNumber);
			holder.renewalDateView = (TextView)view.findViewById(R.id.renewalDate);
			holder.ajuraCountryFlagView = (ImageView)view.findViewById(R.id.ajuraNumberCountryFlag);
			holder.localCountryFlagView = (ImageView)view.findViewById(R.id.localNumberCountryFlag);
			holder.ajuraCountryNameView = (TextView)view.findViewById(R.id.ajuraCountryName);
			holder.localCountryNameView = (TextView)view.findViewById(R.id.localCountryName);


			ajuraNumber = cursor.getString(cursor.getColumnIndexOrThrow("ajura_number"));
			// A null or empty number leaves the text that super.bindView wrote.
			if(ajuraNumber != null && ajuraNumber.length() != 0) {
				holder.ajuraNumberView.setText("+" + ajuraNumber);
			}

			priority = cursor.getInt(cursor.getColumnIndexOrThrow("priority"));
			localNumber = cursor.getString(cursor.getColumnIndexOrThrow("ajura_forward_nubmer"));
			// Rows are recycled, so the local flag and name are cleared first. Otherwise a
			// previous row's flag could remain visible.
			holder.localCountryFlagView.setVisibility(View.INVISIBLE);
			holder.localCountryNameView.setText("");
			// Priority 1 shows the app label instead of the forwarding number.
			// SendAjuraGlobalNumberPriority reports 0 as "GSM" and any other value as "APP".
			if(priority == 1) {
				holder.localCountryFlagView.setVisibility(View.INVISIBLE);
				holder.localNumberView.setText(getString(R.string.ajura_app));
				holder.localCountryNameView.setText("");
			} else if(localNumber != null && localNumber.length() != 0) {
				holder.localNumberView.setText("+" + localNumber);
				// The ISO code is derived from the number with a "+" prefix.
				String localNumberISO = AppUtils.getISOFromNumber("+" + localNumber);
				Logger.logDebug(Log.WARN, TAG, "localNumberISO : " + localNumberISO);
				// An empty ISO leaves the local flag hidden and the country name empty.
				if (!localNumberISO.isEmpty()) {
					holder.localCountryFlagView.setVisibility(View.VISIBLE);
					// For example, ISO "GB" becomes the resource name "drawable/gb".
					String localCCFlagImg = "drawable/" + localNumberISO.toLowerCase(Locale.ENGLISH);
					// getIdentifier returns 0 when no drawable has that name, and the noflag image
					// is then used.
					int localNumberRes = getResources().getIdentifier(localCCFlagImg, null, AppUtils.getMainPackageName(getActivity()));
					Logger.logDebug(Log.WARN, TAG, "localNumberRes : " + localNumberRes);
					if (localNumberRes != 0) {
						holder.localCountryFlagView.setImageResource(localNumberRes);
					} else {
						holder.localCountryFlagView.setImageResource(R.drawable.noflag);
					}
					String localCountryName = AppUtils.getCountryNameByIso(mContext, localNumberISO);
					holder.localCountryNameView.setText(localCountryName);
				}
			}

			renewalDate = cursor.getString(cursor.getColumnIndexOrThrow("ajura_renewal_date"));
			// The stored date string is converted by AppUtils.dateConvert and prefixed with the
			// localized label. A null date leaves the superclass text.
			if(renewalDate != null) {
				renewalDate = getString(R.string.renewal_date) + " : " + AppUtils.dateConvert(renewalDate);
				holder.renewalDateView.setText(renewalDate);
			}


			// ccShortCode stays null when ajuraNumber is null or when the ISO lookup throws. In
			// that case the row shows noflag with an empty country name and returns early.
			String ccShortCode = null;
			try {
				if(ajuraNumber != null) {
					ccShortCode =  AppUtils.getISOFromNumber("+" + ajuraNumber);
				}
			} catch(Exception ex) {
				Logger.logStackTrace(Log.WARN, TAG, ex);
			}
			holder.ajuraCountryFlagView.setVisibility(View.VISIBLE);
			if(ccShortCode == null) {
				holder.ajuraCountryFlagView.setImageResource(R.drawable.noflag);
				holder.ajuraCountryNameView.setText("");
				return;
			}
			String ajuraCCFlagImg = "drawable/" + ccShortCode.toLowerCase(Locale.ENGLISH);
			int ajuraNoRes = getResources().getIdentifier(ajuraCCFlagImg, null, AppUtils.getMainPackageName(getActivity()));
			if(ajuraNoRes != 0) {
				holder.ajuraCountryFlagView.setImageResource(ajuraNoRes);
			} else {
				holder.ajuraCountryFlagView.setImageResource(R.drawable.noflag);
			}

			String ajuraCountryName = AppUtils.getCountryNameByIso(mContext, ccShortCode);
			holder.ajuraCountryNameView.setText(ajuraCountryName);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// The same layout that is passed to the constructor. The holder's view lookups are
			// stored in the tag for bindView.
			final View view = inflater.inflate(R.layout.row_subscribed_ajura_numer, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.ajuraNumberView = (TextView)view.findViewById(R.id.subsAjuraNumber);
			holder.localNumberView = (TextView)view.findViewById(R.id.subsLocalNumber);
			holder.renewalDateView = (TextView)view.findViewById(R.id.renewalDate);
			holder.ajuraCountryFlagView = (ImageView)view.findViewById(R.id.ajuraNumberCountryFlag);
			holder.localCountryFlagView = (ImageView)view.findViewById(R.id.localNumberCountryFlag);
			holder.ajuraCountryNameView = (TextView)view.findViewById(R.id.ajuraCountryName);
			holder.localCountryNameView = (TextView)view.findViewById(R.id.localCountryName);
			view.setTag(holder);
			return view;
		}

		private class ViewHolder {
			TextView ajuraNumberView;
			TextView localNumberView;
			TextView renewalDateView;
			ImageView ajuraCountryFlagView;
			ImageView localCountryFlagView;
			TextView ajuraCountryNameView;
			TextView localCountryNameView;
		}
	}
}
