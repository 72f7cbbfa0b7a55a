/*
 * Host-name check that logs each hostname at info level, then returns whatever
 * HttpsURLConnection's default verifier decides for that hostname and session.
 */
package com.renvenor.app.webtask;

import android.util.Log;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class NullHostNameVerifier implements HostnameVerifier {

  @Override
  public boolean verify(String hostname, SSLSession session) {
    Log.i("RestUtilImpl", "Approving certificate for " + hostname);
    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
  }
}
