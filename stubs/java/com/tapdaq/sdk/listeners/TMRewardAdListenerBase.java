// Stand-in for Tapdaq's TMRewardAdListenerBase (com.tapdaq.sdk.listeners): the events of a
// rewarded ad.
package com.tapdaq.sdk.listeners;

import com.tapdaq.sdk.common.TMAdError;
import com.tapdaq.sdk.model.rewards.TDReward;

public class TMRewardAdListenerBase extends TMAdListenerBase {

    public void didVerify(TDReward reward) {
    }

    public void didRewardFail(TMAdError error) {
    }
}
