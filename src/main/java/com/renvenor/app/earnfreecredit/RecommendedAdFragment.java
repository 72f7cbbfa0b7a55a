/*
 * Shows a video card and an offer card and routes each tap to the hosting EarnFreeCreditActivity.
 * The video card launches whichever of five rewarded video networks RECOMMENDED_REWARDED_VIDEO
 * selects. The offer card opens the IronSource or Tapjoy offer wall that RECOMMENDED_OFFER_WALL
 * selects. Both paths first check the internet connection and show an error dialog when it is
 * missing.
 */
package com.renvenor.app.earnfreecredit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvenor.app.R;
import com.renvenor.app.Utility.AppUtils;

public class RecommendedAdFragment extends Fragment implements View.OnClickListener {

    private final String TAG = "RecommendedAdFragment";
    EarnFreeCreditActivity activity;
    private CardView videoCardView , offerCardView;

    public RecommendedAdFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The host must be EarnFreeCreditActivity, since the cast throws for any other activity;
        // the reference is read again on every click.
        activity = (EarnFreeCreditActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_recommended_ad, container, false);
        // Both cards share this fragment as click listener, and onClick tells them apart by view
        // id.
        offerCardView = (CardView) rootView.findViewById(R.id.offerLayout);
        offerCardView.setOnClickListener(this);
        videoCardView = (CardView) rootView.findViewById(R.id.videoLayout);
        videoCardView.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.videoLayout:
            {
                if(AppUtils.isInternetAvailable(getActivity()))
                {
                    // A value matching none of the five constants launches nothing, even though
                    // the internet check has already passed.
                    if (activity.RECOMMENDED_REWARDED_VIDEO == activity.ADMOB)
                        activity.launchAdMobRewardedVideoAd();
                    if (activity.RECOMMENDED_REWARDED_VIDEO == activity.IRON_SOURCE)
                        activity.launchIronSourceRewardedVideoAd();
                    if (activity.RECOMMENDED_REWARDED_VIDEO == activity.VUNGLE)
                        activity.launchVungleRewardedVideo();
                    if (activity.RECOMMENDED_REWARDED_VIDEO == activity.AD_COLONY)
                        activity.launchAdColonyRewardedVideo();
                    if (activity.RECOMMENDED_REWARDED_VIDEO == activity.APPNEXT)
                        activity.launchAppNextRewardedVideo();
                    break;
                }
                else
                {
                    AppUtils.myDialog(getActivity(),getString(R.string.title_server_error),getString(R.string.internet_not_available));
                }
                // This break ends the offline branch, so control does not fall through into the
                // offer case below.
                break;
            }

            case R.id.offerLayout:
            {
                if(AppUtils.isInternetAvailable(getActivity()))
                {
                    // Only two offer wall networks are handled here; any other
                    // RECOMMENDED_OFFER_WALL value makes the tap do nothing.
                    if (activity.RECOMMENDED_OFFER_WALL == activity.IRON_SOURCE)
                        activity.launchIronSourceOfferWall();
                    if (activity.RECOMMENDED_OFFER_WALL == activity.TAPJOY)
                        activity.launchTapjoyOfferWallAd();

                    break;
                }
                else
                {
                    AppUtils.myDialog(getActivity(),getString(R.string.title_server_error),getString(R.string.internet_not_available));
                }
            }
        }
    }
}
