package com.renvenor.app.dialer.call;

import android.content.Context;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.renvenor.app.Utility.Logger;

/**
 * Watches the GSM line while the call screen is open. When a GSM call rings or is taken, the call
 * screen is told to stop its ring-back tone (MSG_TYPE.STOP_RINGING).
 */
public class PhoneStateMonitor extends PhoneStateListener {

    private static final String TAG = "PhoneStateMonitor";
    private Context context;

    public PhoneStateMonitor(Context context) {
        this.context = context;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        Logger.logDebug(Log.WARN, TAG, "GSM call state:" + state);
        if (state == TelephonyManager.CALL_STATE_RINGING
                || state == TelephonyManager.CALL_STATE_OFFHOOK) {
            if (CallActivity.handler_ != null) {
                Message.obtain(CallActivity.handler_, CallActivity.MSG_TYPE.STOP_RINGING)
                        .sendToTarget();
            }
        }
    }
}
