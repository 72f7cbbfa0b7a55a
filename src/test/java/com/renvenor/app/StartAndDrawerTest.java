package com.renvenor.app;

import static com.renvenor.app.Host.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvenor.app.buycredits.BuyCreditsActivity;
import com.renvenor.app.checkrates.CheckRatesActivity;
import com.renvenor.app.dailycheckin.DailyCheckInActivity;
import com.renvenor.app.dialer.PhoneFragment;
import com.renvenor.app.earnfreecredit.EarnFreeCreditActivity;
import com.renvenor.app.faq.FaqFragment;
import com.renvenor.app.myprofile.MyProfile;
import com.renvenor.app.navigationdrawer.NavigationList;
import com.renvenor.app.outcallpackages.OutcallPackageActivity;
import com.renvenor.app.referandearn.ReferAndEarnActivity;
import com.renvenor.app.service.RegisterService;
import com.renvenor.app.settings.AppSettings;
import com.renvenor.app.subscription.SubscriptionActivity;
import com.renvenor.app.subscription.SubscriptionFragment;
import com.renvenor.app.support.SupportActivity;
import com.renvenor.app.survey.TakeSurvey;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendServer;
import stubs.provisioning.ProvisioningServer;

/** Start and drawer, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartAndDrawerTest {

    private static final String NUMBER = "7700909001";

    @ClassRule
    public static final TestRule REAL_SPINNER = Host.realSpinner();

    private MainActivity startRegistered() {
        Application app = RuntimeEnvironment.getApplication();
        Host.register(app, "44", NUMBER);
        Activity activity = Host.start(MainActivity.class);
        assertTrue(activity instanceof MainActivity);
        return (MainActivity) activity;
    }

    /** The activities started since the last call, by class name. */
    private static List<String> started(Activity activity) {
        List<String> names = new ArrayList<>();
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            names.add(next.getComponent() == null ? next.getAction() : next.getComponent().getClassName());
        }
        return names;
    }

    private static ListView drawerList(MainActivity activity) {
        return (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void freshInstallShowsRegistration() {
        BackendServer.start();
        Activity activity = Host.start(MainActivity.class);
        assertTrue(activity instanceof SubscriptionActivity);
        assertNotNull(((SubscriptionActivity) activity).getSupportFragmentManager().findFragmentByTag(SubscriptionFragment.FRAGMENT_TAG));
        assertTrue(Host.texts(activity).contains("Continue"));
    }

    @Test
    public void registeredUserGetsPhoneScreenDrawerBalanceAndRegistrationIcon() {
        MainActivity activity = startRegistered();
        assertTrue(shown(activity) instanceof PhoneFragment);
        assertTrue(Host.texts(activity).contains("Dial pad"));
        // the drawer's profile row carries the signed-in number
        View profileRow = row(drawerList(activity), 0);
        assertEquals("+44" + NUMBER, ((TextView) profileRow.findViewById(R.id.subscriber_number)).getText().toString());
        // balance item in the action bar, as the backend holds it
        DecimalFormat format = new DecimalFormat();
        format.setMinimumFractionDigits(2);
        format.setMaximumFractionDigits(2);
        String balance = "$" + format.format(BackendServer.balance("44" + NUMBER));
        assertTrue(Host.waitFor(() -> Host.texts(activity).contains(balance)));
        // the host runs the RegisterService the screen started: provisioning, then SIP registration;
        // the registration icon turns online when the stack reports it
        ImageView icon = activity.registrationStatusIcon;
        assertEquals(R.drawable.offline, shadowOf(icon.getDrawable()).getCreatedFromResId());
        ProvisioningServer.start();
        Intent service = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(RegisterService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(RegisterService.class, service).create().startCommand(0, 1);
        assertTrue(Host.waitFor(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.online_icon));
    }

    @Test
    public void drawerRowsOpenTheirScreens() {
        MainActivity activity = startRegistered();
        ListView list = drawerList(activity);
        Object[][] activities = {
                {NavigationList.POSITION_EARN_FREE_CREDIT, EarnFreeCreditActivity.class},
                {NavigationList.POSITION_TAKE_A_SURVEY, TakeSurvey.class},
                {NavigationList.POSITION_DAILY_CHECK_IN, DailyCheckInActivity.class},
                {NavigationList.POSITION_REFER_AND_EARN, ReferAndEarnActivity.class},
                {NavigationList.POSITION_BUY_CREDITS, BuyCreditsActivity.class},
                {NavigationList.POSITION_OUTCALL_PACK, OutcallPackageActivity.class},
        };
        for (Object[] a : activities) {
            int position = (Integer) a[0];
            list.performItemClick(row(list, position), position, position);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertNotNull("row " + position, started);
            assertEquals("row " + position, ((Class<?>) a[1]).getName(), started.getComponent().getClassName());
            assertTrue("row " + position + " keeps the phone screen", shown(activity) instanceof PhoneFragment);
        }
        // check rates is a button inside its row
        row(list, NavigationList.POSITION_CHECK_RATES).findViewById(R.id.buttonCheckRates).performClick();
        assertEquals(CheckRatesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Object[][] fragments = {
                {NavigationList.POSITION_PROFILE, MyProfile.class},
                {NavigationList.POSITION_SETTINGS, AppSettings.class},
                {NavigationList.POSITION_FAQ, FaqFragment.class},
        };
        for (Object[] f : fragments) {
            int position = (Integer) f[0];
            list.performItemClick(row(list, position), position, position);
            assertEquals("row " + position, f[1], shown(activity).getClass());
            activity.onBackPressed();
            assertTrue(shown(activity) instanceof PhoneFragment);
            assertEquals("row " + position, DrawerLayout.LOCK_MODE_UNLOCKED,
                    ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).getDrawerLockMode(Gravity.START));
        }
        // make call, on the contacts tab after those screens, shows the dial pad
        ViewPager pager = activity.findViewById(R.id.phonePager);
        pager.setCurrentItem(0);
        list.performItemClick(row(list, NavigationList.POSITION_PHONE), NavigationList.POSITION_PHONE, NavigationList.POSITION_PHONE);
        assertEquals(2, pager.getCurrentItem());
        // rows the code hides stay hidden
        for (int hidden : new int[]{NavigationList.POSITION_RATE_US_ON_GOOGLE_PLAY, NavigationList.POSITION_LIKE_US_ON_FACEBOOK, NavigationList.POSITION_ROAMING_PACKAGE, NavigationList.POSITION_TOUR, NavigationList.POSITION_MTU, NavigationList.POSITION_SCHEDULE_ROAMING}) {
            assertEquals("row " + hidden, View.GONE, row(list, hidden).getVisibility());
        }
    }

    @Test
    public void appInfoRowShowsVersionAndOpensTerms() {
        MainActivity activity = startRegistered();
        ListView list = drawerList(activity);
        View appInfo = row(list, NavigationList.POSITION_APP_INFO);
        assertEquals(activity.getString(R.string.title_section14) + " 1.0",
                ((TextView) appInfo.findViewById(R.id.versionName)).getText().toString());
        appInfo.findViewById(R.id.termsOfUse).performClick();
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals("https", terms.getData().getScheme());
        // tapping the row itself, after Settings and Back, leaves the phone screen in place
        list.performItemClick(row(list, NavigationList.POSITION_SETTINGS), NavigationList.POSITION_SETTINGS, NavigationList.POSITION_SETTINGS);
        Host.waitFor(() -> shown(activity) instanceof AppSettings);
        activity.onBackPressed();
        list.performItemClick(appInfo, NavigationList.POSITION_APP_INFO, NavigationList.POSITION_APP_INFO);
        assertTrue(shown(activity) instanceof PhoneFragment);
    }

    @Test
    public void deepLinkOpensTheDrawer() {
        Host.register(RuntimeEnvironment.getApplication(), "44", NUMBER);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("renvenor://renvenor.com/menu/rates"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        assertTrue(Host.waitFor(() -> drawer.isDrawerOpen(Gravity.START)));

        Intent other = new Intent(Intent.ACTION_VIEW, Uri.parse("renvenor://renvenor.com/other"));
        MainActivity second = Robolectric.buildActivity(MainActivity.class, other).setup().get();
        Host.waitFor(() -> true);
        assertFalse(((DrawerLayout) second.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
    }

    @Test
    public void screenOpenedFromANotificationIsNotOpenedAgainWhenRecreated() {
        Application app = RuntimeEnvironment.getApplication();
        Host.register(app, "44", NUMBER);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra(MainActivity.MAIN_ACTIVITY_FRAGMENT_TO_DISPLAY, MainActivity.FRAGMENT_TO_DISPLAY_SUPPORT)).setup();
        Host.waitFor(() -> true);
        assertTrue(started(main.get()).contains(SupportActivity.class.getName()));

        main.recreate();
        Host.waitFor(() -> true);
        assertFalse(started(main.get()).contains(SupportActivity.class.getName()));
        // the contact observer of the first instance is gone with it
        assertEquals(1, shadowOf(app.getContentResolver()).getContentObservers(ContactsContract.Contacts.CONTENT_URI).size());
    }

}
