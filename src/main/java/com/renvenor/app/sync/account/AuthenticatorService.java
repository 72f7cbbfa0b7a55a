package com.renvenor.app.sync.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the framework the binder of the app's account Authenticator.
 */
public class AuthenticatorService extends Service {
    private Authenticator mAuthenticator;

    @Override
    public void onCreate() {
        mAuthenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mAuthenticator.getIBinder();
    }
}
