package com.elvalio.revechatsdk.httptask;

import android.content.Context;
import android.os.AsyncTask;

import com.elvalio.revechatsdk.Utility.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file with a GET to destPath. The callback runs on the UI thread with isError
 * false and the path on success, or true and the reason on failure; a partly written file is
 * removed.
 */
public class DownloadFileTask extends AsyncTask<Void, Void, String> {

    private static final String TAG = "DownloadFileTask";

    private final String sourceUrl;
    private final String destPath;
    private final DownloadFileCallback callback;

    public interface DownloadFileCallback {
        void onPostExecute(boolean isError, String errorMessage);
    }

    private DownloadFileTask(String sourceUrl, String destPath, DownloadFileCallback callback) {
        this.sourceUrl = sourceUrl;
        this.destPath = destPath;
        this.callback = callback;
    }

    public static void executeTask(Context context, String sourceUrl, String destPath, DownloadFileCallback callback) {
        new DownloadFileTask(sourceUrl, destPath, callback).execute();
    }

    @Override
    protected String doInBackground(Void... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(sourceUrl).openConnection();
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                return "Server returned HTTP " + responseCode;
            }
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(destPath)) {
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
            }
            return null;
        } catch (Exception e) {
            Logger.logStackTrace(TAG, e);
            new File(destPath).delete();
            return String.valueOf(e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String errorMessage) {
        if (callback != null) {
            callback.onPostExecute(errorMessage != null, errorMessage != null ? errorMessage : destPath);
        }
    }
}
