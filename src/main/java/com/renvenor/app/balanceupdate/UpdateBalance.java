package com.renvenor.app.balanceupdate;

import android.content.Context;
import android.content.Intent;

import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.Logger;

/**
 * Class to update and save user balance
 */
public class UpdateBalance {

    private static final String TAG = "UpdateBalance";

    /**
     * Update/store balance amount of user
     *
     * @param context
     * @param updatedBalance Balance amount to be saved
     */
    public static void update(Context context, float updatedBalance) {
        Logger.logInfo(5, TAG, "Saving Balance:" + updatedBalance);
        // Save updated value in shared preference
        AppSharedPreferences.saveBalance(context, updatedBalance);
        // Broadcast message to update balance of activity
        Intent intent = new Intent("com.renvenor.app.BALANCE");
        context.sendBroadcast(intent);
    }
}
