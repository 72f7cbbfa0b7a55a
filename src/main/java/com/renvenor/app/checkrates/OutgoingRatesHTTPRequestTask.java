/*
 * Downloads the current outgoing call rates on a background thread and replaces the local
 * check-rates table with them. onPreExecute sets the shared running flag and can show a progress
 * dialog. doInBackground hands off to fetchRates, which posts the user id to the check-rates API
 * and parses the reply with JSONReader; only when parsing gives a list does it rewrite the rates
 * table and record the service version. onPostExecute passes the raw reply to finishFetch, which
 * clears the flag and closes the dialog. OutgoingRatesFragment reads the rows this task writes by
 * destinationName, callType, ratePerMin and countryISO.
 */
package com.renvenor.app.checkrates;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.database.tables.TableCheckRates;
import com.renvenor.app.database.tables.TableServiceVersion;
import com.renvenor.app.versionupdates.ServiceVersion;
import com.renvenor.app.webtask.APIConstants;
import com.renvenor.app.webtask.HTTPPostTask;
import com.renvenor.app.webtask.JSONReader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * To update Outgoing Rates from server.
 */

public class OutgoingRatesHTTPRequestTask extends AsyncTask {
    /**
     * Raw AsyncTask. onPostExecute casts to the type finishFetch expects; doInBackground ignores
     * its params, which callers pass as Object[].
     */
    private static final String TAG = "OutgoingRatesHTTPRequestTask";

    Context context;
    /**
     * Static, so it is shared by every instance: set true in onPreExecute and back to false in
     * finishFetch.
     */
    static boolean running = false;
    boolean showProgress = false;
    ProgressDialog progressDialog;
    /**
     * Set when the HTTP call throws, and cleared again in onPreExecute at the start of each run.
     */
    boolean failed = false;
    /**
     * May be null, and then updateVersion writes nothing.
     */
    private ServiceVersion serviceVersion;

    public OutgoingRatesHTTPRequestTask(Context context, boolean showProgress, ServiceVersion serviceVersion) {
        Logger.logDebug(Log.WARN, TAG, "Constructor");
        this.context = context;
        this.showProgress = showProgress;
        this.serviceVersion = serviceVersion;
    }

    /**
     * Stores the fetched service version under its id, inserting a new row when none exists. For
     * an existing row only the version column is updated, so the stored service name is kept.
     */
    private void updateVersion() {
        if (serviceVersion != null) {
            ContentResolver mContentResolver = context.getContentResolver();
            final Uri CONTENT_URI = TableServiceVersion.CONTENT_URI;
            String[] PROJECTION = {
                    "_id",
                    "service_name",
                    "service_version"
            };

            Cursor cur = mContentResolver.query(CONTENT_URI, PROJECTION, "_id=?", new String[]{serviceVersion.getId() + ""}, null);
            // Insert a new version record if none exists, else update the existing one.
            if (null == cur || cur.getCount() == 0) {
                ContentValues cv = new ContentValues();
                cv.put("_id", serviceVersion.getId());
                cv.put("service_name", serviceVersion.getName());
                cv.put("service_version", serviceVersion.getVersion());

                Uri insertUri = mContentResolver.insert(CONTENT_URI, cv);
                Logger.logDebug(Log.INFO, TAG, "insertUri=" + insertUri);

            } else {
                cur.moveToNext();
                ContentValues cv = new ContentValues();
                cv.put("service_version", serviceVersion.getVersion());
                int updateCount = mContentResolver.update(CONTENT_URI, cv, "_id=?", new String[]{serviceVersion.getId() + ""});
                Logger.logDebug(Log.INFO, TAG, "updateCount=" + updateCount);

            }
            if (cur != null) {
                cur.close();
            }

        }
    }

    /**
     * Every existing rate row is deleted before the new set is bulk-inserted, so an empty list
     * leaves the table empty. Afterwards the update-available preference is cleared.
     */
    private void updatingDatabase(Context context, ArrayList<OutgoingRatesModel> outgoingRatesArrayModelList) {
        //delete all the rows in database before saving the new set of rates.
        context.getContentResolver().delete(TableCheckRates.CONTENT_URI, null, null);
        ContentValues[] cValues = new ContentValues[outgoingRatesArrayModelList.size()];

        for (int count = 0; count < outgoingRatesArrayModelList.size(); count++) {

            String destinationName = outgoingRatesArrayModelList.get(count).getCountryName();
            String callType = outgoingRatesArrayModelList.get(count).getCallType();
            String ratePerMin = outgoingRatesArrayModelList.get(count).getCallRate();
            String numberPrefix = outgoingRatesArrayModelList.get(count).getNumberPrefix();
            String rateStatus = outgoingRatesArrayModelList.get(count).getRateStatus();
            String countryIso = outgoingRatesArrayModelList.get(count).getCountryIso();

            ContentValues cv = new ContentValues();
            cv.put("destinationName", destinationName);
            cv.put("callType", callType);
            cv.put("ratePerMin", ratePerMin);
            cv.put("numberPrefix", numberPrefix);
            cv.put("rateStatus", rateStatus);
            cv.put("countryISO", countryIso);

            cValues[count] = cv;
        }
        int inserted = context.getContentResolver().bulkInsert(TableCheckRates.CONTENT_URI, cValues);
        Logger.logDebug(Log.WARN, TAG, "Updated Row : " + inserted);
        AppSharedPreferences.saveOutgoingRatesUpdateAvailable(context, false);
    }

    /**
     * Returns the raw reply text, or null when the request threw. The database is written only
     * when the reply also parses into a list.
     */
    protected String fetchRates(Void... paramas) {
        String result = null;
        Logger.logDebug(Log.WARN, TAG, "DoInBackground");
        try {
            JSONObject jsonObject = new JSONObject();
            // The request body is a single field, tnumber, holding the saved user id.
            jsonObject.put("tnumber", AppSharedPreferences.getUserId(context));

            result = HTTPPostTask.httpConnection(context, APIConstants.API_CHECK_RATES, jsonObject);
        } catch (Exception e) {
            Logger.logStackTrace(Log.INFO, TAG, e);
            failed = true;
        }
        if (result != null) {
            Logger.logDebug(Log.WARN, TAG, "result:" + result);
            ArrayList<OutgoingRatesModel> outgoingRatesArrayModelList = null;
            try {

                outgoingRatesArrayModelList = JSONReader.fetchOutgoingRatesFromRemote(result);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            //store the parsed rates
            if (outgoingRatesArrayModelList != null) {
                //Update database
                updatingDatabase(context, outgoingRatesArrayModelList);
                updateVersion();
            }
        }
        return result;
    }

    protected void finishFetch(String result) {
        // Runs on the UI thread through onPostExecute, so the dialog can be cancelled here.
        super.onPostExecute(result);
        running = false;
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }


    @Override
    protected Object doInBackground(Object[] params) {
        return fetchRates();
    }

    @Override
    protected void onPostExecute(Object o) {
        finishFetch((String) o);
    }

    @Override
    protected void onPreExecute() {
        Logger.logDebug(Log.WARN, TAG, "OnPreExecute");
        running = true;
        failed = false;
        if (showProgress) {
            //Show the progress dialog only when initiated by the app
            progressDialog = HTTPPostTask.createProgressBarDefault(context);
            progressDialog.show();
        }
        super.onPreExecute();
    }
}
