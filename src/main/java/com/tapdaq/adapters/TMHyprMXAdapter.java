/*
 * Connects the Tapdaq mediation layer to the HyprMX SDK for rewarded video. initialise creates the
 * shared HyprMXHelper on the UI thread with a user id kept in Storage; loadRewardedVideo then
 * prepares a new HyprMXPresentation whose TMHyprMXListener turns HyprMX callbacks into Tapdaq
 * load, reward and close events and drives the ready flag. showRewardedVideo asks the presentation
 * whether it can show and, if so, starts TMHyprMXActivity, which fetches the presentation and
 * listener back through the package-private getters. A load must therefore precede each show.
 */
package com.tapdaq.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.hyprmx.android.sdk.HyprMXHelper;
import com.hyprmx.android.sdk.HyprMXOfferHolder;
import com.hyprmx.android.sdk.HyprMXPresentation;
import com.hyprmx.android.sdk.activity.HyprMXNoOffersActivity;
import com.hyprmx.android.sdk.activity.HyprMXOfferViewerActivity;
import com.hyprmx.android.sdk.activity.HyprMXRequiredInformationActivity;
import com.hyprmx.android.sdk.api.data.Offer;
import com.hyprmx.android.sdk.api.data.OffersAvailableResponse;
import com.hyprmx.android.sdk.utility.HyprMXLog;
import com.hyprmx.android.sdk.utility.OnOffersAvailableBaseListener;
import com.hyprmx.android.sdk.utility.OnOffersAvailableResponseListener;
import com.hyprmx.android.sdk.videoplayer.HyprMXVideoPlayerActivity;
import com.tapdaq.sdk.adnetworks.TapdaqAd;
import com.tapdaq.sdk.common.TMAdError;
import com.tapdaq.sdk.common.TMAdapter;
import com.tapdaq.sdk.helpers.TLog;
import com.tapdaq.sdk.helpers.TMDevice;
import com.tapdaq.sdk.listeners.TMAdListenerBase;
import com.tapdaq.sdk.listeners.TMRewardAdListenerBase;
import com.tapdaq.sdk.listeners.TapdaqAdEventHandler;
import com.tapdaq.sdk.model.launch.TMReward;
import com.tapdaq.sdk.storage.Storage;

/**
 * Adapter with ID 10. mIsReady is set only by TMHyprMXListener: true on offers available, and
 * false on no offers, error, cancellation or completion.
 */
public class TMHyprMXAdapter extends TMAdapter {

    private boolean mIsReady;

    private HyprMXHelper mHyprMXHelper;

    /**
     * Replaced on every load that finds the adapter initialised; TMHyprMXActivity reads both
     * through the getters below, so they always belong to the most recent such load.
     */
    private HyprMXPresentation mRewardInterstitial;
    private TMHyprMXListener mHyprMXListener;

    private static final String HYPRMX_USER_ID_KEY = "HYPRMX_USER_ID";

    @Override
    public boolean canDisplayRewardedVideo(Context context) {
        return isInitialised(context);
    }

    @Override
    public String getAdapterVersion() {
        return "5.10.0";
    }

    @Override
    public int getID() {
        return 10;
    }

    @Override
    public String getName() {
        return "HyprMX";
    }

