/*
 * Lists roaming rates from the roaming-rates content provider in an expandable list and filters
 * them by a country-name prefix typed into a search box. onCreateView finds the views and calls
 * prepareListData. Each text change stores the text in mCurFilter and calls prepareListData again.
 * That method queries again and builds a Country list plus a Country-to-RoamingRatesModel map for
 * a new adapter, or shows the error view when no rows come back. When a group expands, the
 * listener collapses the group expanded before it, hides the keyboard and records an analytics
 * event.
 */
package com.renvenor.app.checkrates;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.renvenor.app.R;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.analyticsevents.AnalyticsEvent;
import com.renvenor.app.database.tables.TableRoamingRates;
import com.renvenor.app.subscription.Country;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is fragment which shows roaming rate  list with search capability.
 **/

public class RoamingRatesFragment extends Fragment {
    private static String TAG = RoamingRatesFragment.class.getSimpleName();
    private RoamingRatesListAdapter listAdapter;
    private ExpandableListView expListView;
    private TextView errorView;
    private EditText searchView;
    /**
     * A value of -1 means no group has been expanded yet; otherwise it holds the last expanded
     * group position, and it carries over when prepareListData installs a new adapter.
     */
    private int lastExpandedPosition = -1;
    /**
     * A null or empty value means no filter, so every row is queried.
     */
    private String mCurFilter = null;

    /**
     * Gives at most two fraction digits and drops trailing zeros, with DecimalFormat's default
     * half-even rounding: 1.5f gives "1.5", 2.0f gives "2", and 3.456f gives "3.46".
     */
    DecimalFormat numberFormat = new DecimalFormat("##.##");

    /**
     * The anonymous expand listener reads the tag through this method.
     */
    static String getLogTag() {
        return TAG;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps the keyboard from opening for the search box when the screen first appears.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_roaming_rates, container, false);
        searchView =  view.findViewById(R.id.search_country);
        // Each edit to the box rebuilds the whole list through searchWatcher.
        searchView.addTextChangedListener(searchWatcher);
        errorView = view.findViewById(R.id.error_view);
        expListView = view.findViewById(R.id.roaming_rates_list_view);
        // Removing the child indicator and giving children a transparent divider leaves child rows
        // without those default visuals.
        expListView.setChildIndicator(null);
        expListView.setChildDivider(ContextCompat.getDrawable(getActivity(), R.color.transparent));

        // This call must come after the lookups above, because prepareListData writes to
        // expListView and errorView.
        prepareListData();

        return view;
    }

    // prepare the list data
    private void prepareListData() {

        // The column names here must match the ones read from the cursor in the loop below.
        String[] mProjection =
                {
                        "_id",
                        "countryName",
                        "countryIso",
                        "normalRates",
                        "ajuraRates",
                        "costSaved",
                        "type",
                };

        String searchQuery;
        String[] searchArgs;

        // Typing "Fr" gives the selection "countryName LIKE ?" with the argument "Fr%", which
        // matches names that start with Fr; a null selection returns all rows.
        if ((mCurFilter != null && (!mCurFilter.equals("")))) {
            searchQuery = "countryName LIKE ?";
            searchArgs = new String[]{mCurFilter + "%"};
        }else{
            searchQuery = null;
            searchArgs = null;
        }

        Logger.logDebug(5, TAG, "selection:" + searchQuery);
        Logger.logDebug(5, TAG, "selectionArgs:" + searchArgs);

        Cursor cursor = null;
        // No sort order is passed, so rows appear in whatever order the provider returns them.
        cursor = getActivity().getContentResolver().query(TableRoamingRates.CONTENT_URI,
                mProjection, searchQuery,
                searchArgs,
                null);

        // A null cursor and a cursor with zero rows are handled the same way: the list is hidden
        // and the error view is shown.
        if (cursor != null && cursor.getCount() != 0) {
            expListView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);

            // initialize the list
            final List<Country> countries = new ArrayList<>();
            // Each row gets its own new Country instance, and that same instance goes into
            // countries and serves as the map key.
            final HashMap<Country, RoamingRatesModel> rates = new HashMap<Country, RoamingRatesModel>();

            while (cursor.moveToNext()) {

                // get the value from database
                String cName = cursor.getString(cursor.getColumnIndexOrThrow(
                        "countryName"));
                String cIso = cursor.getString(cursor.getColumnIndex("countryIso"));
                // The rates are read as floats and stored in the model only as numberFormat
                // strings.
                float nRate = cursor.getFloat(cursor.getColumnIndex("normalRates"));
                float aRate = cursor.getFloat(cursor.getColumnIndex("ajuraRates"));
                float cSaved = cursor.getFloat(cursor.getColumnIndex("costSaved"));
                String type = cursor.getString(cursor.getColumnIndex("type"));

                // add the countries to country object
                Country country = new Country();
                country.setCountryName(cName);
                country.setIsoCode(cIso);

                // add the country object to list
                countries.add(country);

                // add country object and support details to hash map
                rates.put(country, new RoamingRatesModel(cName, type, numberFormat.format(nRate), numberFormat.format(aRate),
                        numberFormat.format(cSaved), cIso));

            }

            // Each call builds a new adapter and replaces the previous one.
            listAdapter = new RoamingRatesListAdapter(getActivity(), countries, rates);
            expListView.setAdapter(listAdapter);

            expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

                @Override
                public void onGroupExpand(int groupPosition) {
                    Logger.logDebug(Log.INFO, getLogTag(), "onGroupExpand: " + groupPosition);

                    // hide the virtual key pad
                    AppUtils.hideSoftKeyPad(getActivity());

                    // This keeps the earlier group from staying open beside the new one; a repeat
                    // expansion of the same position collapses nothing.
                    if (lastExpandedPosition != -1
                            && groupPosition != lastExpandedPosition) {
                        expListView
                                .collapseGroup(lastExpandedPosition);
                    }
                    lastExpandedPosition = groupPosition;
                    // countries is the list built in this call, so positions line up with the
                    // adapter installed just above.
                    Country country = countries.get(groupPosition);
                    if (country != null && country.getCountryName() != null) {
                        String countryName = country.getCountryName();

                        Logger.logDebug(Log.INFO, getLogTag(), "countryName: " + countryName);

                        // add the details to analytics
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("Action", "Roaming");
                        params.put("Visiting Country Name", countryName);
                        AnalyticsEvent.addEvent("Check Rates", params);
                    }

                }
            });

        } else {
            expListView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        }

        // All values have already been copied into models, so the cursor can be closed while the
        // adapter is still in use.
        if (cursor != null) {
            cursor.close();
        }

    }

    // Called when the query text is changed by the user
    TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Clearing the box sets an empty filter, which brings back the full list.
            mCurFilter = s.toString();
            prepareListData();
        }
    };
}
