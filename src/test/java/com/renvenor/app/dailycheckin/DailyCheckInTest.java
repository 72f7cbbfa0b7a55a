package com.renvenor.app.dailycheckin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.renvenor.app.Host;
import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.navigationdrawer.NavigationList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

import stubs.backend.BackendServer;

/** Daily check-in, once a day, and redeeming the points. */
@RunWith(RobolectricTestRunner.class)
public class DailyCheckInTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The registered user's phone screen, then drawer row 4. */
    private DailyCheckInActivity open() {
        DailyCheckInActivity checkIn = Robolectric.buildActivity(DailyCheckInActivity.class, fromDrawer()).setup().get();
        assertTrue(Host.waitFor(() -> checkIn.findViewById(R.id.freeCreditLayout).isShown()));
        return checkIn;
    }

    /** What the registered user's phone screen starts for drawer row 4. */
    private static Intent fromDrawer() {
        MainActivity main = (MainActivity) Host.start(MainActivity.class);
        Host.tapDrawerRow(main, NavigationList.POSITION_DAILY_CHECK_IN);
        return shadowOf(main).getNextStartedActivity();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static Dialog waitForDialog(int textId) {
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(textId) != null));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void checkInOnceADayThenRedeemThePoints() throws Exception {
        String tnumber = "447700912901";
        Host.register(app, "44", "7700912901");
        Host.setSubscriberField(tnumber, "rewardPoints", 40);
        DailyCheckInActivity checkIn = open();
        TextView points = checkIn.findViewById(R.id.creditTextView);
        assertEquals("Redeem 40 points", points.getText().toString());
        assertEquals("Minimum 50 points to redeem", ((TextView) checkIn.findViewById(R.id.min_credits_to_redeem)).getText().toString());
        assertFalse(checkIn.findViewById(R.id.redeemButton).isEnabled());

        checkIn.findViewById(R.id.buttonDailyCheckIn).performClick();
        Dialog done = waitForDialog(R.id.statusTitleView);
        assertEquals("Congratulations!", text(done, R.id.statusTitleView));
        assertTrue(text(done, R.id.statusMessageView).contains("10"));
        assertEquals(50, Host.subscriberField(tnumber, "rewardPoints"));
        done.findViewById(R.id.closeDialog).performClick();
        assertTrue(Host.waitFor(() -> "Redeem 50 points".equals(points.getText().toString())));
        assertTrue(checkIn.findViewById(R.id.redeemButton).isEnabled());

        // a second check-in the same day only tells the time left
        checkIn.findViewById(R.id.buttonDailyCheckIn).performClick();
        Dialog wait = waitForDialog(R.id.statusTitleView);
        assertTrue(text(wait, R.id.statusTitleView).startsWith("Next check-in in "));
        assertEquals("You have already checked in today.", text(wait, R.id.statusMessageView));
        assertEquals(50, Host.subscriberField(tnumber, "rewardPoints"));
        wait.findViewById(R.id.closeDialog).performClick();

        checkIn.findViewById(R.id.redeemButton).performClick();
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != wait
                && ShadowDialog.getLatestDialog().findViewById(R.id.statusMessageView) != null));
        String redeemed = text(ShadowDialog.getLatestDialog(), R.id.statusMessageView);
        assertTrue(redeemed, redeemed.contains("50 points") && redeemed.contains("0.50"));
        assertEquals(0.5, BackendServer.balance(tnumber), 0.001);
        assertEquals(0, Host.subscriberField(tnumber, "rewardPoints"));
        assertTrue(Host.waitFor(() -> "Redeem 0 point".equals(points.getText().toString())
                && AppSharedPreferences.getBalance(app) == 0.5f));
        assertFalse(checkIn.findViewById(R.id.redeemButton).isEnabled());
    }

    @Test
    public void checkInRefusedByTheServerShowsAnError() throws Exception {
        String tnumber = "447700912902";
        Host.register(app, "44", "7700912902");
        DailyCheckInActivity checkIn = open();
        // checked in from another device after this screen read the time left
        Method day = Class.forName("stubs.backend.State").getDeclaredMethod("day", long.class);
        day.setAccessible(true);
        Host.setSubscriberField(tnumber, "lastCheckInDay", day.invoke(null, System.currentTimeMillis()));
        Host.setSubscriberField(tnumber, "rewardPoints", 10);

        checkIn.findViewById(R.id.buttonDailyCheckIn).performClick();
        Dialog error = waitForDialog(R.id.textMessageContent);
        assertEquals(app.getString(R.string.server_error), text(error, R.id.textMessageContent));
        assertEquals(10, Host.subscriberField(tnumber, "rewardPoints"));
    }

    @Test
    public void serverUnreachableHidesTheSpinnerAndShowsTheError() {
        Host.register(app, "44", "7700912903");
        Intent intent = fromDrawer();
        BackendServer.stop();
        try {
            DailyCheckInActivity checkIn = Robolectric.buildActivity(DailyCheckInActivity.class, intent).setup().get();
            TextView error = checkIn.findViewById(R.id.errorTextView);
            assertTrue(Host.waitFor(error::isShown));
            assertEquals(app.getString(R.string.connection_error_message), error.getText().toString());
            assertFalse(checkIn.findViewById(R.id.progressBar).isShown());
        } finally {
            BackendServer.start();
        }
    }
}
