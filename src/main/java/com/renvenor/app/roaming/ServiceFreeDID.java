/*
 * Runs the delayed DID release on a worker thread. If a DID is still stored and forwarding was
 * never verified, it flags that an unsubscribe is in progress. It then asks the server to
 * unsubscribe, without a progress dialog and without dialing the unforward code.
 */
package com.renvenor.app.roaming;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.Logger;

public class ServiceFreeDID extends IntentService {

    private static final String TAG = "ServiceFreeDID";
    Context context;

    public ServiceFreeDID() {
        super(ServiceFreeDID.class.getName());
    }

    @Override
    public void onCreate() {
        Logger.logDebug(5, TAG, "onCreate");
        super.onCreate();
        // Set before any onHandleIntent call, which reads preferences through it.
        context = this;
    }

    @Override
    public void onDestroy() {
        Logger.logDebug(5, TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.logInfo(5, TAG, "onHandleIntent");
        String did = AppSharedPreferences.getDIDNumber(context);

        if (did != null) {
            if (!AppSharedPreferences.getTestForwardingStatus(context)) {
                Logger.logInfo(5, TAG,
                        "freeing did as test forwarding status not true");
                AppSharedPreferences.saveUnsubscibeRoamingCalled(context, true);
                new UnsubscribeRoaming(context, null).unsubscribe(null, false);
            }
        }
    }

}
