package com.renvenor.app.myprofile;

import android.content.Context;
import android.os.AsyncTask;

import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.webtask.WebTaskUtils;

import org.json.JSONObject;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Posts the JSON body to the url and writes the image bytes of the reply to destPath. The callback
 * gets destPath, or null when nothing was downloaded.
 */
public class DownloadImageTask extends AsyncTask<String, Void, String> {
    private static final String TAG = "DownloadImageTask";
    Context context;
    DownloadImageCallback callback;
    String destPath;
    JSONObject data;

    public interface DownloadImageCallback {
        public void onPostExecute(String path);
    }

    private DownloadImageTask(Context context, DownloadImageCallback callback, String destPath, JSONObject data) {
        this.context = context;
        this.callback = callback;
        this.destPath = destPath;
        this.data = data;
    }

    /**
     * Without connectivity no task starts and the callback is never called.
     */
    public static void executeTask(Context context, DownloadImageCallback callback, String destPath,
                                   JSONObject data, String url) {
        if (AppUtils.isInternetAvailable(context)) {
            DownloadImageTask task = new DownloadImageTask(context, callback, destPath, data);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        }
    }

    @Override
    protected String doInBackground(String... url) {
        Logger.logDebug(5, TAG, "url:" + url[0]);
        String path = null;
        try {
            HttpsURLConnection connection = WebTaskUtils.getSSLConnection(context, new URL(url[0]).openConnection());
            connection.setRequestMethod("POST");
            connection.setReadTimeout(60 * 1000);
            connection.setConnectTimeout(60 * 1000);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
            wr.writeBytes(data.toString());
            wr.flush();
            wr.close();

            if (connection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                InputStream in = connection.getInputStream();
                FileOutputStream out = null;
                boolean complete = false;
                byte[] buffer = new byte[1024];
                int count;
                int total = 0;
                try {
                    out = new FileOutputStream(destPath);
                    while ((count = in.read(buffer)) > 0) {
                        out.write(buffer, 0, count);
                        total += count;
                    }
                    complete = true;
                } finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } finally {
                        if (!complete) {
                            new File(destPath).delete();
                        }
                        connection.disconnect();
                        in.close();
                    }
                }
                if (total > 0) {
                    path = destPath;
                }
            }
            connection.disconnect();
        } catch (Exception e) {
            Logger.logStackTrace(5, TAG, e);
        }
        return path;
    }

    @Override
    protected void onPostExecute(String path) {
        callback.onPostExecute(path);
    }
}
