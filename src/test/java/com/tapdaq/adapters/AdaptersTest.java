package com.tapdaq.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.renvenor.app.Host;
import com.renvenor.app.MainActivity;
import com.renvenor.app.earnfreecredit.EarnFreeCreditActivity;
import com.renvenor.app.navigationdrawer.NavigationList;
import com.startapp.android.publish.adsCommon.b_2;
import com.startapp.android.publish.common.model.AdPreferences;
import com.startapp.android.publish.common.model.GetAdRequest;
import com.startapp.android.publish.common.model.SodaPreferences;
import com.tapdaq.sdk.Tapdaq;
import com.tapdaq.sdk.adnetworks.TMService;
import com.tapdaq.sdk.common.TMAdError;
import com.tapdaq.sdk.common.TMAdapter;
import com.tapdaq.sdk.listeners.TMAdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The mediation adapters under Tapdaq's stand-in, answering no fill, and the StartApp offer walls' ad requests. */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    @Test
    public void earnFreeCreditRegistersTheAdaptersAndTheirNetworksAnswerNoFill() {
        Host.register(RuntimeEnvironment.getApplication(), "44", "7700913045");
        MainActivity main = (MainActivity) Host.start(MainActivity.class);
        main.onNavigationDrawerItemSelected(NavigationList.POSITION_EARN_FREE_CREDIT);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(EarnFreeCreditActivity.class.getName(), next.getComponent().getClassName());
        Activity earn = Robolectric.buildActivity(EarnFreeCreditActivity.class, next).setup().get();
        Host.waitFor(() -> true);

        List<String> names = new ArrayList<>();
        for (TMAdapter adapter : TMService.getInstance().getAdapters()) {
            names.add(adapter.getName());
            assertTrue(adapter.getName(), adapter.isInitialised(earn));
            assertFalse(adapter.getName(), adapter.isRewardInterstitialReady(earn));
        }
        assertEquals("[HyprMX, Receptiv]", names.toString());

        // The load InitListener makes: both networks answer no fill, HyprMX first, then Mediabrix.
        final TMAdError[] failure = new TMAdError[1];
        Tapdaq.getInstance().loadRewardedVideo(earn, EarnFreeCreditActivity.PLACEMENT_TAG, new TMAdListener() {
            @Override
            public void didFailToLoad(TMAdError error) {
                failure[0] = error;
            }
        });
        assertTrue(Host.waitFor(() -> failure[0] != null));
        assertEquals("key-e", failure[0].getErrorMessage()); // Mediabrix: no ad for the rewarded zone
    }

    @Test
    public void startAppOfferWallsAskForTheNumberOfAdsTheSettingsHold() {
        Context app = RuntimeEnvironment.getApplication();
        GetAdRequest html = new com.startapp.android.publish.ads.c.a.a(app, new com.startapp.android.publish.ads.c.a.b(app),
                new AdPreferences(), new SodaPreferences(), null) {
            GetAdRequest request() {
                return b();
            }
        }.request();
        GetAdRequest list = new com.startapp.android.publish.ads.c.b.a(app, new com.startapp.android.publish.ads.c.b.b(app),
                new AdPreferences(), new SodaPreferences(), null) {
            GetAdRequest request() {
                return b();
            }
        }.request();
        assertEquals(b_2.a().g(), html.getAdsNumber());
        assertEquals(b_2.a().g(), list.getAdsNumber());
    }
}
