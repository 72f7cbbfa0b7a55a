/*
 * Lists the Ajura numbers stored in TableAjuraNumber and lets the user pick one as caller id,
 * which is sent to the server. onCreateView inflates the views, and fillData starts loader 0 and
 * attaches AjuraNumberCursorAdapter; onLoadFinished and onLoaderReset swap the cursor in and out.
 * A tap reads the row's number into selectedNumber and posts it with setCallerID. On a success or
 * PENDING reply, SetCallerID saves the number and a status in preferences. bindView then checks
 * the row matching the saved caller id and appends its status.
 */
package com.renvenor.app.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.analyticsevents.AnalyticsEvent;
import com.renvenor.app.database.tables.TableAjuraNumber;
import com.renvenor.app.webtask.APIConstants;
import com.renvenor.app.webtask.HTTPPostTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AjuraNumberIdFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

    public static final String TAG = "AjuraNumberIdFragment";
    private TextView textCondition;
    private ListView ajuraNumberList;
    private SimpleCursorAdapter adapter;
    private String selectedNumber = null;

    /**
     * from/to map the ajura_number column onto R.id.ajuraNumber. The adapter starts with no cursor
     * and receives one through onLoadFinished.
     */
    private void fillData() {
        String[] from = new String[]{
                "ajura_number"};
        int[] to = new int[]{R.id.ajuraNumber};

        getLoaderManager().initLoader(0, null, this);
        adapter = new AjuraNumberCursorAdapter(getActivity(), R.layout.row_settings_ajura_number_ids
                , null, from, to, 0);
        ajuraNumberList.setAdapter(adapter);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateView runs before this and sets the list, so the check only matters for a
        // fragment without a view.
        if (ajuraNumberList != null) {
            ajuraNumberList.setOnItemClickListener(this);

        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Selection is null, so all rows load, ordered by "_id asc"; the projection holds the
        // three columns that bindView and onItemClick read by name.
        return new CursorLoader(getActivity(),
                TableAjuraNumber.CONTENT_URI,
                AjuraNumberQuery.PROJECTION,
                AjuraNumberQuery.SELECTION,
                null,
                "_id " + AjuraNumberQuery.SORT_ORDER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_ajura_numbers_list,
                container, false);
        ajuraNumberList = (ListView) view.findViewById(R.id.ajuraNumberIds);
        textCondition = (TextView) view.findViewById(R.id.textCondition);
        // The two-argument fromHtml with FROM_HTML_MODE_LEGACY exists from API 24 (N); older
        // versions use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            textCondition.setText(Html.fromHtml(getString(R.string.caller_id_verification_text), Html.FROM_HTML_MODE_LEGACY));
        else {
            textCondition.setText(Html.fromHtml(getString(R.string.caller_id_verification_text)));
        }
        fillData();

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // position is used directly as the cursor row, so the tapped number is read from the
        // adapter's current cursor.
        Cursor c = adapter.getCursor();
        c.moveToPosition(position);
        selectedNumber = c.getString(c
                .getColumnIndexOrThrow("ajura_number"));
        Logger.logDebug(5, TAG, "selectedNumber : " + selectedNumber);

        setCallerID(selectedNumber);

        // Redraws the rows now, but the check only moves after the server accepts, because
        // bindView reads the caller id from preferences.
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);

    }

    public void setCallerID(String number) {
        // The body sends the stored user id as tnumber, the chosen number as callerId and
        // isGlobalNumber "1". A JSONException is only logged, and the request is still sent.
        JSONObject json = new JSONObject();

        try {
            json.put("tnumber",
                    AppSharedPreferences.getUserId(getActivity()));
            json.put("callerId", number);
            json.put("isGlobalNumber", "1");
        } catch (JSONException e) {
            Logger.logStackTrace(5, TAG, e);
        }

        ProgressDialog progressDialog = HTTPPostTask
                .createProgressBarDefault(getActivity());
        HTTPPostTask.executeTask(getActivity(),
                new SetCallerID(), progressDialog, json,
                APIConstants.API_SET_CALLER_ID);
    }

    /**
     * Callback for the caller-id request. It updates preferences and redraws the list according to
     * the reply.
     */
    class SetCallerID implements HTTPPostTask.HttpPostCallback {

        /**
         * The application context is taken when the callback is built, so preferences can still be
         * saved if the fragment detaches before the reply. getActivity() must be non-null at
         * construction.
         */
        private final Context appContext = getActivity().getApplicationContext();

        @Override
        public void onPostExecute(boolean flag, String strResult) {
            Logger.logDebug(5, TAG, "result:" + strResult);
            // A true flag is handled as a connectivity failure and is shown only while the
            // fragment is attached. When it is false, the reply string is compared
            // case-insensitively.
            if (flag) {
                if (getActivity() == null) {
                    return;
                }
                AppUtils.myDialog(
                        getActivity(),
                        getActivity().getString(
                                R.string.title_connectivity_issue),
                        getActivity().getString(
                                R.string.connection_error_message));
            } else {
                if (strResult != null
                        && strResult.equalsIgnoreCase("success")) {
                    // "success" stores status 2, which bindView shows with the activated label.
                    AppSharedPreferences.saveUserCallerID(
                            appContext, selectedNumber);
                    AppSharedPreferences.saveCallerIdStatus(appContext,
                            2);
                    if (getActivity() != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if (strResult != null && strResult.equalsIgnoreCase("PENDING")) {
                    // "PENDING" stores status 1, shown with the pending label, and is the only
                    // reply that records an analytics event.
                    AppSharedPreferences.saveUserCallerID(
                            appContext, selectedNumber);
                    AppSharedPreferences.saveCallerIdStatus(appContext,
                            1);
                    if (getActivity() != null) {
                        adapter.notifyDataSetChanged();
                    }
                    Map<String, String> eventParams = new HashMap<>();
                    eventParams.put("Action", "Update");
                    eventParams.put("Type", "Ajura Global Number");
                    AnalyticsEvent.addEvent("Caller Id", eventParams);
                } else if (getActivity() != null) {
                    AppUtils.myDialog(getActivity(), getActivity()
                                    .getString(R.string.title_server_error),
                            getActivity()
                                    .getString(R.string.server_error));
                }
            }
        }
    }

    /**
     * The column indexes follow PROJECTION order: 0 is _id, 1 is ajura_number and 2 is
     * ajura_country_iso.
     */
    public interface AjuraNumberQuery {

        String[] PROJECTION = {"_id",
                "ajura_number",
                "ajura_country_iso"};

        String SELECTION = null;

        String SORT_ORDER = "asc";
        int COLUMN_ID = 0;
        int COLUMN_AJURA_NUMBER = 1;
        int COLUMN_COUNTRY_ISO = 2;

    }

    /**
     * Row adapter that adds a + prefix, the caller-id check and status, and a country flag to each
     * number.
     */
    private class AjuraNumberCursorAdapter extends SimpleCursorAdapter {

        private final LayoutInflater l;
        private int layout;
        private Cursor cr;
        private int flag;
        private Context mContext;

        public AjuraNumberCursorAdapter(Context context, int layout, Cursor c,
                                        String[] from, int[] to, int flags) {
            super(context, layout, c, from, to, flags);
            this.layout = layout;
            this.mContext = context;
            this.l = LayoutInflater.from(context);
            this.cr = c;
            this.flag = flags;
        }


        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            // super.bindView fills the from/to mapping first, and the lines below then overwrite
            // or extend what it set.
            super.bindView(view, context, cursor);
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.numberText = (TextView) view.findViewById(R.id.ajuraNumber);
            holder.checkBox = (RadioButton) view.findViewById(R.id.checkState);
            holder.flagImage = (ImageView) view.findViewById(R.id.flagImageView);
            String ajuraNumber = cursor.getString(cursor
                    .getColumnIndexOrThrow("ajura_number"));
            // A null or empty number keeps the text that super.bindView set.
            if (ajuraNumber != null && ajuraNumber.length() != 0) {
                holder.numberText.setText("+" + ajuraNumber);
            }
            String userCallerID = AppSharedPreferences.getUserCallerID(getActivity());
            Logger.logDebug(5, TAG, "CallerId : " + AppSharedPreferences.getUserCallerID(getActivity()));

            // Example: if the saved caller id is 4420 and this row is 4420, the radio is checked.
            // Status 1 gives +4420 with the pending label in parentheses, status 2 gives the
            // activated label, and any other status leaves +4420.
            if (userCallerID != null
                    && TextUtils.equals(userCallerID, ajuraNumber)) {
                holder.checkBox.setChecked(true);
                // Status 1: pending verification
                if (AppSharedPreferences.getCallerIdStatus(getActivity()) == 1) {

                    holder.numberText.setText("+" + userCallerID
                            + "(" + getString(R.string.res_pending)
                            + ")");

                }
                // Status 2: activated
                if (AppSharedPreferences.getCallerIdStatus(getActivity()) == 2) {

                    holder.numberText.setText("+" + userCallerID
                            + "(" + getString(R.string.res_activated)
                            + ")");

                }
            } else {
                // Unchecking is explicit because rows are reused and could still carry another
                // row's check.
                holder.checkBox.setChecked(false);
            }

            String isoCode = cursor
                    .getString(cursor
                            .getColumnIndexOrThrow("ajura_country_iso"));
            // The flag drawable name is built from the ISO code and country name and looked up in
            // the main package. getIdentifier returns 0 when no such drawable exists, and noflag
            // is shown instead.
            String countryName = AppUtils.getCountryNameByIso(context, isoCode);
            holder.flagImage.setVisibility(View.VISIBLE);
            String flagName = "drawable/"
                    + AppUtils.getCountryFlag(isoCode, countryName);

            int resID = getResources().getIdentifier(flagName, null,
                    AppUtils.getMainPackageName(getActivity()));

            if (resID != 0) {
                holder.flagImage.setImageResource(resID);
            } else {
                holder.flagImage.setImageResource(R.drawable.noflag);
            }

        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Inflates a row once and stores its ViewHolder as the view tag, which bindView
            // fetches.
            final View view = l.inflate(R.layout.row_settings_ajura_number_ids,
                    parent, false);
            final ViewHolder holder = new ViewHolder();
            holder.numberText = (TextView) view
                    .findViewById(R.id.subsAjuraNumber);

            holder.checkBox = (RadioButton) view.findViewById(R.id.checkState);
            holder.flagImage = (ImageView) view.findViewById(R.id.flagImageView);
            view.setTag(holder);
            return view;

        }

        /**
         * Holds the row's number text, radio button and flag image for reuse across binds.
         */
        private class ViewHolder {
            TextView numberText;
            RadioButton checkBox;
            ImageView flagImage;
        }
    }

}
