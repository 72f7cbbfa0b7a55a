/*
 * Uploads one local image file, together with a set of form fields, as a multipart request on a
 * background thread while a non-cancelable progress dialog is shown. executeTask checks
 * connectivity first. When offline it only shows a dialog and starts no task. The URL passed as
 * the single execute argument reaches doInBackground, which writes the form fields and then the
 * file bytes through MultipartUtility and returns the response string. onPostExecute closes the
 * dialog and hands the response and the source path to the callback unless serverError is set.
 */
package com.renvenor.app.myprofile;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.renvenor.app.R;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Map;

public class UploadImageTask extends AsyncTask<String, Void, String> {

    private String sourceFilePath = null;
    Map<String, String> formParams = null;
    String fileFieldName = null;
    private static final String TAG = "UploadImageTask";
    ProgressDialog progressDialog;
    Context context;
    String progressMessage = null;
    UploadImageCallback callback;
    boolean serverError = false;

    /**
     * Receives the response text, which is null if the upload threw, together with the path of the
     * file that was sent. It is called on the UI thread from onPostExecute.
     */
    public interface UploadImageCallback {
        public void onPostExecute(String response, String imagePath);
    }

    /**
     * Private, so instances are only built by executeTask, after the connectivity check.
     */
    private UploadImageTask(Context context, String sourceFilePath,
                            Map<String, String> formParams, String fileFieldName, UploadImageCallback callback, String progressMessage) {
        this.context = context;
        this.callback = callback;
        this.sourceFilePath = sourceFilePath;
        this.formParams = formParams;
        this.fileFieldName = fileFieldName;
        this.progressMessage = progressMessage;
    }

    public static void executeTask(Context context, String sourceFilePath, String baseUrl, Map<String, String> formParams,
                                   String fileFieldName, UploadImageCallback callback, String progressMessage) {
        if (AppUtils.isInternetAvailable(context)) {
            UploadImageTask task = new UploadImageTask(context, sourceFilePath, formParams,
                    fileFieldName, callback, progressMessage);
            // The thread-pool executor lets several uploads run at once instead of queueing on the
            // serial executor. baseUrl arrives in doInBackground as url[0].
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, baseUrl);
        } else {
            AppUtils.myDialog(context, context.getString(R.string.title_connectivity_issue),
                    context.getString(R.string.internet_not_available));


        }
    }

    protected String uploadInBackground(String... url) {

        String response = null;
        Logger.logDebug(5, TAG, "url:" + url[0]);
        try {
            MultipartUtility multipart = new MultipartUtility(context, url[0]);

            // All form fields are written before the file part. formParams must not be null, or
            // the exception is caught and the response stays null.
            for (String key : formParams.keySet()) {
                String value = formParams.get(key);
                Logger.logDebug(5, TAG, key + " : " + value);
                multipart.addFormPart(key, value);
            }

            File file = new File(sourceFilePath);
            // Sized to the whole file in one array, since the length is cast from long to int.
            byte[] buffer = new byte[(int) file.length()];

            BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
            in.read(buffer, 0, buffer.length);
            in.close();

            // The part's file name is always the fixed name here, whatever the source file is
            // called.
            multipart.addFilePart(fileFieldName, "myImage.jpg",
                    buffer);
            // The multipart body must be finished before getResponse reads the server reply.
            multipart.finishMultipart();
            response = multipart.getResponse();
            Logger.logDebug(5, TAG, "response:" + response);

        } catch (Exception e) {
            // Any failure is only logged, so the callback receives a null response.
            Logger.logStackTrace(5, TAG, e);
        }

        return response;
    }

    protected void postResult(String result) {
        super.onPostExecute(result);
        // The dialog is created in onPreExecute, which runs before this on the UI thread.
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        // serverError starts false, so the callback path runs unless the flag has been set to
        // true.
        if (!serverError) {
            callback.onPostExecute(result, sourceFilePath);
        } else {

            AppUtils.myDialog(context, context.getString(R.string.title_connectivity_issue),
                    context.getString(R.string.server_error));


        }

    }

    @Override
    protected String doInBackground(String... params) {
        return uploadInBackground(params);
    }

    @Override
    protected void onPostExecute(String result) {
        postResult(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(progressMessage);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

}
