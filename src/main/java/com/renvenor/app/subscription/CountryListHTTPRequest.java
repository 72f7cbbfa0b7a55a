/*
 * Downloads the country list from a web API, merges it into the local country table and records
 * which service version was loaded. The caller invokes update, which starts an HTTP GET with this
 * object as the callback. onPostExecute then receives the response and, on a new thread, parses
 * it, calls updatingDatabase to update or insert each country by ISO code, clears the
 * shared-preference update flag and calls updateVersion to upsert the version row. Context and
 * serviceVersion are shared by both steps.
 */
package com.renvenor.app.subscription;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.database.tables.TableCountryList;
import com.renvenor.app.database.tables.TableServiceVersion;
import com.renvenor.app.versionupdates.ServiceVersion;
import com.renvenor.app.webtask.APIConstants;
import com.renvenor.app.webtask.HTTPGetTask;
import com.renvenor.app.webtask.JSONReader;

import java.util.ArrayList;

import org.json.JSONException;

public class CountryListHTTPRequest implements HTTPGetTask.HttpGetCallback {
    private static final String TAG = "CountryListHTTPRequest";
    private Context context;
    /**
     * May be null, in which case updateVersion writes nothing.
     */
    private ServiceVersion serviceVersion;

    public CountryListHTTPRequest(Context c, ServiceVersion serviceVersion) {
        context = c;
        this.serviceVersion = serviceVersion;
    }

    /**
     * Upserts the service version row through the content resolver: it queries by the version's
     * id, updates only the version column when a row exists, and otherwise inserts id, name and
     * version together.
     */
    private void updateVersion() {
        if (serviceVersion != null) {
            ContentResolver resolver = context
                    .getContentResolver();
            Uri uri = TableServiceVersion.CONTENT_URI;
            String[] projection = new String[]{
                    "_id",
                    "service_name",
                    "service_version"};
            String selection = BaseColumns._ID + "=?";
            // The numeric id is turned into a string because selection arguments are strings; the
            // same array is reused for the update below.
            String[] selectionArgs = new String[]{serviceVersion.getId() + ""};
            Cursor cursor = resolver.query(uri, projection, selection,
                    selectionArgs, null);
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToNext();
                String selectionWithId = BaseColumns._ID + "=?";
                ContentValues values = new ContentValues();

                values.put("service_version",
                        serviceVersion.getVersion());
                // Matches the same id the query used, so only the existing row for this service
                // changes.
                int updateCount = resolver.update(uri, values, selectionWithId, selectionArgs);
                Logger.logDebug(Log.INFO, TAG, "updateCount=" + updateCount);
            } else {
                ContentValues values = new ContentValues();
                values.put("_id", serviceVersion.getId());
                values.put("service_name",
                        serviceVersion.getName());
                values.put("service_version",
                        serviceVersion.getVersion());
                Uri insertUri = resolver.insert(uri, values);
                Logger.logDebug(Log.INFO, TAG, "insertUri=" + insertUri);

            }
            if (cursor != null) {
                cursor.close();
            }

        }

    }

    @Override
    public void onPostExecute(boolean isError, String result) {
        Logger.logDebug(Log.WARN, TAG, "Result: " + result);
        if (isError) {
            Logger.logDebug(Log.WARN, TAG, context.getString(R.string.connection_error_message));
        } else if (result != null) {


            new Thread(new Runnable() {

                @Override
                public void run() {
                    ArrayList<Country> countryList = null;

                    Logger.logDebug(Log.WARN, TAG, "in thread");

                    try {
                        countryList = JSONReader.fetchMainCountryList(result);
                        Logger.logDebug(Log.WARN, TAG, "countryList size:" + countryList.size());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Returning here skips the flag reset and the version write, so a parse
                        // failure leaves both as they were.
                        return;
                    }

                    // When response is not error insert CountryList to
                    // TableCountryList
                    if (countryList != null && countryList.size() != 0) {
                        updatingDatabase(countryList);
                    }
                    // This runs even when the list was empty, so the flag is cleared and the
                    // version is stored either way.
                    AppSharedPreferences.saveCountryListUpadeAvailable(context, false);
                    updateVersion();
                }
            }).start();

        } else {
            Logger.logError(Log.WARN, TAG, "Problem in fetching rates");
        }


    }

    /**
     * Exceptions thrown while starting the request are printed and swallowed, so the caller gets
     * no signal that the fetch did not start.
     */
    public void update() {
        Logger.logDebug(Log.WARN, TAG, "update");
        try {

            HTTPGetTask.executeTask(context, this, null, APIConstants.API_COUNTRY_LIST);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Takes the _id of the last row the query returns as the base for new ids. Then, for each
     * country, it first tries to update didStatus on the row with the same ISO code and inserts a
     * full row only when nothing matched. For example, with a last id of 42 and two unknown
     * countries, the inserts get ids 43 and 44.
     */
    public void updatingDatabase(ArrayList<Country> countryList) {
        String selection = null;
        String[] selectionArgs = null;
        // The sort order is null, so "last" follows the provider's default ordering.
        Cursor cursor = context.getContentResolver().query(TableCountryList.CONTENT_URI, new String[]{"_id"}, selection, selectionArgs, null);
        int lastColumnId = 0;
        // A null cursor or an empty table leaves the base at 0, so the first inserted country gets
        // id 1.
        if (cursor != null && cursor.moveToLast()) {
            lastColumnId = cursor.getInt(cursor.getColumnIndex("_id"));
        }
        if (cursor != null) {
            cursor.close();
        }
        Logger.logDebug(Log.WARN, TAG, "lastColumnId:" + lastColumnId);
        for (int i = 0; i < countryList.size(); i++) {
            String name = countryList.get(i).getCountryName();
            String isoCode = countryList.get(i).getIsoCode();
            String countryCode = countryList.get(i).getCountryCode();
            int didStatus = countryList.get(i).getDidStatus();

            ContentValues cv = new ContentValues();
            // cv holds only didStatus at this point, so an update changes that column alone; the
            // insert branch adds the other columns to the same object.
            cv.put("didStatus", didStatus);

            Logger.logDebug(Log.WARN, TAG, "countryName:" + name);
            Logger.logDebug(Log.WARN, TAG, "didStatus:" + didStatus);
            // check is country already present in database
            // As country ISO code should be unique
            // if any record present it will updating existing records its didStatus with new value
            // otherwise insert in the database

            selection = "countryISO=?";
            selectionArgs = new String[]{isoCode};

            int updateCount = context.getContentResolver().update(
                    TableCountryList.CONTENT_URI, cv, selection,
                    selectionArgs);
            // A count of zero means no row has this ISO code yet, so the country is new.
            if (updateCount == 0) {
                lastColumnId++;
                cv.put("_id", lastColumnId);
                cv.put("countryISO", isoCode);
                cv.put("countryName", name);
                cv.put("countryCode", countryCode);
                Uri insertCountryListUri = context.getContentResolver().insert(TableCountryList.CONTENT_URI, cv);
                Logger.logDebug(Log.WARN, TAG, "insert uri : " + insertCountryListUri);
            } else {
                Logger.logDebug(Log.WARN, TAG, "country updated");
            }
            Logger.logDebug(Log.WARN, TAG, "*******************************");

        }
    }
}
