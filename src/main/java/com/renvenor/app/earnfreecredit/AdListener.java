/*
 * Receives Tapdaq ad callbacks for one placement tag and passes each event to the app Logger at
 * warning level. Only the close callback does more: it asks Tapdaq to load another rewarded video
 * with the stored activity and tag and with this same listener, so each closed ad starts loading
 * the next one for that placement. The constructor is package-private, so instances are created
 * inside this package, such as by InitListener for the first load.
 */
package com.renvenor.app.earnfreecredit;

import android.app.Activity;
import android.util.Log;

import com.renvenor.app.Utility.Logger;
import com.tapdaq.sdk.Tapdaq;
import com.tapdaq.sdk.common.TMAdError;
import com.tapdaq.sdk.listeners.TMAdListener;
import com.tapdaq.sdk.model.rewards.TDReward;

import java.util.Locale;

public class AdListener extends TMAdListener
{
    public static String TAG = "TapdaqAdListener";
    private Activity mContext;
    private String mTag;

    /**
     * Both values are kept only for the reload in didClose, which reuses them unchanged.
     */
    AdListener(Activity context, String tag)
    {
        mContext = context;
        mTag = tag;
    }

    @Override
    public void didClick() {
        Logger.logDebug(Log.WARN,TAG,"didClick");
    }

    @Override
    public void didClose() {
        Logger.logDebug(Log.WARN,TAG,"didClose");
        Tapdaq.getInstance().loadRewardedVideo(mContext,mTag,this);
    }

    @Override
    public void didComplete() {
        Logger.logDebug(Log.WARN,TAG,"didComplete");
    }

    @Override
    public void didDisplay() {
        Logger.logDebug(Log.WARN,TAG,"didDisplay");
    }

    @Override
    public void didEngagement() {
        Logger.logDebug(Log.WARN,TAG,"didEngagement");
    }

    @Override
    public void didFailToLoad(TMAdError tmAdError)
    {
        Logger.logDebug(Log.WARN,TAG, "didFailToLoad : " + tmAdError.getErrorCode() + " " + tmAdError.getErrorMessage());
    }

    @Override
    public void didLoad() {
        Logger.logDebug(Log.WARN,TAG,"didLoad");
    }

    @Override
    public void didRefresh() {
        Logger.logDebug(Log.WARN,TAG,"didRefresh");
    }

    @Override
    public void didRewardFail(TMAdError error) {
        super.didRewardFail(error);
        Logger.logDebug(Log.WARN,TAG,"didRewardFail " + error.getErrorMessage());
    }

    @Override
    public void didVerify(TDReward tdReward)
    {
        // Locale.ENGLISH keeps the number formatting the same whatever the device locale; the line
        // shows the reward name, value, validity flag and custom JSON.
        Logger.logDebug(Log.WARN,TAG,String.format(Locale.ENGLISH,"didVerify %s %d %b %s",tdReward.getName(),tdReward.getValue(),tdReward.isValid(),tdReward.getCustom_json().toString()));
    }

    @Override
    public void onUserDeclined() {
        Logger.logDebug(Log.WARN,TAG,"onUserDeclined");
    }

    @Override
    public void willDisplay() {
        Logger.logDebug(Log.WARN,TAG,"willDisplay");
    }
}
