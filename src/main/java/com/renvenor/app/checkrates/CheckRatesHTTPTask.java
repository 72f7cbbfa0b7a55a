/*
 * Sends a rate lookup for a number prefix as a JSON POST on a background thread and returns the
 * raw reply through GetRateCallback. executeTask checks connectivity and builds the body from the
 * user id and the prefix, then starts the task on the thread pool executor. When offline it shows
 * a dialog and sends nothing. In the background, fetchRates calls httpConnection, which adds the
 * auth key and app version and reads the reply; any exception sets the failed flag. onPostExecute
 * passes the flag and the reply to the callback on the main thread.
 */
package com.renvenor.app.checkrates;

import android.content.Context;
import android.os.AsyncTask;

import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.webtask.APIConstants;
import com.renvenor.app.webtask.WebTaskUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckRatesHTTPTask extends AsyncTask
{
    private static final String TAG = "CheckRatesHTTPTask";
    /**
     * Set on the background thread in fetchRates and read on the main thread in deliverResult.
     * onPreExecute resets it first.
     */
    boolean failed = false;
    JSONObject requestBody;

    GetRateCallback callback;
    private Context context;
    public CheckRatesHTTPTask(Context context,GetRateCallback callback, JSONObject requestBody)
    {
        this.context = context;
        this.callback = callback;
        this.requestBody = requestBody;
    }

    /**
     * Uses the parallel executor, so several lookups can be running at once and can finish out of
     * order. A caller that wants only the newest reply must filter the replies itself.
     */
    public static void executeTask(Context context,GetRateCallback callback, String numberPrefix)
    {
        if(AppUtils.isInternetAvailable(context))
        {
            Logger.logDebug(5,TAG,"numberPrefix:"+numberPrefix);
            JSONObject jsonObject = new JSONObject();
            try {
                // If putting a field throws, the stack trace is printed and the task still starts
                // with the fields that were set.
                jsonObject.put("tnumber", AppSharedPreferences.getUserId(context));
                jsonObject.put("destNum", numberPrefix);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            new CheckRatesHTTPTask(context,callback, jsonObject)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{APIConstants.API_CHECK_RATE});
        }
        else
        {
            AppUtils.myDialog(context,context.getString(R.string.title_connectivity_issue),
                    context.getString(R.string.internet_not_available));
        }
    }


    /**
     * Adds authKey and versionId to the caller's obj, so the task's requestBody holds them
     * afterwards. Every checked exception goes to the caller, and fetchRates catches them all.
     */
    public static String httpConnection(Context context,String url, JSONObject obj) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException, JSONException {

        obj.put("authKey", AppSharedPreferences.getAuthenticationTocken(context));
        obj.put("versionId", AppUtils.getAppVersion(context));

        // The auth key stays out of the log
        JSONObject logObject = new JSONObject(obj.toString());
        logObject.remove("authKey");
        Logger.logDebug(5,TAG,"dataToSend:"+logObject.toString());

        URL urlObj = new URL(url);
        URLConnection urlConnect = urlObj.openConnection();
        // The connection is replaced by the one from WebTaskUtils. The HttpsURLConnection casts
        // below depend on it, and a failed cast would reach fetchRates as an exception.
        urlConnect = WebTaskUtils.getSSLConnection(context, urlConnect);

        ((HttpsURLConnection)urlConnect).setRequestMethod("POST");
        // Both timeouts are 60000 ms, which is 60 seconds.
        urlConnect.setReadTimeout(60000);
        urlConnect.setConnectTimeout(60000);
        urlConnect.setDoInput(true);

        urlConnect.setRequestProperty("Content-Type", "application/json");

        urlConnect.setDoOutput(true);

        DataOutputStream writer = null;
        try {
            writer = new DataOutputStream(urlConnect.getOutputStream());

            writer.writeBytes(obj.toString());
            writer.flush();
            writer.close();

            urlConnect.connect();

            // The reply string is read before the finally block runs, so the writer is closed and
            // the connection dropped only after the read, whether it succeeded or not.
            return WebTaskUtils.readResponse(urlConnect);
        } finally {
            if (writer != null) {
                try { writer.close(); } catch (IOException ignored) { }
            }
            ((HttpsURLConnection)urlConnect).disconnect();
        }
    }


    /**
     * Returns null when any exception occurs, and failed is then true, so the callback receives
     * (true, null).
     */
    protected String fetchRates(String... urls) {
        Logger.logDebug(5, TAG, "doInBackground");
        String jsonResponse = null;
        try {
            jsonResponse = httpConnection(context, urls[0],requestBody);
        } catch (Exception e) {
            Logger.logStackTrace(5, TAG, e);
            failed = true;
        }
        return jsonResponse;
    }

    protected void deliverResult(String jsonResponse) {
        super.onPostExecute(jsonResponse);
        Logger.logDebug(5, TAG, "onPostExecute:" + jsonResponse);
        callback.onPostExecute(failed, jsonResponse);
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
        // The String[] passed in executeTask is used directly as the varargs array, so this cast
        // succeeds and urls[0] is the API URL.
        return fetchRates((String[])params);
    }

    @Override
    protected void onPostExecute(Object result)
    {
        deliverResult((String)result);
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        Logger.logDebug(5,TAG,"onPreExecute");
        failed = false;
    }

    /**
     * Called on the main thread with the failure flag and the raw reply body, which is null when
     * the request failed.
     */
    public interface GetRateCallback
    {
        public void onPostExecute(boolean isFailed,String jsonResponse);
    }
}
