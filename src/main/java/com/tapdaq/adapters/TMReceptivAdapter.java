/*
 * Connects the Tapdaq mediation layer to the Mediabrix SDK for video and rewarded video
 * interstitials. One AdListener, created in initialise and handed to MediabrixAPI.initialize,
 * receives every SDK callback; before each load or show the adapter rebinds it to the current
 * activity, advert and Tapdaq listener, and onAdClosed, onAdUnavailable and onStarted clear that
 * binding. The advert type bound at the time, 2 for video or 3 for rewarded, decides which ready
 * flag onAdReady sets and onAdClosed clears, and each show runs only while its flag is set. Before
 * each load or show that goes ahead, MediabrixAPI.onResume is called with its activity.
 */
package com.tapdaq.adapters;

import android.app.Activity;
import android.content.Context;

import com.mediabrix.android.api.IAdEventsListener;
import com.mediabrix.android.api.MediabrixAPI;
import com.mediabrix.android.service.AdViewActivity;
import com.mediabrix.android.service.ClickOutActivity;
import com.tapdaq.sdk.adnetworks.TapdaqAd;
import com.tapdaq.sdk.common.TMAdError;
import com.tapdaq.sdk.common.TMAdapter;
import com.tapdaq.sdk.helpers.TLog;
import com.tapdaq.sdk.listeners.TMAdListenerBase;
import com.tapdaq.sdk.listeners.TMRewardAdListenerBase;
import com.tapdaq.sdk.listeners.TapdaqAdEventHandler;
import com.tapdaq.sdk.model.launch.TMReward;

public class TMReceptivAdapter extends TMAdapter {

    /**
     * Set by onAdReady and cleared by onAdClosed for the advert type bound at that moment; read by
     * the show methods and the ready checks.
     */
    private boolean mIsRewardedVideoReady = false;
    private boolean mIsVideoReady           = false;
    /**
     * Created only in initialise when a and b both return values, so the load and show methods
     * need a completed initialise before they run.
     */
    private AdListener mAdListener;

    @Override
    public boolean canDisplayRewardedVideo(Context context) {
        // Rewarded video can display whenever e returns a value for the context, independent of
        // whether an ad is loaded; canDisplayVideo does the same with d.
        return e(context) != null;
    }

    //Video Interstitial
    @Override
    public boolean canDisplayVideo(Context context) {
        return d(context) != null;
    }

    @Override
    public String getAdapterVersion() {
        return "5.10.0";
    }

    @Override
    public int getID() {
        return 11;
    }

    @Override
    public String getName() {
        return "Receptiv";
    }

    @Override
    public void initialise(Activity activity) {
        super.initialise(activity);

        // Stops before touching Mediabrix when activity, a or b is null, because a and b are
        // passed to initialize.
        if (activity == null || a(activity) == null || b(activity) == null) {
            return;
        }

        MediabrixAPI.setDebug(TLog.isDebugEnabled());
        // onResume with the activity comes before initialize, as it does before every load and
        // show.
        MediabrixAPI.getInstance().onResume(activity);

        this.mAdListener = new AdListener(activity);
        MediabrixAPI.getInstance().initialize(activity, a(activity), b(activity), mAdListener);
    }

    @Override
    public boolean isInitialised(Context context) {
        // Needs both a and b values and the inherited a(context, class) check to pass for the two
        // Mediabrix activities.
        return b(context) != null
                && a(context) != null
                && a(context, AdViewActivity.class)
                && a(context, ClickOutActivity.class);
    }

    @Override
    public boolean isRewardInterstitialReady(Activity activity) {
        return mIsRewardedVideoReady;
    }

    @Override
    public boolean isVideoInterstitialReady(Activity activity) {
        return mIsVideoReady;
    }

    @Override
    public void loadRewardedVideo(Activity context, String _placementTag, String sharedId, TMAdListenerBase listener) {

        TapdaqAd advert = new TapdaqAd(_placementTag, 3,
                sharedId,  getName(), isPublisherKeys(), getVersionID(context))
                .withTimeout(context, listener);

        // When e returns null nothing is requested and no callback is made from here.
        if (e(context) != null) {
            MediabrixAPI.getInstance().onResume(context);
            // Binding happens before load so that onAdReady or onAdUnavailable for this request
            // reports against this advert and listener.
            mAdListener.bind(context, advert, listener);
            MediabrixAPI.getInstance().load(context, e(context));
        }
    }

    //Video Interstitial
    @Override
    public void loadVideo(Activity context, String _placementTag, String sharedId, TMAdListenerBase listener) {

        TapdaqAd advert = new TapdaqAd(_placementTag, 2,
                sharedId, getName(), isPublisherKeys(), getVersionID(context))
                .withTimeout(context, listener);

        if (d(context) != null) {
            MediabrixAPI.getInstance().onResume(context);
            mAdListener.bind(context, advert, listener);
            MediabrixAPI.getInstance().load(context, d(context));
        }
    }

    @Override
    public void onPause(Context context) {
        super.onPause(context);
        MediabrixAPI.getInstance().onPause(context);
    }

    @Override
    public void onResume(Context context) {
        super.onResume(context);
        MediabrixAPI.getInstance().onResume(context);
    }

