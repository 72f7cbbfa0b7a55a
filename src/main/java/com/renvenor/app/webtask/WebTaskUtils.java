/*
 * Opens HTTPS connections that trust only the CA certificate bundled as an app asset, and reads
 * their response bodies. getSSLConnection has getKeyStore parse the asset into a fresh in-memory
 * KeyStore, builds a TLS SSLContext from a TrustManagerFactory over that store, and installs its
 * socket factory and the default hostname verifier on the caller's connection. The caller then
 * uses the returned connection and hands it to readResponse, which reads the body and disconnects
 * it.
 */
package com.renvenor.app.webtask;

import android.content.Context;
import android.content.res.AssetManager;

import com.renvenor.app.Constant;
import com.renvenor.app.Utility.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class WebTaskUtils {

    private static String TAG = "WebTaskUtils";

    /**
     * Builds a one-entry KeyStore holding the certificate read from Constant.CERTIFICATE_FILE; a
     * server chain must end at this certificate for the trust managers built from it to accept it.
     */
    private static KeyStore getKeyStore(Context context) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        // Load the CA from the certificate file in the assets folder
        AssetManager assetManager = context.getAssets();
        InputStream caInput = assetManager.open(Constant.CERTIFICATE_FILE);
        Certificate ca;
        try {
            ca = cf.generateCertificate(new BufferedInputStream(caInput));
        } finally {
            // Runs whether or not parsing succeeds, so the asset stream is closed even when
            // generateCertificate throws.
            caInput.close();
        }
        Logger.logInfo(5, TAG, "ca=" + ((X509Certificate) ca).getSubjectDN());

        // Create a KeyStore containing our trusted CAs
        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        // Loading with null initialises an empty store; setCertificateEntry throws
        // KeyStoreException on a store that was never loaded.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);

        return keyStore;
    }

    public static HttpsURLConnection getSSLConnection(Context context, URLConnection urlConnection) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException {

        // Create a TrustManager that trusts the CAs in our KeyStore
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(getKeyStore(context));

        // Create an SSLContext that uses our TrustManager
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers and a null random source mean no client certificate is offered and the
        // default SecureRandom is used.
        sslContext.init(null, tmf.getTrustManagers(), null);

        // The cast throws ClassCastException when the connection is not HTTPS, so only https URLs
        // may be passed.
        HttpsURLConnection conn = (HttpsURLConnection) urlConnection;

        conn.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());

        conn.setSSLSocketFactory(sslContext.getSocketFactory());
        return conn;
    }

    /**
     * Reads the whole response body, joining its lines without separators, then closes the stream
     * and disconnects, also when reading fails. Null when the connection gives no stream.
     */
    public static String readResponse(URLConnection urlConnection) throws IOException {
        InputStream stream = null;
        try {
            stream = urlConnection.getInputStream();
            if (stream != null) {
                BufferedReader bReader = new BufferedReader(new InputStreamReader(stream));
                String response = "";
                String line = "";
                while ((line = bReader.readLine()) != null) {
                    response += line;
                }
                return response;
            }
            return null;
        } finally {
            if (stream != null) {
                stream.close();
            }
            ((HttpsURLConnection) urlConnection).disconnect();
        }
    }
}
