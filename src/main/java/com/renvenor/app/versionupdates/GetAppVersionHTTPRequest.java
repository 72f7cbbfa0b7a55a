/*
 * Asks the server whether a newer app build exists and stores the answer. getLatestVersion posts
 * the installed version, with originator "ANDROID", to the force-update endpoint and passes itself
 * as the callback. HTTPPostTask later reports the outcome to onPostExecute. That method parses the
 * reply into a NewVersion, saves it in shared preferences and broadcasts
 * "com.renvenor.app.APPUPDATE" so listeners can react.
 */
package com.renvenor.app.versionupdates;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.webtask.APIConstants;
import com.renvenor.app.webtask.HTTPPostTask;
import com.renvenor.app.webtask.JSONReader;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAppVersionHTTPRequest implements HTTPPostTask.HttpPostCallback {
    private static final String TAG = "GetAppVersionHTTPRequest";
    Context appContext;

    public GetAppVersionHTTPRequest(Context appContext) {
        this.appContext = appContext;
    }

    public void getLatestVersion() {
        Logger.logDebug(Log.WARN, TAG, "getLatestVersion");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("originator", "ANDROID");
            String versionId = AppUtils.getAppVersion(appContext);
            // When the installed version can't be read, no request is sent and onPostExecute never
            // runs.
            if(versionId!=null) {
                jsonObject.put("versionId", versionId);
                HTTPPostTask.executeTask(appContext, this, null, jsonObject, APIConstants.API_FORCE_UPDATE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The error flag is checked first, then a non-null body is parsed; a null body without an
     * error is only logged.
     */
    @Override
    public void onPostExecute(boolean error, String result) {
        Logger.logDebug(Log.WARN, TAG, "result:" + result);
        NewVersion newVersion=null;
        if(error)
            Logger.logDebug(Log.WARN, TAG, appContext.getString(R.string.connection_error_message));
        else if(result != null) {
            try {
                // A JSONException leaves newVersion null, so nothing is saved or broadcast for
                // that reply.
                newVersion = JSONReader.getNewVersionDetails(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(newVersion!=null) {
                Logger.logInfo(Log.WARN, TAG, "newVersion.getVersionName:"+newVersion.getVersionName());
                Logger.logInfo(Log.WARN, TAG, "newVersion.getVersionType:"+newVersion.getVersionType());
                AppSharedPreferences.saveNewVersionDetail(appContext, newVersion);
                // The broadcast goes out after the details are saved, so a receiver that reads
                // preferences sees the new values.
                Intent intent = new Intent("com.renvenor.app.APPUPDATE");
                appContext.sendBroadcast(intent);
            }
            // This runs for every non-null reply, whether or not parsing produced a NewVersion.
            AppSharedPreferences.saveAppUpdateAvailable(appContext, false);
        } else {
            Logger.logError(Log.WARN, TAG, "Problem in fetching version details");
        }
    }
}
