package com.renvenor.app.myprofile;

import android.content.Context;

import com.renvenor.app.webtask.WebTaskUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.HttpsURLConnection;

/**
 * Posts a multipart/form-data request over the app's trusted HTTPS connection: form fields and
 * files are written as they are added, finishMultipart closes the body.
 */
public class MultipartUtility {
    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";
    private final String boundary;
    private HttpsURLConnection connection;
    private DataOutputStream outputStream;

    public MultipartUtility(Context context, String requestURL) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        boundary = "===" + System.currentTimeMillis() + "===";
        URLConnection urlConnection = new URL(requestURL).openConnection();
        connection = WebTaskUtils.getSSLConnection(context, urlConnection);
        connection.setRequestMethod("POST");
        connection.setReadTimeout(60 * 1000);
        connection.setConnectTimeout(60 * 1000);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setRequestProperty("Connection", "Keep-Alive");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        outputStream = new DataOutputStream(connection.getOutputStream());
    }

    public void addFormPart(String name, String value) throws IOException {
        outputStream.writeBytes(TWO_HYPHENS + boundary + LINE_END);
        outputStream.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END);
        outputStream.writeBytes("Content-Type: text/plain; charset=UTF-8" + LINE_END);
        outputStream.writeBytes(LINE_END);
        outputStream.write(value.getBytes("UTF-8"));
        outputStream.writeBytes(LINE_END);
    }

    public void addFilePart(String fieldName, String fileName, byte[] data) throws IOException {
        outputStream.writeBytes(TWO_HYPHENS + boundary + LINE_END);
        outputStream.writeBytes("Content-Disposition: form-data; name=\"" + fieldName
                + "\"; filename=\"" + fileName + "\"" + LINE_END);
        outputStream.writeBytes("Content-Type: " + URLConnection.guessContentTypeFromName(fileName) + LINE_END);
        outputStream.writeBytes("Content-Transfer-Encoding: binary" + LINE_END);
        outputStream.writeBytes(LINE_END);
        outputStream.write(data);
        outputStream.writeBytes(LINE_END);
    }

    public void finishMultipart() throws IOException {
        outputStream.writeBytes(TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
        outputStream.flush();
        outputStream.close();
    }

    /**
     * Reads the whole reply as text; a non-200 status throws IOException.
     */
    public String getResponse() throws IOException {
        StringBuilder response = new StringBuilder();
        try {
            int status = connection.getResponseCode();
            if (status != HttpsURLConnection.HTTP_OK) {
                throw new IOException("Server returned status: " + status);
            }
            InputStream stream = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
            } finally {
                reader.close();
            }
        } finally {
            connection.disconnect();
        }
        return response.toString();
    }
}
