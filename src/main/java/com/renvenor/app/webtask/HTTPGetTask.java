/*
 * Runs one HTTPS GET off the UI thread and hands the response body back through HttpGetCallback.
 * executeTask checks connectivity and starts the task on AsyncTask's thread pool. onPreExecute
 * shows the optional progress dialog, doInBackground calls httpConnection with the first URL, and
 * onPostExecute cancels the dialog and invokes the callback. The error flag is reset before the
 * request, set in the background if anything throws, and read on the UI thread when the result is
 * delivered.
 */
package com.renvenor.app.webtask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.renvenor.app.R;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.Logger;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.HttpsURLConnection;

public class HTTPGetTask extends AsyncTask {
  private static final String TAG = "HTTPGetTask";
  Context context;
  HttpGetCallback callback;
  ProgressDialog progressDialog;
  boolean error = false;

  public HTTPGetTask(Context context, HttpGetCallback callback, ProgressDialog progressDialog) {
    super();
    this.context = context;
    this.callback = callback;
    this.progressDialog = progressDialog;
  }

  public interface HttpGetCallback {
    void onPostExecute(boolean error, String result);
  }

  /**
   * Non-cancelable, so the user cannot dismiss it mid-request; deliverResult is what closes it.
   */
  public static ProgressDialog createProgressBarDefault(Context context){
    ProgressDialog progressDialog = new ProgressDialog(context);
    progressDialog.setMessage(context.getString(R.string.progress_dialog_message));
    progressDialog.setCancelable(false);
    return  progressDialog;
  }

  /**
   * When offline, no task is created and the callback is never called. The alert shows only when a
   * progress dialog was passed, so callers that pass null get no notice. THREAD_POOL_EXECUTOR lets
   * several requests run in parallel rather than queueing behind each other.
   */
  public static void executeTask(Context context,
      HttpGetCallback callback, ProgressDialog progressDialog,
      String url) {

    if (AppUtils.isInternetAvailable(context)) {
        HTTPGetTask httpGetTask = new HTTPGetTask(context, callback, progressDialog);
        httpGetTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{url});
      } else {
        if(progressDialog!=null)
            AppUtils.myDialog(context, context.getString(R.string.title_connectivity_issue), context.getString(R.string.internet_not_available));
      }
  }

  /**
   * Opens the URL, lets WebTaskUtils.getSSLConnection prepare the connection, sets GET with
   * connect and read timeouts of 60 * 1000 = 60000 ms each, then returns what
   * WebTaskUtils.readResponse reads. The cast to HttpsURLConnection throws ClassCastException if
   * the prepared connection is anything else.
   */
  public static String httpConnection(Context context, String url) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
    URL urlObj = new URL(url);
    URLConnection urlConnection = urlObj.openConnection();
    urlConnection = WebTaskUtils.getSSLConnection(context,urlConnection);
    ((HttpsURLConnection) urlConnection).setRequestMethod("GET");
    urlConnection.setReadTimeout(60 * 1000);      /* milliseconds */
    urlConnection.setConnectTimeout(60 * 1000);   /* milliseconds */
    urlConnection.setDoInput(true);

    urlConnection.connect();

    return WebTaskUtils.readResponse(urlConnection);
  }

  /**
   * Any exception, including that cast failure, leaves response null and error true, so the
   * callback then receives (true, null).
   */
  protected String requestInBackground(String...params) {
    Logger.logDebug(5, TAG, "doInBackground");
    String response = null;
    try {
      response = httpConnection(context, params[0]);
    } catch (Exception e) {
      e.printStackTrace();
      error = true;
    }
    return response;
  }

  /**
   * Runs on the UI thread after the background work has finished, so it sees the error value set
   * there.
   */
  protected void deliverResult(String response) {
    super.onPostExecute(response);
    Logger.logDebug(5, TAG, "onPostExecute");
    if (progressDialog != null) {
      Logger.logDebug(5, TAG, "cancel progress dialog");
      progressDialog.cancel();
    }
    callback.onPostExecute(error, response);
  }

  /**
   * The raw AsyncTask type forces these bridges: the Object array is cast to String[], and the
   * result is cast back to String.
   */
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
    // Reset before each run so a stale true cannot leak into this result.
    error = false;
    if (progressDialog != null) {
      progressDialog.show();
    }
    super.onPreExecute();
  }
}
