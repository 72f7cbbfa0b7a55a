/*
 * For any broadcast it receives, starts ServiceFreeDID through WakefulBroadcastReceiver, which
 * holds a wake lock until the service completes the wakeful intent.
 */
package com.renvenor.app.roaming;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.renvenor.app.Utility.Logger;

public class FreeingDIDBroadcastReceiver extends WakefulBroadcastReceiver{
    private static final String TAG = "FreeingDIDBroadcastReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logDebug(4,TAG,"onReceive");
        startWakefulService(context,new Intent(context,ServiceFreeDID.class));
    }
}
