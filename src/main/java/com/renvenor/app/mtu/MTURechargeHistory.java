/*
 * Shows the recharge history stored on the device, loaded from TableRechargeHistory through a
 * CursorLoader with rows that have a higher _id listed first. onCreate turns off the drawer
 * indicator and calls HTTPHistoryTask.executeTask. onCreateView starts the loader and attaches a
 * list adapter that has no cursor yet. onLoadFinished hands the loaded cursor to the adapter and
 * shows the empty-history text when there are no rows. Tapping a row opens a dialog: "refresh"
 * passes that row's values to MTUHTTPRequest.update and is hidden for successful rows, and
 * "remove" deletes the row by its order ID.
 */
package com.renvenor.app.mtu;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.database.tables.TableRechargeHistory;

import java.util.Locale;

public class MTURechargeHistory extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

	private static final String TAG = "MTURechargeHistory";
	/**
	 * Built in fillData with a null cursor; each cursor reaches it through swapCursor in the
	 * loader callbacks.
	 */
	private SimpleCursorAdapter adapter;
	private ListView listView;
	/**
	 * Visible only while the loaded cursor has zero rows.
	 */
	private TextView noRechargeHistory;

	@Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.mturechargehistory, container, false);
		listView = (ListView) v.findViewById(R.id.listView);

		noRechargeHistory= (TextView) v.findViewById(R.id.noRechargeHistory);
		// Needs listView to be assigned already, because it attaches the adapter to it.
		fillData();
		return v;
	}
	
	private void fillData() {
		// Columns and view IDs pair by index, so "amount" fills R.id.rcAmount. Every name here
		// must also be in RechargeHistoryQuery.PROJECTION for the adapter to find it.
		final String[] columns = {"mobileNumber", "operator", "amount", "date", "orderID", "status", "cost"};
		final int[] to = {R.id.rcNumber, R.id.rcOperator, R.id.rcAmount, R.id.rcDate, R.id.rcOrderId, R.id.rcStatus, R.id.rcCost};

		// Loader id 0, with this fragment receiving the callbacks; args are null because the query
		// is fixed in RechargeHistoryQuery.
		getLoaderManager().initLoader(0, null, this);

		// Flags 0 means the adapter does not watch the cursor itself; new data comes only from the
		// loader.
		adapter = new RechargeHistoryCursorAdapter(getActivity(),
									R.layout.row_recharge_history,
									null,
									columns,
									to,
									0);

		listView.setAdapter(adapter);
	}

	@Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// listView is assigned in onCreateView; if that has not run, no click listener is set.
		if (null != listView) {
			listView.setOnItemClickListener(this);
		}
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast throws when the host activity is not MainActivity; the exception is only
		// logged, and the fragment still works.
		try {
			((MainActivity) getActivity()).setDrawerIndicatorEnabled(false);
		} catch (Exception e) {
			Logger.logStackTrace(5, TAG, e);
		}

		// Called on every creation of the fragment, before any view exists.
		HTTPHistoryTask.executeTask(getActivity());
	}
	
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String [] projection = RechargeHistoryQuery.PROJECTION;
        String selection = RechargeHistoryQuery.SELECTION;
        String sortOrder = RechargeHistoryQuery.SORT_ORDER;
		Uri contentUri = TableRechargeHistory.CONTENT_URI;
		// Null selection and args load every row. The order clause becomes "_id desc".
		return new CursorLoader(getActivity(), contentUri, projection, selection, null, "_id " + sortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor does not close the previous cursor; the loader owns it and closes it.
        adapter.swapCursor(data);
        // The empty-state text is updated on every load, so it hides again once rows appear.
        if (data.getCount() == 0) {
            noRechargeHistory.setVisibility(View.VISIBLE);
        } else {
            noRechargeHistory.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader closes the cursor.
        adapter.swapCursor(null);
    }

    @Override
    public void onResume () {
        super.onResume();
		// Redraws the rows from the current cursor; it does not rerun the query.
		adapter.notifyDataSetChanged();
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, final long id) {
		Cursor cursor = adapter.getCursor();
		// The tapped row is read now: a reload while the dialog is open moves or closes this
		// cursor.
		cursor.moveToPosition(position);
		// Columns are looked up by name, so countryCode and operatorID must be in the projection
		// even though they are not in the adapter's column list.
		final String countryCode = cursor.getString(cursor.getColumnIndex("countryCode"));
		final String operatorId = cursor.getString(cursor.getColumnIndex("operatorID"));
		final String amount = cursor.getString(cursor.getColumnIndex("amount"));
		final String orderId = cursor.getString(cursor.getColumnIndex("orderID"));
		final String mobileNumber = cursor.getString(cursor.getColumnIndex("mobileNumber"));

		final Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.dialog_ioslikelistdialog);
		// The dialog fills the screen width, and its height fits its content.
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		TextView listItem1View = (TextView) dialog.findViewById(R.id.listItem1);
		TextView listItem2View = (TextView) dialog.findViewById(R.id.listItem2);
		Button button =  (Button) dialog.findViewById(R.id.buttonNo);

		cursor.moveToPosition(position);
		String status = cursor.getString(cursor.getColumnIndex("status"));

		listItem1View.setText(getActivity().getString(R.string.refresh));
		listItem2View.setText(getActivity().getString(R.string.remove));

		// A successful row offers only remove and the close button.
		if(status.equalsIgnoreCase("SUCCESSFUL")) {
			listItem1View.setVisibility(View.GONE);
		}

		// Back and outside taps do not close the dialog, so one of its three buttons must be used.
		dialog.setCancelable(false);

		listItem1View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the values captured from the tapped row, not the cursor, whose position may
				// have changed by the time this runs.
				String user_id = AppSharedPreferences.getUserId(getActivity());

				MTUHTTPRequest http = new MTUHTTPRequest(getActivity());
				http.update(user_id, countryCode, operatorId, amount, orderId, mobileNumber, 2);
				dialog.dismiss();
			}
		});
		listItem2View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes every history row with this orderID. A null orderId reaches the provider
				// with no selection.
				RechargeHistoryUtils.deleteRechargeHistory(getActivity(),orderId);
				dialog.dismiss();
			}
		});
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
    }

    /**
     * Rows get a ViewHolder in newView, which bindView reads back from the view's tag.
     */
    private class RechargeHistoryCursorAdapter extends SimpleCursorAdapter {

    	private Context mContext;
    	private int layout;
    	/**
    	 * Keeps only the cursor given to the constructor (null from fillData); later cursors go to
    	 * the superclass through swapCursor.
    	 */
    	private Cursor cr;
    	private final LayoutInflater inflater;

		private int flag;
		public RechargeHistoryCursorAdapter (Context context, int layout, Cursor c, String[] from, int[] to, int flags) {

			super(context, layout, c, from, to, flags);
			mContext = context;
			this.layout = layout;
			inflater = LayoutInflater.from(context);
			this.cr = c;
			flag = flags;
		}

		private class ViewHolder {

			TextView mobileNumberView;
			TextView operatorView;
			TextView amountView;
			TextView dateView;
			TextView monthView;
			TextView statusView;
			TextView orderIdView;
			TextView costView;
			TextView textCostView;
	    }

		@Override
		public void bindView(View convertView, Context context, Cursor cursor) {
			// The superclass first fills every view in the column list. The code below then
			// overwrites the number, date and status text, and shows or hides the cost views.
			super.bindView(convertView, context, cursor);
	    	ViewHolder holder = (ViewHolder) convertView.getTag();
			String date = cursor.getString(RechargeHistoryQuery.COLUMN_DATE);
			if (date != null) {
				// The day view gets characters 0–1 and the month view gets characters 3–5 in upper
				// case. A date shorter than 6 characters throws here.
				holder.dateView.setText(date.substring(0, 2));
				holder.monthView.setText(date.substring(3, 6).toUpperCase(Locale.ENGLISH));
			}

			String countryCode = cursor.getString(RechargeHistoryQuery.COLUMN_COUNTRY_CODE);
			String mobileNumber = cursor.getString(RechargeHistoryQuery.COLUMN_MOBILE_NUMBER);
			// If either part is null, the view keeps the plain mobileNumber text set by
			// super.bindView; otherwise the text is "+", country code, number.
			if ((countryCode != null) && (mobileNumber != null)) {
				holder.mobileNumberView.setText('+'+countryCode+mobileNumber);
			}

			// Must be non-null, because the calls below dereference it. saveRechargeHistory
			// inserts only rows whose status is non-null.
			String status = cursor.getString(RechargeHistoryQuery.COLUMN_STATUS);

			// Non-successful rows pin the status view to the bottom and hide both cost views. A
			// successful row undoes that, as its view may be a recycled non-successful one.
			if(!status.equalsIgnoreCase("SUCCESSFUL")) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.statusView.getLayoutParams();
				// A non-zero subject switches on ALIGN_PARENT_BOTTOM; the ID passed here serves
				// only as that non-zero value.
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, R.id.rcOrderId);
				holder.statusView.setLayoutParams(params);
				holder.textCostView.setVisibility(View.GONE);
				holder.costView.setVisibility(View.GONE);
			} else {
				((RelativeLayout.LayoutParams) holder.statusView.getLayoutParams()).removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				holder.textCostView.setVisibility(View.VISIBLE);
				holder.costView.setVisibility(View.VISIBLE);
			}
			String cost = cursor.getString(RechargeHistoryQuery.COLUMN_COST);
			// Runs after the status block, so an empty or null cost hides costView even on a
			// successful row, while textCostView stays visible.
			if (cost == null || cost.equals(""))
				holder.costView.setVisibility(View.GONE);

			// Matching is exact and case-sensitive, unlike equalsIgnoreCase above. Any other
			// value, for example "successful" in lower case, keeps the raw status text from
			// super.bindView.
			switch (status) {
				case "SUCCESSFUL":
					holder.statusView.setText(getString(R.string.res_successful));
					break;
				case "FAILED":
					holder.statusView.setText(getString(R.string.res_failed));
					break;
				case "PENDING":
					holder.statusView.setText(getString(R.string.res_pending));
					break;
				case "INSUFFICIENT BALANCE":
					holder.statusView.setText(getString(R.string.res_insufficient_balance));
					break;
			}

		}
		
		/**
		 * Inflates a row without attaching it to the parent and caches its views in a tag, so
		 * bindView avoids repeated findViewById calls.
		 */
		@Override
		public View newView (Context context, Cursor cursor, ViewGroup parent) {
			
			final View view = inflater.inflate(layout, parent, false);

			ViewHolder holder = new ViewHolder();
			holder.mobileNumberView = 	(TextView) view.findViewById(R.id.rcNumber);
			holder.operatorView =		(TextView) view.findViewById(R.id.rcOperator);
			holder.amountView = 		(TextView) view.findViewById(R.id.rcAmount);
			holder.dateView =			(TextView) view.findViewById(R.id.rcDate);
			holder.monthView =			(TextView) view.findViewById(R.id.rcMonth);
			holder.statusView =			(TextView) view.findViewById(R.id.rcStatus);
			holder.orderIdView = 		(TextView) view.findViewById(R.id.rcOrderId);
			holder.costView =			(TextView) view.findViewById(R.id.rcCost);
			holder.textCostView =		(TextView) view.findViewById(R.id.textCost);
			view.setTag(holder);

			return view;
		}
	}

	/**
	 * Each COLUMN_ index is the position of a name in PROJECTION, for example COLUMN_STATUS 8 is
	 * "status"; reordering PROJECTION means renumbering these.
	 */
	public interface RechargeHistoryQuery {

		String[] PROJECTION = {
				"_id",			//0
				"mobileNumber",
				"countryCode",
				"operator",
				"operatorID",
				"orderID",
				"amount",
				"date",
				"status",
				"cost"
		};

		String SELECTION = null;
		/**
		 * Added after "_id " in onCreateLoader, so it must be a valid direction keyword.
		 */
		String SORT_ORDER = "desc";
		int COLUMN_ID = 0;
		int COLUMN_MOBILE_NUMBER = 1;
		int COLUMN_COUNTRY_CODE = 2;
		int COLUMN_OPERATOR = 3;
		int COLUMN_OPERATOR_ID = 4;
		int COLUMN_ORDER_ID = 5;
		int COLUMN_AMOUNT = 6;
		int COLUMN_DATE = 7;
		int COLUMN_STATUS = 8;
		int COLUMN_COST = 9;
	}

}
