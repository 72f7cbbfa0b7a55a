package com.renvenor.app.earnfreecredit;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ironsource.mediationsdk.IronSource;
import com.renvenor.app.Constant;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.Logger;
import com.tapdaq.sdk.Tapdaq;
import com.tapdaq.sdk.TapdaqConfig;
import com.vungle.publisher.VunglePub;

/**
 * Earn free credit: three tabs (suggested, recommended, more) whose cards launch a rewarded video
 * or an offer wall of the ad network chosen for that card. When the network has no ad ready, the
 * user is told none is available.
 */
public class EarnFreeCreditActivity extends AppCompatActivity {
    private static final String TAG = "EarnFreeCreditActivity";

    /**
     * Tapdaq placement of the rewarded video, preloaded by InitListener and reloaded by AdListener.
     */
    public static final String PLACEMENT_TAG = "default";

    // Ad networks a card can launch.
    public static final int ADMOB = 1;
    public static final int IRON_SOURCE = 2;
    public static final int VUNGLE = 3;
    public static final int AD_COLONY = 4;
    public static final int APPNEXT = 5;
    public static final int TAPJOY = 6;

    // The network each card launches.
    public int SUGGESTED_REWARDED_VIDEO = ADMOB;
    public int SUGGESTED_OFFER_WALL = IRON_SOURCE;
    public int RECOMMENDED_REWARDED_VIDEO = IRON_SOURCE;
    public int RECOMMENDED_OFFER_WALL = IRON_SOURCE;
    public int MORE_REWARDED_VIDEO = VUNGLE;

    private final VunglePub vunglePub = VunglePub.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earn_free_credit);

        Toolbar toolbar = (Toolbar) findViewById(R.id.mToolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setElevation(0f);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new EarnFreeCreditPagerAdapter(getSupportFragmentManager()));
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // Tapdaq preloads the rewarded video once initialised (InitListener).
        Tapdaq.getInstance().initialize(this, getString(R.string.TAPDAQ_APP_ID),
                getString(R.string.TAPDAQ_CLIENT_KEY), new TapdaqConfig(), new InitListener(this));

        IronSource.setLogListener(new AppLogListener());
        IronSource.setRewardedVideoListener(new AppRewardedVideoListener());
        IronSource.init(this, Constant.IRON_SOURCE_KEY);

        vunglePub.init(this, getString(R.string.VUNGLE_APP_ID));
    }

    @Override
    protected void onResume() {
        super.onResume();
        IronSource.onResume(this);
        vunglePub.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        IronSource.onPause(this);
        vunglePub.onPause();
    }

    /**
     * AdMob's rewarded video, served through Tapdaq's mediation.
     */
    public void launchAdMobRewardedVideoAd() {
        Logger.logDebug(5, TAG, "launchAdMobRewardedVideoAd");
        if (Tapdaq.getInstance().isRewardedVideoReady(this, PLACEMENT_TAG)) {
            Tapdaq.getInstance().showRewardedVideo(this, PLACEMENT_TAG, new AdListener(this, PLACEMENT_TAG));
        } else {
            showNoAdAvailable();
        }
    }

    public void launchIronSourceRewardedVideoAd() {
        Logger.logDebug(5, TAG, "launchIronSourceRewardedVideoAd");
        if (IronSource.isRewardedVideoAvailable()) {
            IronSource.showRewardedVideo();
        } else {
            showNoAdAvailable();
        }
    }

    public void launchIronSourceOfferWall() {
        Logger.logDebug(5, TAG, "launchIronSourceOfferWall");
        if (IronSource.isOfferwallAvailable()) {
            IronSource.showOfferwall();
        } else {
            showNoAdAvailable();
        }
    }

    public void launchVungleRewardedVideo() {
        Logger.logDebug(5, TAG, "launchVungleRewardedVideo");
        if (vunglePub.isAdPlayable()) {
            vunglePub.playAd();
        } else {
            showNoAdAvailable();
        }
    }

    /**
     * The build holds no AdColony SDK, so it never has an ad.
     */
    public void launchAdColonyRewardedVideo() {
        Logger.logDebug(5, TAG, "launchAdColonyRewardedVideo");
        showNoAdAvailable();
    }

    /**
     * The build holds no AppNext SDK, so it never has an ad.
     */
    public void launchAppNextRewardedVideo() {
        Logger.logDebug(5, TAG, "launchAppNextRewardedVideo");
        showNoAdAvailable();
    }

    /**
     * The build holds no Tapjoy SDK, so it never has an offer wall.
     */
    public void launchTapjoyOfferWallAd() {
        Logger.logDebug(5, TAG, "launchTapjoyOfferWallAd");
        showNoAdAvailable();
    }

    private void showNoAdAvailable() {
        AppUtils.myDialog(this, getString(R.string.title_no_ad_available), getString(R.string.msg_no_ad_available));
    }

    private class EarnFreeCreditPagerAdapter extends FragmentPagerAdapter {

        EarnFreeCreditPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new SuggestedAdFragment();
                case 1:
                    return new RecommendedAdFragment();
                default:
                    return new MoreAdFragment();
            }
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.tab_suggested);
                case 1:
                    return getString(R.string.tab_recommended);
                default:
                    return getString(R.string.tab_more);
            }
        }
    }
}
