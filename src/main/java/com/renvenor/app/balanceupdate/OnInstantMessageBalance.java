/*
 * Handles a pushed balance message made of key=value fields. The second field, when its key is
 * Balance, is parsed and saved through UpdateBalance. The third field, when its key is Recharge,
 * raises a success notification through GcmIntentService.
 */
package com.renvenor.app.balanceupdate;

import android.content.Context;

import com.renvenor.app.R;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.gcm.GcmIntentService;

public class OnInstantMessageBalance {

    private static final String Tag = "OnInstantMessageBalance";

    Context context;

    public OnInstantMessageBalance(Context context) {
        this.context = context;
    }

    /**
     * msg[1] and msg[2] are read without checks, so msg must hold at least three entries; msg[0]
     * is not used here. Keys match without regard to case.
     */
    public void onMessageReceive(String msg[]) {

        Logger.logDebug(5, Tag, "User balance msg");
        String values[] = msg[1].split("=");
        if (values[0]
                .equalsIgnoreCase("Balance")) {
            String balance = values[1];
            Logger.logDebug(5, Tag, "Current Balance : " + balance);
            try {
                // A value that is not a float, e.g. Balance=abc, throws here and is only logged;
                // the Recharge check below still runs.
                float f_balance = Float.parseFloat(balance);
                // Update balance of user
                UpdateBalance.update(context, f_balance);
            } catch (Exception e) {
                Logger.logStackTrace(5, Tag, e);
                Logger.logError(5, Tag, "Error in balance fetching");
            }

        }
        values = msg[2].split("=");
        if (values[0]
                .equalsIgnoreCase("Recharge")) {
            String recharge = values[1];
            Logger.logDebug(5, Tag, "Recharge: " + recharge);
            String message = context.getString(R.string.recharge_of) + " $ " + recharge + " " + context.getString(R.string.is_successful);
            GcmIntentService.sendNotification(message, context, 0);
        }

    }
}
