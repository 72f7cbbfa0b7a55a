/*
 * Sends one JSON body by HTTPS POST off the UI thread and returns the response text through
 * HttpPostCallback. executeTask hides the soft keyboard when given an Activity, checks
 * connectivity and runs the task on AsyncTask's thread pool. The lifecycle methods then show the
 * optional dialog, call httpConnection in the background with the first URL, and on the UI thread
 * cancel the dialog and invoke the callback. httpConnection adds the stored auth token and app
 * version to the caller's JSONObject before writing it.
 */
package com.renvenor.app.webtask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.Logger;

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

public class HTTPPostTask extends AsyncTask {
  private static final String TAG = "HTTPPostTask";
  Context context;
  HttpPostCallback callback;
  ProgressDialog progressDialog;
  boolean error = false;
  JSONObject data;

  public HTTPPostTask(Context context, HttpPostCallback callback, ProgressDialog progressDialog, JSONObject data) {
    super();
    this.context = context;
    this.callback = callback;
    this.progressDialog = progressDialog;
    this.data = data;
  }

  public interface HttpPostCallback {
    void onPostExecute(boolean error, String result);
  }

  public static ProgressDialog createProgressBarDefault(Context context){
    ProgressDialog progressDialog = new ProgressDialog(context);
    progressDialog.setMessage(context.getString(R.string.progress_dialog_message));
    progressDialog.setCancelable(false);
    return  progressDialog;
  }

  /**
   * As in the GET task, the offline branch never calls the callback and shows its alert only when
   * a progress dialog was passed.
   */
  public static void executeTask(Context context,
      HttpPostCallback callback, ProgressDialog progressDialog, JSONObject data,
      String url) {

    if(context instanceof Activity)
      AppUtils.hideSoftKeyPad((Activity) context);

    if (AppUtils.isInternetAvailable(context)) {
        Logger.logDebug(5, TAG, "url:"+url);
        HTTPPostTask httpPostTask = new HTTPPostTask(context, callback, progressDialog, data);
        httpPostTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{url});
      } else {
        if(progressDialog!=null)
            AppUtils.myDialog(context, context.getString(R.string.title_connectivity_issue), context.getString(R.string.internet_not_available));
      }
  }

  /**
   * data.put changes the caller's own object, so after a request it also carries authKey and
   * versionId. A null data throws NullPointerException here, which is reported as error = true.
   */
  public static String httpConnection(Context context, String url, JSONObject data) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException, JSONException {
    data.put(APIConstants.AUTH_KEY, AppSharedPreferences.getAuthenticationTocken(context));
    data.put(APIConstants.VERSION, AppUtils.getAppVersion(context));

    JSONObject dataToSend = data;
    // keep the auth key out of the log
    JSONObject dataToLog = new JSONObject(dataToSend.toString());
    // The copy is made by reparsing the text, so removing the key from it leaves dataToSend
    // untouched.
    dataToLog.remove(APIConstants.AUTH_KEY);
    Logger.logDebug(5, TAG, "dataToSend:"+dataToLog.toString());
    URL urlObj = new URL(url);
    URLConnection urlConnection = urlObj.openConnection();
    // The same cast rule applies as in the GET task: only an HttpsURLConnection passes, and
    // anything else throws and becomes error = true.
    urlConnection = WebTaskUtils.getSSLConnection(context,urlConnection);
    ((HttpsURLConnection) urlConnection).setRequestMethod("POST");
    urlConnection.setReadTimeout(60 * 1000);      /* milliseconds */
    urlConnection.setConnectTimeout(60 * 1000);   /* milliseconds */
    urlConnection.setDoInput(true);
    // Request properties and setDoOutput must be set before getOutputStream, since that call opens
    // the connection.
    urlConnection.setRequestProperty("Content-Type", "application/json");
    urlConnection.setDoOutput(true);
    // The body is sent through this stream, and connect() below then has nothing left to do
    // because the connection is already open.
    DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
    // The JSON text is encoded as UTF-8 bytes to match the JSON Content-Type.
    wr.write(dataToSend.toString().getBytes("UTF-8"));
    wr.flush();
    wr.close();

    urlConnection.connect();
    return WebTaskUtils.readResponse(urlConnection);
  }

  protected String requestInBackground(String...params) {
    Logger.logDebug(5, TAG, "doInBackground");
    String response = null;
    try {
      response = httpConnection(context, params[0], data);
    } catch (Exception e) {
      Logger.logStackTrace(5, TAG, e);
      error = true;
    }
    return response;
  }

  /**
   * Unlike the GET task, this cancels the dialog only if it is still showing, and it logs the full
   * response at debug level.
   */
  protected void deliverResult(String response) {
    super.onPostExecute(response);
    Logger.logDebug(5, TAG, "onPostExecute:"+response);
    if (progressDialog != null && progressDialog.isShowing()) {
      Logger.logDebug(5, TAG, "cancel progress dialog");
      progressDialog.cancel();
    }

    callback.onPostExecute(error, response);
  }

  @Override
  protected Object doInBackground(Object[] arg0) {
    return requestInBackground((String[])arg0);
  }

  @Override
  protected void onPostExecute (Object result) {
    deliverResult((String) result);
  }

  @Override
  protected void onPreExecute() {
    Logger.logDebug(5, TAG, "onPreExecute");
    // Reset before each run so the callback reflects only this request.
    error = false;
    if (progressDialog != null) {
      Logger.logDebug(5, TAG, "showing progress dialog");
      progressDialog.show();
    }
    super.onPreExecute();
    Logger.logDebug(5, TAG, "after PreExecute super");
  }
}
