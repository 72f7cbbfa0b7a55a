package com.renvenor.app.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives GCM messages and hands them to GcmIntentService, holding a wake lock until the service
 * calls completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A registration id that GCM changed goes to the server through SendChangedGcmRegIdService.
        if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
            context.startService(intent.setClass(context, SendChangedGcmRegIdService.class));
            return;
        }
        ComponentName comp = new ComponentName(context.getPackageName(),
                GcmIntentService.class.getName());
        startWakefulService(context, intent.setComponent(comp));
    }
}
