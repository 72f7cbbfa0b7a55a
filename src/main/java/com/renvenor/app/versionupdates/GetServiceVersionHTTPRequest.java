/*
 * Compares the server's version numbers for cached reference data with the stored ones and
 * refreshes any data set that is behind. getServiceVersions posts the user id to the
 * service-version endpoint. onPostExecute reads the returned list and looks up each service's
 * stored version in the TableServiceVersion provider by _id. When the server's number is higher,
 * it starts a refresh for country rates, roaming rates or the country list. Each refresh request
 * receives the ServiceVersion it is catching up to.
 */
package com.renvenor.app.versionupdates;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.checkrates.OutgoingRatesHTTPRequestTask;
import com.renvenor.app.checkrates.RoamingRatesHTTPRequest;
import com.renvenor.app.database.tables.TableServiceVersion;
import com.renvenor.app.subscription.CountryListHTTPRequest;
import com.renvenor.app.webtask.APIConstants;
import com.renvenor.app.webtask.HTTPPostTask;
import com.renvenor.app.webtask.JSONReader;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetServiceVersionHTTPRequest implements HTTPPostTask.HttpPostCallback {
    private static final String TAG = "GetServiceVersionHTTPRequest";
    Context appContext;

    public GetServiceVersionHTTPRequest(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * Only sends the request; the reply arrives later in onPostExecute.
     */
    public void getServiceVersions() {
        Logger.logDebug(Log.WARN, TAG, "getServiceVersions");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tnumber", AppSharedPreferences.getUserId(appContext));
            HTTPPostTask.executeTask(appContext, this, null, jsonObject, APIConstants.API_SERVICE_VERSION);
        } catch (JSONException e) {
            Logger.logStackTrace(Log.INFO, TAG, e);
        }
    }

    @Override
    public void onPostExecute(boolean error, String result) {
        Logger.logDebug(Log.WARN, TAG, "result:" + result);
        if (error) {
            Logger.logDebug(Log.WARN, TAG, appContext.getString(R.string.connection_error_message));
        } else if (result != null){
            try {
                // A non-zero error code stops processing before any table is read or any refresh
                // starts.
                int errorCode = JSONReader.getErrorCode(result);
                if (errorCode != 0) {
                    Logger.logDebug(Log.INFO, TAG, "error");
                } else {
                    ContentResolver contentResolver;
                    Uri uri;
                    List<ServiceVersion> serviceVersionList;
                    contentResolver = appContext.getContentResolver();
                    uri = TableServiceVersion.CONTENT_URI;
                    //queries
                    final String[] projection =
                            {
                                    "_id",
                                    "service_name",
                                    "service_version"
                            };
                    // Each entry carries a service id, compared below with the WebServiceId
                    // constants, and a version number.
                    serviceVersionList = JSONReader.getServiceVersions(result);
                    for (int i = 0; i < serviceVersionList.size(); i++) {
                        // Starting at 0 means a service with no stored row counts as behind
                        // whenever the server reports a version above 0.
                        long preServiceVersion = 0;
                        ServiceVersion serviceVersion = serviceVersionList.get(i);
                        // The service id is passed as a string selection argument, so at most the
                        // row for that one service is expected.
                        Cursor cursor = contentResolver.query(uri, projection, "_id=?",
                                new String[]{serviceVersion.getId() + ""}, null);
                        if (cursor != null && cursor.getCount() != 0) {
                            // Only the first matching row is read.
                            cursor.moveToNext();
                            preServiceVersion = cursor.getLong(cursor.getColumnIndex("service_version"));
                        }
                        // The cursor is closed before any refresh starts, including when it was
                        // empty.
                        if (cursor != null) {
                            cursor.close();
                        }

                        Logger.logDebug(Log.INFO, TAG, "preServiceVersion=" + preServiceVersion);
                        // Ids other than the three known constants fall through every branch and
                        // are ignored.
                        if (serviceVersion.getId() == WebServiceId.COUNTRY_RATES) {
                            // The strict comparison skips equal versions: stored 5 and server 5
                            // does nothing, while stored 5 and server 6 starts the refresh.
                            if (preServiceVersion < serviceVersion.getVersion()) {
                                Logger.logDebug(Log.INFO, TAG, "updating outgoing rates");
                                // Outgoing rates are started with execute(), while the roaming and
                                // country-list branches call update().
                                new OutgoingRatesHTTPRequestTask(appContext, false, serviceVersion).execute();
                            } else {
                                Logger.logDebug(Log.INFO, TAG, "Outgoing rates already updated");
                            }


                        } else if (serviceVersion.getId() == WebServiceId.ROAMING_RATES) {
                            if (preServiceVersion < serviceVersion.getVersion()) {
                                Logger.logDebug(Log.INFO, TAG, "updating roaming rates");
                                new RoamingRatesHTTPRequest(appContext, serviceVersion).update();
                            } else {
                                Logger.logDebug(Log.INFO, TAG, "Roaming rates already updated");
                            }
                        } else if (serviceVersion.getId() == WebServiceId.COUNTRY_LIST) {
                            if (preServiceVersion < serviceVersion.getVersion()) {
                                Logger.logDebug(Log.INFO, TAG, "updating country list");
                                new CountryListHTTPRequest(appContext, serviceVersion).update();
                            } else {
                                Logger.logDebug(Log.INFO, TAG, "Country List already updated");
                            }
                        }


                    }

                }

            } catch (JSONException e) {
                Logger.logStackTrace(Log.INFO, TAG, e);
            }

        } else {
            Logger.logError(Log.WARN, TAG, "Problem in fetching version details");
        }
    }
}
