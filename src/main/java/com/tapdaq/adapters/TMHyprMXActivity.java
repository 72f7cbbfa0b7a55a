/*
 * Hosts the HyprMX rewarded presentation: on creation it takes the presentation and listener from
 * the TMHyprMXAdapter that TMService returns for ID 10 and shows the presentation in itself, and
 * every activity result is handed to HyprMXHelper with that listener before the activity decides
 * whether to finish.
 */
package com.tapdaq.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.hyprmx.android.sdk.HyprMXHelper;
import com.hyprmx.android.sdk.HyprMXPresentation;
import com.tapdaq.sdk.adnetworks.TMService;
import com.tapdaq.sdk.common.TMAdapter;
import com.tapdaq.sdk.helpers.TLog;

public class TMHyprMXActivity extends Activity {

    private TMHyprMXAdapter.TMHyprMXListener mHyprMXListener;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        TLog.debug("onActivityResult");
        HyprMXHelper.processActivityResult(this, requestCode, resultCode, intent, mHyprMXListener);

        // Stays open only for request code 17 with a result code other than 1 or 2; any other
        // result finishes the activity.
        if (requestCode != 17 || resultCode == 1 || resultCode == 2)
        {
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TMAdapter fromTapdaq = TMService.getInstance().getAdapter(10);

        // Anything other than a HyprMX adapter, null included, closes the activity without showing
        // anything.
        if (fromTapdaq != null && fromTapdaq instanceof TMHyprMXAdapter) {
            TMHyprMXAdapter tmHyprMXAdapter = (TMHyprMXAdapter) fromTapdaq;

            HyprMXPresentation rewardInterstitial = tmHyprMXAdapter.getRewardInterstitial();
            mHyprMXListener = tmHyprMXAdapter.getHyprMXListener();
            rewardInterstitial.show(this);

        } else {
            finish();
        }
    }
}
