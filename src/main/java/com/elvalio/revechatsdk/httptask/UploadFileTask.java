package com.elvalio.revechatsdk.httptask;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.elvalio.revechatsdk.R;
import com.elvalio.revechatsdk.Utility.FileUtils;
import com.elvalio.revechatsdk.Utility.Logger;
import com.elvalio.revechatsdk.Utility.Utils;
import com.elvalio.revechatsdk.ui.ChatApi;
import com.elvalio.revechatsdk.ui.ChatModel;
import com.elvalio.revechatsdk.ui.ChatUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads a file as multipart/form-data (one part named fieldName) with a POST to the upload URL.
 * The server answers JSON {"image": stored file name, "thumb": thumbnail file name}. On success
 * the local row is stored (an image or, for a picked document, a document, holding the local
 * path) and ChatApi.proceedToSendFileMessage tells the agent the stored names and the size in kB.
 */
public class UploadFileTask extends AsyncTask<Void, Void, JSONObject> {

    private static final String TAG = "UploadFileTask";

    private final Context context;
    private final Uri documentUri;
    private String filePath;
    private final String uploadUrl;
    private final String fieldName;

    private UploadFileTask(Context context, Uri documentUri, String filePath, String uploadUrl, String fieldName) {
        this.context = context;
        this.documentUri = documentUri;
        this.filePath = filePath;
        this.uploadUrl = uploadUrl;
        this.fieldName = fieldName;
    }

    /**
     * A picked document: it is copied into the app folder first, so the chat row can open it later.
     */
    public static void executeTask(Context context, Uri uri, String uploadUrl, String fieldName) {
        new UploadFileTask(context, uri, null, uploadUrl, fieldName).execute();
    }

    /**
     * An image already on disk (the compressed camera or gallery picture).
     */
    public static void executeTask(Context context, String filePath, String uploadUrl, String fieldName) {
        new UploadFileTask(context, null, filePath, uploadUrl, fieldName).execute();
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        HttpURLConnection connection = null;
        try {
            if (documentUri != null) {
                filePath = Utils.createAppDir(context) + "Doc_" + System.currentTimeMillis() + "." + FileUtils.getExtension(context, documentUri);
                FileUtils.copy(context, documentUri, filePath);
            }
            File file = new File(filePath);
            String fileName = FileUtils.getFileName(filePath);
            String mimeType = FileUtils.getMimeType(filePath);
            if (mimeType == null) {
                mimeType = "application/octet-stream";
            }
            String boundary = "----revechatsdk" + System.currentTimeMillis();

            connection = (HttpURLConnection) new URL(uploadUrl).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = connection.getOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            try {
                out.write(("--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"\r\n"
                        + "Content-Type: " + mimeType + "\r\n\r\n").getBytes("UTF-8"));
                InputStream in = new FileInputStream(file);
                try {
                    while ((count = in.read(buffer)) > 0) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    in.close();
                }
                out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            } finally {
                out.close();
            }

            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.logDebug(TAG, "upload failed: HTTP " + connection.getResponseCode());
                return null;
            }
            InputStream responseStream = connection.getInputStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            while ((count = responseStream.read(buffer)) > 0) {
                response.write(buffer, 0, count);
            }
            responseStream.close();
            JSONObject result = new JSONObject(response.toString("UTF-8"));
            result.put("name", fileName);
            result.put("size", file.length() / 1024);
            return result;
        } catch (Exception e) {
            Logger.logStackTrace(TAG, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        if (result == null) {
            Toast.makeText(context, context.getString(R.string.revechatsdk_msg_not_sent), Toast.LENGTH_SHORT).show();
            return;
        }
        int messageType = documentUri != null ? ChatModel.TYPE_DOC_SENDING : ChatModel.TYPE_IMAGE_SENDING;
        ChatUtils.insertMessage(context, new ChatModel(filePath, System.currentTimeMillis(), messageType));
        ChatApi.proceedToSendFileMessage(result.optString("name"), result.optLong("size"), result.optString("image"), result.optString("thumb"));
    }
}
