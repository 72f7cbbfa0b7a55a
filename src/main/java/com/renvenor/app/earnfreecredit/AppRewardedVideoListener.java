package com.renvenor.app.earnfreecredit;

import android.util.Log;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.renvenor.app.Utility.Logger;

/**
 * Listener class for Iron Source Rewarded Video.
 */

public class AppRewardedVideoListener implements RewardedVideoListener
{
    /**
     * Shared tag for all callbacks below; every entry is logged at INFO level.
     */
    private static final String TAG = "AppRewardedVideoListener";

    /**
     * Called after a rewarded video has been viewed completely and the user is eligible for reward.
     * @param placement 	Placement object which contains the reward data
     */
    @Override
    public void onRewardedVideoAdRewarded(Placement placement)
    {
        // Only logs the event; the placement's reward data is not read here.
        Logger.logDebug(Log.INFO,TAG,"onRewardedVideoAdRewarded");
    }

    /**
     * Invoked when the rewarded video ad was closed.
     */
    @Override
    public void onRewardedVideoAdClosed()
    {
        Logger.logDebug(Log.INFO,TAG,"onRewardedVideoAdClosed");
    }

    /**
     * Invoked when there is a change in the ad availability status.
     * @param available 	true - if ad is available false - if ad is not available
     */
    @Override
    public void onRewardedVideoAvailabilityChanged(boolean available)
    {
        // Only the event name is logged, not whether an ad is now available.
        Logger.logDebug(Log.INFO,TAG,"onRewardedVideoAvailabilityChanged");
    }

    /**
     * Invoked when the video ad starts playing.
     */
    @Override
    public void onRewardedVideoAdStarted()
    {
        Logger.logDebug(Log.INFO,TAG,"onRewardedVideoAdStarted");
    }

    /**
     * Invoked when the video ad finishes playing.
     */
    @Override
    public void onRewardedVideoAdEnded()
    {
        Logger.logDebug(Log.INFO,TAG,"onRewardedVideoAdEnded");
    }

    /**
     * Invoked when the video ad opens.
     */
    @Override
    public void onRewardedVideoAdOpened()
    {
        Logger.logDebug(Log.INFO,TAG,"onRewardedVideoAdOpened");
    }

    /**
     * Invoked when the video ad failed to show.
     * @param error 	A {@link IronSourceError} object which represents the occurred error
     */
    @Override
    public void onRewardedVideoAdShowFailed(IronSourceError error)
    {
        // The error object's details are not included in the log line.
        Logger.logDebug(Log.INFO,TAG,"onRewardedVideoAdShowFailed");
    }
}
