// Stand-in for Tapdaq's TMAdapter (com.tapdaq.sdk.common): the base of a mediation adapter that
// Tapdaq hands loads and shows to. The network keys (a .. e) are the ones Tapdaq gives at
// registration (setKeys), as the stand-in has no Tapdaq server to fetch them from.
package com.tapdaq.sdk.common;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.tapdaq.sdk.listeners.TMAdListenerBase;
import com.tapdaq.sdk.listeners.TMRewardAdListenerBase;
import com.tapdaq.sdk.model.launch.TMReward;

import java.util.HashMap;
import java.util.Map;

public abstract class TMAdapter {

    public enum ADAPTER_STATUS {
        INITIATED
    }

    /** The network keys in the order a(Context) .. e(Context) return them; null when none were given. */
    protected String[] a;

    private ADAPTER_STATUS mStatus;
    private final Map<String, String> mSharedIds = new HashMap<String, String>();

    public void setKeys(String... keys) {
        a = keys.length == 0 ? null : keys;
    }

    public abstract int getID();

    public abstract String getName();

    public abstract String getAdapterVersion();

    public void initialise(Activity activity) {
    }

    public boolean isInitialised(Context context) {
        return false;
    }

    public boolean canDisplayRewardedVideo(Context context) {
        return false;
    }

    public boolean canDisplayVideo(Context context) {
        return false;
    }

    public boolean isRewardInterstitialReady(Activity activity) {
        return false;
    }

    public boolean isVideoInterstitialReady(Activity activity) {
        return false;
    }

    public void loadRewardedVideo(Activity activity, String placementTag, String sharedId, TMAdListenerBase listener) {
    }

    public void loadVideo(Activity activity, String placementTag, String sharedId, TMAdListenerBase listener) {
    }

    public void showRewardedVideo(Activity activity, String placementTag, TMRewardAdListenerBase listener) {
    }

    public void showVideo(Activity activity, String placementTag, TMAdListenerBase listener) {
    }

    public void onPause(Context context) {
    }

    public void onResume(Context context) {
    }

    protected boolean isPublisherKeys() {
        return a != null;
    }

    protected int getVersionID(Context context) {
        return 0;
    }

    private String key(int index) {
        return a != null && index < a.length ? a[index] : null;
    }

    protected String a(Context context) {
        return key(0);
    }

    protected String b(Context context) {
        return key(1);
    }

    protected String c(Context context) {
        return key(2);
    }

    protected String d(Context context) {
        return key(3);
    }

    protected String e(Context context) {
        return key(4);
    }

    /** Whether the activity is declared in the app's manifest. */
    protected boolean a(Context context, Class<?> activityClass) {
        try {
            context.getPackageManager().getActivityInfo(new ComponentName(context, activityClass), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    protected void a(Context context, ADAPTER_STATUS status) {
        mStatus = status;
    }

    /** True until the adapter has reported INITIATED. */
    protected boolean c() {
        return mStatus != ADAPTER_STATUS.INITIATED;
    }

    /** The key under which the shared id of a loaded ad of this type and placement is kept. */
    protected String a(int type, String placementTag) {
        return type + ":" + placementTag;
    }

    protected String a(String key) {
        return mSharedIds.get(key);
    }

    protected void a(String key, String sharedId) {
        mSharedIds.put(key, sharedId);
    }

    protected TMReward a(String placementTag, String rewardName, int rewardValue) {
        return new TMReward(rewardName, rewardValue);
    }

    /** The reward set up for the placement; the stand-in has none set up. */
    protected TMReward b(String placementTag) {
        return new TMReward(null, 0);
    }
}
