/*
 * Whenever this receiver gets a broadcast, it starts RegisterService if a user id is stored and
 * AppUtils reports internet access; otherwise it does nothing.
 */
package com.renvenor.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.Logger;

public class NetworkChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "NetworkChangeReceiver";

    public NetworkChangeReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Logger.logDebug(5, TAG, "onReceive");
        boolean isOnline;
        try {

            if (AppSharedPreferences.getUserId(context) != null) {

                // Only the online case restarts registration. Losing the connection is ignored
                // here and leaves RegisterService as it is.
                isOnline = AppUtils.isInternetAvailable(context);

                if (isOnline) {
                    Logger.logDebug(5, TAG, "online true");
                    Logger.logDebug(5, TAG,"starting Register service");
                    context.startService(new Intent(context, RegisterService.class));
                }
            }
        } catch (Exception e) {
            // Only the exception message is logged, not the stack trace, and nothing is rethrown
            // to the system.
            Logger.logError(5, TAG, e.getMessage());
        }

    }
}
