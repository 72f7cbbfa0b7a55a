package com.renvenor.app.outcallpackages;

import static com.renvenor.app.Host.dialog;
import static com.renvenor.app.Host.dialogText;
import static com.renvenor.app.Host.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renvenor.app.Host;
import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.CountryListFragment;
import com.renvenor.app.navigationdrawer.NavigationList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubs.backend.BackendServer;

/** Out-call packages: active packs, renew, auto-renew, buy popular or by country, refusals. */
@RunWith(RobolectricTestRunner.class)
public class OutcallPackageTest {

    private static final long DAY = 24L * 60 * 60 * 1000;
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<OutcallPackageActivity> screen;

    @SuppressWarnings("unchecked")
    private static List<JSONObject> heldPacks(String tnumber) throws Exception {
        return (List<JSONObject>) Host.subscriberField(tnumber, "outPacks");
    }

    /** Registered, with the balance the start fetched; then drawer row 8. */
    private OutcallPackageActivity openPackages(String number, double balance) throws Exception {
        Host.register(app, "44", number);
        Host.setSubscriberField("44" + number, "balance", balance);
        MainActivity main = (MainActivity) Host.start(MainActivity.class);
        assertTrue(Host.waitFor(() -> AppSharedPreferences.getBalance(app) == (float) balance));
        Host.tapDrawerRow(main, NavigationList.POSITION_OUTCALL_PACK);
        Intent intent = shadowOf(main).getNextStartedActivity();
        screen = Robolectric.buildActivity(OutcallPackageActivity.class, intent).setup();
        return screen.get();
    }

    /** Waits for a package list (popular, a country's or the active packs) to fill. */
    private static ExpandableListView list(OutcallPackageActivity a, Class<?> fragment, int listId) {
        assertTrue(Host.waitFor(() -> fragment.isInstance(shown(a))
                && ((ExpandableListView) shown(a).getView().findViewById(listId)).getChildCount() > 0));
        return shown(a).getView().findViewById(listId);
    }

    /** Taps Buy now under the package (the row the list shows when the package is expanded). */
    private static void buy(OutcallPackageActivity a, String packName) {
        ExpandableListView packs = list(a, OutcallPackageFragment.class, R.id.popularPackListView);
        for (int i = 0; i < packs.getExpandableListAdapter().getGroupCount(); i++) {
            if (((OutcallPackageModel) packs.getExpandableListAdapter().getGroup(i)).getPackName().equals(packName)) {
                packs.getExpandableListAdapter().getChildView(i, 0, true, null, packs).findViewById(R.id.buyNow).performClick();
                return;
            }
        }
        throw new AssertionError(packName + " not listed");
    }

    private static void tap(int id) {
        dialog().findViewById(id).performClick();
    }

    private static void waitForDialog(String text) {
        assertTrue(text, Host.waitFor(() -> dialogText(R.id.textMessageContent) != null
                && dialogText(R.id.textMessageContent).startsWith(text)));
    }

    @Test
    public void buyPopularPackThenSwitchAutoRenewAndRenew() throws Exception {
        String tnumber = "447700912801";
        OutcallPackageActivity a = openPackages("7700912801", 10.0);
        // no active packs: the popular packs show, with their prices
        list(a, OutcallPackageFragment.class, R.id.popularPackListView);
        assertTrue(Host.texts(a).containsAll(java.util.Arrays.asList("India 300 Minutes", "$3.99")));

        buy(a, "India 300 Minutes");
        assertTrue(dialogText(R.id.textMessageContent).contains("3.99"));
        tap(R.id.buttonYes);
        waitForDialog("Your package has been purchased.");
        assertEquals(6.01, BackendServer.balance(tnumber), 0.001);
        long expiry = heldPacks(tnumber).get(0).getLong("expirationDate");
        tap(R.id.buttonOk);

        ExpandableListView active = list(a, ActivePackageFragment.class, R.id.activePackListView);
        assertTrue(Host.texts(a).contains("India 300 Minutes"));
        active.expandGroup(0);
        Host.waitFor(() -> true);
        TextView renewal = a.findViewById(R.id.renewalStatus);
        assertEquals("On", renewal.getText().toString());

        a.findViewById(R.id.autoRenew).performClick();
        assertTrue(Host.waitFor(() -> "Off".equals(renewal.getText().toString())));
        assertFalse(heldPacks(tnumber).get(0).getBoolean("autorenewal"));

        View renewNow = a.findViewById(R.id.renewNow);
        assertTrue(renewNow.isShown());
        renewNow.performClick();
        assertEquals("Renew India 300 Minutes for 30 days?", dialogText(R.id.textMessageContent));
        tap(R.id.buttonYes);
        waitForDialog("Your package has been renewed.");
        assertEquals(2.02, BackendServer.balance(tnumber), 0.001);
        assertEquals(expiry + 30 * DAY, heldPacks(tnumber).get(0).getLong("expirationDate"));
        tap(R.id.buttonOk);

        // the renewal refreshed the balance: a pack dearer than it is refused before any request
        assertTrue(Host.waitFor(() -> AppSharedPreferences.getBalance(app) == 2.02f));
        a.findViewById(R.id.addMoreOutcallPack).performClick();
        buy(a, "United States Unlimited");
        assertEquals("Low balance", dialogText(R.id.textTitleContent));
        assertEquals(1, heldPacks(tnumber).size());

        // an unlimited pack for the country of a held pack replaces it, as the app warns
        tap(R.id.buttonNo);
        Host.setSubscriberField(tnumber, "balance", 20.0);
        AppSharedPreferences.saveBalance(app, 20f);
        pickCountry(a, "India");
        buy(a, "India Unlimited");
        assertEquals("You already have a package for India. Buying this one replaces it; this purchase costs $9.99 from"
                + " your balance. Do you want to continue?", dialogText(R.id.textMessageContent));
        tap(R.id.buttonYes);
        waitForDialog("Your package has been purchased.");
        assertEquals(1, heldPacks(tnumber).size());
        assertEquals("India Unlimited", heldPacks(tnumber).get(0).getString("packName"));
    }