    @Override
    public void showRewardedVideo(final Activity activity, final String placementTag, final TMRewardAdListenerBase listener) {

        final TapdaqAd ad = new TapdaqAd(a(a(3, placementTag)),
                3,  placementTag, getName(),
                isPublisherKeys(), getVersionID(activity));

        // Shows only after onAdReady set the flag for a rewarded advert; otherwise returns without
        // any callback to the listener.
        if (mIsRewardedVideoReady) {
            MediabrixAPI.getInstance().onResume(activity);
            mAdListener.bind(activity, ad, listener);
            MediabrixAPI.getInstance().show(activity, e(activity));
        }
    }

    //Video Interstitial
    @Override
    public void showVideo(final Activity activity, final String placementTag, final TMAdListenerBase listener) {

        final TapdaqAd ad = new TapdaqAd(a(a(2, placementTag)),
                2, placementTag, getName(),
                isPublisherKeys(), getVersionID(activity));

        if (mIsVideoReady) {
            MediabrixAPI.getInstance().onResume(activity);
            mAdListener.bind(activity, ad, listener);
            MediabrixAPI.getInstance().show(activity, d(activity));
        }
    }

    /**
     * Holds the one current binding; each callback reports to whatever activity, advert and
     * listener bind last set, on the UI thread when an activity is bound.
     */
    private class AdListener implements IAdEventsListener  {

        private Activity mActivity;
        private TapdaqAd mAdvert;
        private TMAdListenerBase mAdListener;

        AdListener(Activity activity) {
            this.mActivity = activity;
        }

        /**
         * Clearing the binding makes later click, reward and show callbacks skip their reports
         * until the next bind.
         */
        void reset() {
            this.mActivity = null;
            this.mAdListener = null;
            this.mAdvert = null;
        }

        void bind(Activity activity, TapdaqAd ad, TMAdListenerBase listener) {
            this.mActivity   = activity;
            this.mAdvert     = ad;
            this.mAdListener = listener;
        }

        @Override
        public void onAdClicked(String adId) {
            TLog.debug("onAdClicked: " + adId);
            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        TapdaqAdEventHandler.OnDidClick(mActivity, mAdvert, mAdListener);
                    }
                });
            }
        }

        @Override
        public void onAdClosed(String adId) {
            TLog.debug("onAdClosed: " + adId);

            // Type 2 clears the video flag and type 3 the rewarded one; any other type leaves both
            // flags as they are.
            switch (mAdvert.getType()) {
                case 2: {
                    mIsVideoReady = false;
                } break;
                case 3: {
                    mIsRewardedVideoReady = false;
                } break;
            }

            if (mActivity != null) {
                // The binding is copied into locals because reset below clears the fields before
                // the posted runnable runs on the UI thread.
                final Activity activity = mActivity;
                final TapdaqAd advert = mAdvert;
                final TMAdListenerBase listener = mAdListener;

                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        TapdaqAdEventHandler.OnDidClose(activity, advert, listener);
                    }
                });
            }

            reset();
        }

        @Override
        public void onAdReady(String adId) {
            TLog.debug("onAdReady: " + adId);

            switch (mAdvert.getType()) {
                case 2: {
                    mIsVideoReady = true;
                } break;
                case 3: {
                    mIsRewardedVideoReady = true;
                } break;
            }

            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        TapdaqAdEventHandler.OnDidLoad(mActivity, mAdvert, mAdListener);
                    }
                });
            }
        }

        @Override
        public void onAdRewardConfirmation(String adId) {

            TLog.debug("onAdRewardConfirmation: " + adId);

            if (mActivity != null) {

                // The reward comes from b with the placement tag, and is reported as verified only
                // when the bound listener takes rewards.
                final TMReward mTmReward = b(mAdvert.getPlacementTag());

                if (mAdListener instanceof TMRewardAdListenerBase) {
                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            TapdaqAdEventHandler.OnRewardVerified(mActivity, mAdvert,
                                    mTmReward, true, (TMRewardAdListenerBase) mAdListener);
                        }
                    });
                }
            }
        }

        @Override
        public void onAdShown(String adId) {
            TLog.debug("onAdShown: " + adId);

            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        TapdaqAdEventHandler.OnDidDisplay(mActivity, mAdvert, mAdListener);
                    }
                });
            }
        }

        @Override
        public void onAdUnavailable(String adId) {
            TLog.debug("onAdUnavailable: " + adId);

            // The failure reported to Tapdaq carries code 0 and the ad id as its message.
            final TMAdError error = new TMAdError(0, adId);

            if (mActivity != null) {
                final Activity activity = mActivity;
                final TapdaqAd advert = mAdvert;
                final TMAdListenerBase listener = mAdListener;

                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        TapdaqAdEventHandler.OnDidFailToLoad(activity, advert, error, listener);
                    }
                });
            }

            reset();
        }

        @Override
        public void onStarted(String adId) {
            TLog.debug("onStarted: " + adId);

            // When c() is true the adapter reports INITIATED to the activity bound by initialise;
            // the binding is then cleared either way.
            if (c()) {
                a(mActivity, ADAPTER_STATUS.INITIATED);
            }

            reset();
        }
    }
}
