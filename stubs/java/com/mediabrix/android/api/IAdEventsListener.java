// Stand-in for Mediabrix's IAdEventsListener (com.mediabrix.android.api): the events of the
// Mediabrix (Receptiv) SDK.
package com.mediabrix.android.api;

public interface IAdEventsListener {

    void onStarted(String adId);

    void onAdReady(String adId);

    void onAdUnavailable(String adId);

    void onAdShown(String adId);

    void onAdClicked(String adId);

    void onAdRewardConfirmation(String adId);

    void onAdClosed(String adId);
}
