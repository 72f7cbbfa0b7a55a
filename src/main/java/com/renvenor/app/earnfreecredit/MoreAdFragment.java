/*
 * Shows a single video card. When it is tapped with internet available, it asks the hosting
 * EarnFreeCreditActivity to launch the rewarded video network that its MORE_REWARDED_VIDEO setting
 * names; without a connection it shows an error dialog instead. The fragment holds no ad state of
 * its own, because the choice of network and the launch logic live in the activity.
 */
package com.renvenor.app.earnfreecredit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.renvenor.app.R;
import com.renvenor.app.Utility.AppUtils;

public class MoreAdFragment extends Fragment implements View.OnClickListener{

    private static final String TAG = "MoreAdFragment";
    EarnFreeCreditActivity activity;
    private CardView videoLayout ;
    private ProgressBar progressBar;

    public MoreAdFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The cast means this fragment can only be hosted by EarnFreeCreditActivity; any other
        // host throws ClassCastException here.
        activity = (EarnFreeCreditActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_more_ad, container, false);
        videoLayout = (CardView) rootView.findViewById(R.id.videoLayout);
        videoLayout.setOnClickListener(this);
        progressBar = (ProgressBar)rootView.findViewById(R.id.progressBar);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.videoLayout:
              // Connectivity is checked before any launch, so no ad request is made offline.
              if(AppUtils.isInternetAvailable(getActivity()))
              {
                  // Each network is tested with its own if rather than else-if, so the launch
                  // depends on MORE_REWARDED_VIDEO matching one of the five constants; if it
                  // matches none, the tap does nothing.
                  if (activity.MORE_REWARDED_VIDEO == activity.ADMOB)
                      activity.launchAdMobRewardedVideoAd();
                  if (activity.MORE_REWARDED_VIDEO == activity.IRON_SOURCE)
                      activity.launchIronSourceRewardedVideoAd();
                  if (activity.MORE_REWARDED_VIDEO == activity.VUNGLE)
                  activity.launchVungleRewardedVideo();
                  if (activity.MORE_REWARDED_VIDEO == activity.AD_COLONY)
                      activity.launchAdColonyRewardedVideo();
                  if (activity.MORE_REWARDED_VIDEO == activity.APPNEXT)
                     activity.launchAppNextRewardedVideo();
                  break;

              }
              else
              {
                  AppUtils.myDialog(getActivity(),getString(R.string.title_server_error),getString(R.string.internet_not_available));
              }

        }
    }
}