    @Override
    public void initialise(final Activity activity) {
        super.initialise(activity);

        // Returns before creating the helper when activity or the inherited a is null, leaving
        // isInitialised false.
        if (activity == null || a == null) {
            return;
        }

        final String appId = c(activity);
        final String distributorId = b(activity);
        final String userId;

        Storage storage = Storage.getInstance(activity);

        // Reuses the id stored under HYPRMX_USER_ID_KEY, so a device keeps one HyprMX user id
        // across launches; only the first run generates a UUID, which the next check then
        // persists.
        if (storage.contains(HYPRMX_USER_ID_KEY)) {
            userId = storage.getString(HYPRMX_USER_ID_KEY);
        } else {
            userId = TMDevice.getUUID();
        }

        if (!storage.contains(HYPRMX_USER_ID_KEY)) {
            storage.putString(HYPRMX_USER_ID_KEY, userId);
        }

        HyprMXLog.enableDebugLogs(TLog.isDebugEnabled());

        // The helper is created on the UI thread, so mHyprMXHelper stays null, and isInitialised
        // false, until this runnable has run; INITIATED is reported only after the helper exists.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                mHyprMXHelper = HyprMXHelper.getInstance(activity, appId, distributorId, userId, false);
                a(activity, ADAPTER_STATUS.INITIATED);
            }
        });
    }

    @Override
    public boolean isInitialised(Context context) {
        // Besides an initialised helper, each of the five activities used by the ad flow must pass
        // the inherited a(context, class) check; one failing check makes the adapter unusable.
        return (mHyprMXHelper != null && mHyprMXHelper.isInitialized()
                && a(context, TMHyprMXActivity.class)
                && a(context, HyprMXOfferViewerActivity.class)
                && a(context, HyprMXRequiredInformationActivity.class)
                && a(context, HyprMXNoOffersActivity.class)
                && a(context, HyprMXVideoPlayerActivity.class));
    }

    @Override
    public boolean isRewardInterstitialReady(Activity activity) {
        return mIsReady;
    }

    @Override
    public void loadRewardedVideo(Activity context, String _placementTag, String sharedId, TMAdListenerBase listener) {

        // Type 3 marks a rewarded video; the same type is used for the advert built in
        // showRewardedVideo.
        TapdaqAd advert = new TapdaqAd(_placementTag, 3,
                sharedId, getName(), isPublisherKeys(), getVersionID(context))
                .withTimeout(context, listener);

        if (isInitialised(context)) {
            // Each load gets its own listener carrying this load's advert and Tapdaq listener.
            mRewardInterstitial = new HyprMXPresentation();
            mHyprMXListener = new TMHyprMXListener(context, advert, listener);
            mRewardInterstitial.prepare(mHyprMXListener);
        } else {
            // Without an initialised helper the failure is reported immediately, with error code
            // 0, and no presentation is created.
            TapdaqAdEventHandler.OnDidFailToLoad(context, advert, new TMAdError(0, "Unable to load HyprMX Rewarded Video"), listener);
        }
    }

    @Override
    public void showRewardedVideo(final Activity activity, final String placementTag, final TMRewardAdListenerBase listener) {

        final TapdaqAd ad = new TapdaqAd(a(a(3, placementTag)),
                3, placementTag, getName(),
                isPublisherKeys(), getVersionID(activity));

        // mRewardInterstitial is set only by loadRewardedVideo, so a load must have run first.
        // When HyprMX answers false nothing happens and the Tapdaq listener gets no callback.
        mRewardInterstitial.canShowAd(new HyprMXOfferHolder.OnCanShowAdListener() {
            @Override
            public void onCanShowAd(boolean b) {
                if (b) {
                    Intent intent = new Intent(activity, TMHyprMXActivity.class);
                    activity.startActivity(intent);
                    // Display is reported as soon as the activity is started, before HyprMX has
                    // shown anything in it.
                    TapdaqAdEventHandler.OnDidDisplay(activity, ad, listener);
                }
            }
        });
    }

    HyprMXPresentation getRewardInterstitial() {
        return mRewardInterstitial;
    }

    TMHyprMXListener getHyprMXListener() {
        return mHyprMXListener;
    }

    /**
     * Carries the advert and Tapdaq listener of one load. onError reports a failed load, or a close
     * once offers were available, and clears mIsReady. onNoContentAvailable and onUserOptedOut
     * only log, and neither of them changes mIsReady.
     */
    class TMHyprMXListener implements HyprMXHelper.HyprMXListener, OnOffersAvailableBaseListener, OnOffersAvailableResponseListener {

        private Activity mActivity;
        private TapdaqAd mAdvert;
        private final TMAdListenerBase mAdListener;
        /**
         * Set once offers became available; onError uses it to tell a failure during load from one
         * after it, reporting a close in the second case.
         */
        private boolean mLoaded;

        TMHyprMXListener(Activity activity, TapdaqAd advert, TMAdListenerBase listener) {
            this.mActivity = activity;
            this.mAdListener = listener;
            this.mAdvert = advert;
        }

        @Override
        public void onError(int i, Exception e) {
            TLog.debug("onError");
            TMHyprMXAdapter.this.mIsReady = false;
            if (mLoaded) {
                TapdaqAdEventHandler.OnDidClose(mActivity, mAdvert, mAdListener);
                // After a close the activity is dropped, so any later callback on this listener
                // passes null to the event handler.
                mActivity = null;
            } else {
                TapdaqAdEventHandler.OnDidFailToLoad(mActivity, mAdvert, new TMAdError(i, "Unable to load HyprMX Rewarded Video"), mAdListener);
            }
        }

        @Override
        public void onNoContentAvailable() {
            TLog.debug("onNoContentAvailable");
        }

        @Override
        public void onNoOffersAvailable(OffersAvailableResponse offersAvailableResponse) {

            TLog.debug("onNoOffersAvailable");

            // The error message carried to Tapdaq is the response's errorReportingEndpoint, with
            // code 0.
            TMAdError tmAdError = new TMAdError(0, offersAvailableResponse.errorReportingEndpoint);
            TLog.error(tmAdError.getErrorMessage());

            TapdaqAdEventHandler.OnDidFailToLoad(mActivity, mAdvert, tmAdError, mAdListener);
            TMHyprMXAdapter.this.mIsReady = false;
        }

        @Override
        public void onOfferCancelled(Offer offer) {

            TLog.debug("onOfferCancelled");

            // A cancelled offer still builds its reward so it can be reported as unverified
            // (false) before the close.
            TMReward reward = a(mAdvert.getPlacementTag(),
                    offer.getRewardText(), offer.getRewardQuantity());

            if (mAdListener instanceof TMRewardAdListenerBase) {
                TapdaqAdEventHandler.OnRewardVerified(mActivity, mAdvert, reward, false, (TMRewardAdListenerBase) mAdListener);
            }
            TapdaqAdEventHandler.OnDidClose(mActivity, mAdvert, mAdListener);

            TMHyprMXAdapter.this.mIsReady = false;
            mActivity = null;
        }

        @Override
        public void onOfferCompleted(Offer offer) {

            TLog.debug("onOfferCompleted");

            // Completion reports, in order, video complete, the verified reward when the listener
            // takes rewards, then close, and only then clears the ready flag.
            TapdaqAdEventHandler.OnVideoComplete(mActivity, mAdvert);

            final TMReward reward = a(mAdvert.getPlacementTag(),
                    offer.getRewardText(), offer.getRewardQuantity());

            if (mAdListener instanceof TMRewardAdListenerBase) {
                TapdaqAdEventHandler.OnRewardVerified(mActivity, mAdvert, reward, true, (TMRewardAdListenerBase) mAdListener);
            }

            TapdaqAdEventHandler.OnDidClose(mActivity, mAdvert, mAdListener);

            TMHyprMXAdapter.this.mIsReady = false;
            mActivity = null;
        }

        @Override
        public void onOffersAvailable(OffersAvailableResponse offersAvailableResponse) {
            TLog.debug("onOffersAvailable");
            TMHyprMXAdapter.this.mIsReady = true;
            mLoaded = true;

            // The inherited helpers are called with the advert's type, placement tag and shared id
            // before the load is reported.
            a(a(mAdvert.getType(), mAdvert.getPlacementTag()),
                    mAdvert.getSharedId());

            TapdaqAdEventHandler.OnDidLoad(mActivity, mAdvert, mAdListener);
        }

        @Override
        public void onUserOptedOut() {
            TLog.debug("onUserOptedOut");
        }
    }
}
