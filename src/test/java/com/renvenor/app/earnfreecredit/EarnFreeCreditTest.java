package com.renvenor.app.earnfreecredit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.renvenor.app.Host;
import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.navigationdrawer.NavigationList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Earn free credit: every card of the three tabs, each ad network's stand-in answering no fill. */
@RunWith(RobolectricTestRunner.class)
public class EarnFreeCreditTest {

    private static Fragment page(EarnFreeCreditActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** Taps a card and expects the no-offer dialog, then closes it. */
    private static Dialog tapExpectingNoOffer(Fragment page, int card, Dialog previous) {
        page.getView().findViewById(card).performClick();
        Host.waitFor(() -> true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotSame(previous, dialog);
        assertTrue(dialog.isShowing());
        assertEquals("No offer available", ((TextView) dialog.findViewById(R.id.textTitleContent)).getText().toString());
        dialog.findViewById(R.id.buttonOk).performClick();
        return dialog;
    }

    @Test
    public void everyCardTellsNoOfferAvailable() {
        Application app = RuntimeEnvironment.getApplication();
        Host.register(app, "44", "7700913001");
        MainActivity main = (MainActivity) Host.start(MainActivity.class);
        ListView drawer = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        int row = NavigationList.POSITION_EARN_FREE_CREDIT;
        drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, row);
        Intent intent = shadowOf(main).getNextStartedActivity();
        EarnFreeCreditActivity earn = Robolectric.buildActivity(EarnFreeCreditActivity.class, intent).setup().get();
        // the networks start loading; the stand-ins answer no fill
        Host.waitFor(() -> true);

        TabLayout tabs = earn.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Suggested", tabs.getTabAt(0).getText().toString());
        assertEquals("Recommended", tabs.getTabAt(1).getText().toString());
        assertEquals("More", tabs.getTabAt(2).getText().toString());

        // AdMob through Tapdaq, then ironSource's offer wall
        Dialog last = tapExpectingNoOffer(page(earn, SuggestedAdFragment.class), R.id.videoLayout, null);
        last = tapExpectingNoOffer(page(earn, SuggestedAdFragment.class), R.id.offerLayout, last);
        // ironSource's rewarded video and offer wall
        tabs.getTabAt(1).select();
        Host.waitFor(() -> true);
        last = tapExpectingNoOffer(page(earn, RecommendedAdFragment.class), R.id.videoLayout, last);
        last = tapExpectingNoOffer(page(earn, RecommendedAdFragment.class), R.id.offerLayout, last);
        // Vungle
        tabs.getTabAt(2).select();
        Host.waitFor(() -> true);
        tapExpectingNoOffer(page(earn, MoreAdFragment.class), R.id.videoLayout, last);
    }
}