    /** The country picker from the package list, then the country's packs. */
    private static void pickCountry(OutcallPackageActivity a, String country) {
        a.findViewById(R.id.country).performClick();
        assertTrue(Host.waitFor(() -> shown(a) instanceof CountryListFragment));
        ListView countries = ((ListFragment) shown(a)).getListView();
        assertTrue(Host.waitFor(() -> countries.getAdapter() != null && countries.getAdapter().getCount() > 0));
        ListAdapter rows = countries.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, countries);
            if (((TextView) row.findViewById(R.id.countryName)).getText().toString().equals(country)) {
                row.findViewById(R.id.rowViewContainer).performClick();
                break;
            }
        }
        list(a, OutcallPackageFragment.class, R.id.popularPackListView);
        assertEquals(country, ((TextView) a.findViewById(R.id.country)).getText().toString());
    }

    @Test
    public void buyByCountryAndRefusalsFromTheServer() throws Exception {
        String tnumber = "447700912802";
        OutcallPackageActivity a = openPackages("7700912802", 10.0);

        // the server's balance fell below the price since the app last read it
        Host.setSubscriberField(tnumber, "balance", 1.0);
        buy(a, "India 300 Minutes");
        tap(R.id.buttonYes);
        assertTrue(Host.waitFor(() -> "Low balance".equals(dialogText(R.id.textTitleContent))));
        assertTrue(heldPacks(tnumber).isEmpty());
        tap(R.id.buttonNo);

        Host.setSubscriberField(tnumber, "balance", 10.0);
        pickCountry(a, "Spain");
        assertTrue(Host.texts(a).contains("Spain 100 Minutes"));
        buy(a, "Spain 100 Minutes");
        tap(R.id.buttonYes);
        waitForDialog("Your package has been purchased.");
        assertEquals(8.01, BackendServer.balance(tnumber), 0.001);
        tap(R.id.buttonOk);

        // the same pack again: the server says it is held already
        list(a, ActivePackageFragment.class, R.id.activePackListView);
        a.findViewById(R.id.addMoreOutcallPack).performClick();
        list(a, OutcallPackageFragment.class, R.id.popularPackListView);
        pickCountry(a, "Spain");
        buy(a, "Spain 100 Minutes");
        tap(R.id.buttonYes);
        waitForDialog("You have already purchased this package.");
        assertEquals(8.01, BackendServer.balance(tnumber), 0.001);
        assertEquals(1, heldPacks(tnumber).size());

        // a renewal whose answer comes after its screen is gone
        tap(R.id.buttonOk);
        a.onBackPressed();
        list(a, ActivePackageFragment.class, R.id.activePackListView).expandGroup(0);
        Host.waitFor(() -> true);
        a.findViewById(R.id.renewNow).performClick();
        tap(R.id.buttonYes);
        Dialog progress = ShadowDialog.getLatestDialog();
        a.finish();
        screen.pause().stop().destroy();
        assertTrue(Host.waitFor(() -> !progress.isShowing()));
        assertEquals(6.02, BackendServer.balance(tnumber), 0.001);
    }
}
