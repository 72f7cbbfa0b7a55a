/*
 * Waits for Tapdaq to finish initialising, then starts the first rewarded video load for the
 * earn-credit placement tag with a fresh AdListener, which reloads after every close.
 */
package com.renvenor.app.earnfreecredit;

import android.app.Activity;
import android.util.Log;

import com.renvenor.app.Utility.Logger;
import com.tapdaq.sdk.Tapdaq;
import com.tapdaq.sdk.listeners.TMInitListener;

public class InitListener extends TMInitListener
{
    public static String TAG = "TapdaqInitListener";
    Activity activity;

    public InitListener(Activity mActivity)
    {
        activity = mActivity;
    }

    @Override
    public void didInitialise() {
        super.didInitialise();
        Logger.logDebug(Log.WARN,TAG,"didInitialise");
        // The stored activity serves as the load context and is also the one AdListener reuses for
        // its reloads.
        Tapdaq.getInstance().loadRewardedVideo(activity, EarnFreeCreditActivity.PLACEMENT_TAG, new AdListener(activity,EarnFreeCreditActivity.PLACEMENT_TAG));
    }
}
