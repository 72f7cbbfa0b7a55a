package com.renvenor.app.checkrates;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.database.tables.TableRoamingRates;
import com.renvenor.app.database.tables.TableServiceVersion;
import com.renvenor.app.versionupdates.ServiceVersion;
import com.renvenor.app.webtask.APIConstants;
import com.renvenor.app.webtask.HTTPPostTask;
import com.renvenor.app.webtask.JSONReader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is HTTP task to request for roaming rates on particular country and to store them in the database
 **/

public class RoamingRatesHTTPRequest implements HTTPPostTask.HttpPostCallback{
    private static final String TAG = "RoamingRatesHTTPRequest";
    Context context;
    private ServiceVersion serviceVersion;

    // used to confirm whether this request is send or not
    public static boolean isRequested = false;

    public RoamingRatesHTTPRequest(Context context,  ServiceVersion serviceVersion) {
        this.context = context;
        this.serviceVersion = serviceVersion;
    }

    @Override
    public void onPostExecute(boolean hasError, final String result) {
        Logger.logDebug(5, RoamingRatesHTTPRequest.TAG, "Result: " + result);

        // On an error or a null result, nothing is written, and the update-available flag and the
        // service version keep their values.
        if(hasError) {
            // If there is any error, log the connection error message
            Logger.logDebug(5, TAG, context.getString(R.string.connection_error_message));
        } else if(result != null) {

            // Parsing and provider writes run on a new thread rather than on the thread that
            // delivers the callback.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // get the data
                    ArrayList<RoamingRatesModel> rates = null;

                    try {
                        rates = JSONReader.fetchRoamingRatesFromRemote(result);


                    } catch (JSONException e) {
                        e.printStackTrace();
                        isRequested = false;
                        return;
                    }
                    // An empty list skips the writes, but the flag is still
                    // cleared and the version is still stored below.
                    if (rates != null && rates.size() != 0) {
                        // update the database
                        updatingDatabase(context, rates);
                    }

                    // request done
                    isRequested = false;
                    AppSharedPreferences.saveRoamingRatesUpadeAvailable(context, false);

                    // update the service version
                    updateVersion();
                }
            }).start();

        } else {
            // If there is nothing on the server, log an error
            Logger.logError(5, TAG, "Problem in fetching rates");
        }
    }

    // Stores the fetched service version in the database
    private void updateVersion() {

        if(serviceVersion != null) {
            Uri uri = TableServiceVersion.CONTENT_URI;

            //when an update is fetched from server
            ContentResolver contentResolver = context.getContentResolver();

            //query for existing entry in the database
            String selection = "_id=?";
            // The numeric id is bound as a string selection argument.
            String[] serviceIdClause = new String[] {serviceVersion.getId() + ""};
            Cursor cursor = contentResolver.query(uri ,
                    new String[] {"_id", "service_name", "service_version"},
                    selection, serviceIdClause, null);

            // If the row exists, only service_version is changed. Otherwise a full row is inserted
            // with id, name and version.
            if(cursor != null && cursor.getCount() != 0) {
                cursor.moveToNext();

                //update the version of the existing entry in database
                ContentValues values = new ContentValues();
                values.put("service_version", Long.valueOf(serviceVersion.getVersion()));
                int updateCount = contentResolver.update(uri, values, selection, serviceIdClause);
                Logger.logDebug(4, TAG, "updateCount=" + updateCount);

            } else {
                //insert new service update entry in database
                ContentValues values = new ContentValues();

                values.put("_id", Long.valueOf(serviceVersion.getId()));
                values.put("service_name", serviceVersion.getName());
                values.put("service_version", Long.valueOf(serviceVersion.getVersion()));

                Uri insertUri = contentResolver.insert(uri, values);
                Logger.logDebug(4, TAG, "insertUri=" + insertUri);
            }

            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // This method update the countries with respect to the roaming rates in database
    public static void updatingDatabase(Context context, ArrayList<RoamingRatesModel> rates) {

        // update the country details into the database
        for (int i = 0; i < rates.size(); i++) {

            // get the details
            String cName = rates.get(i).getCountryName();
            Logger.logDebug(5, TAG, "country name:" + cName);
            String callType = rates.get(i).getType();
            Logger.logDebug(5, TAG, "callType:" + callType);
            String nRate = rates.get(i).getNormalRate();
            Logger.logDebug(5, TAG, "normalRate:" + nRate);
            String aRate = rates.get(i).getAjuraRate();
            Logger.logDebug(5, TAG, "ajuraRate:" + aRate);
            String cSaved = rates.get(i).getCostSaved();
            Logger.logDebug(5, TAG, "costSaved:" + cSaved);
            String cIso = rates.get(i).getCountryIso();
            Logger.logDebug(5, TAG, "countryIso:" + cIso);

            ContentValues values = new ContentValues();
            values.put("countryName", cName);
            values.put("type", callType);
            values.put("normalRates", nRate);
            values.put("ajuraRates", aRate);
            values.put("costSaved", cSaved);

            // Rates are written as the model's strings, and the fragment later reads them back
            // with getFloat.
            int updateCount = context.getContentResolver().update(
                    TableRoamingRates.CONTENT_URI, values,
                    "countryIso=?",
                    new String[]{cIso});

            if (updateCount == 0) {
                values.put("countryName", cName);
                // countryIso is added only for the insert, since the update matched rows on it.
                values.put("countryIso", cIso);

                Uri insertUri = context.getContentResolver().insert(
                        TableRoamingRates.CONTENT_URI, values);
                Logger.logDebug(5, TAG, "rate inserted, uri : " + insertUri);
            } else {
                Logger.logDebug(5, TAG, "rate updated");
            }
            Logger.logDebug(5, TAG, "*****************************");
        }
    }


    /**
     * Sends the user id as "tnumber". Any exception is swallowed, and isRequested then stays
     * unchanged.
     */
    public void update() {
        Logger.logInfo(5, TAG, "update");

        JSONObject request = new JSONObject();
        try {
            request.put("tnumber", AppSharedPreferences.getUserId(context));

            HTTPPostTask.executeTask(context, this, null, request, APIConstants.API_ROAMING_RATES);

            isRequested = true;
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
}
