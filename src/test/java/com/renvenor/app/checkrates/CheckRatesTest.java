package com.renvenor.app.checkrates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.renvenor.app.Host;
import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.buycredits.BuyCreditsActivity;
import com.renvenor.app.database.tables.TableCheckRates;
import com.renvenor.app.database.tables.TableRoamingRates;
import com.renvenor.app.navigationdrawer.NavigationList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Check rates: outgoing rates between countries, roaming rates, number-prefix lookup. */
@RunWith(RobolectricTestRunner.class)
public class CheckRatesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static int rows(Application app, Uri uri, String where, String... args) {
        Cursor c = app.getContentResolver().query(uri, null, where, args.length == 0 ? null : args, null);
        int n = c == null ? 0 : c.getCount();
        if (c != null) {
            c.close();
        }
        return n;
    }

    /** A registered user in the United States (the country the registration screen saved) on the phone screen. */
    private MainActivity startRegistered(String number) {
        Host.register(app, "1", number);
        AppSharedPreferences.saveCountryISO(app, "USA");
        return (MainActivity) Host.start(MainActivity.class);
    }

    /** The check rates button in drawer row 6. */
    private static CheckRatesActivity openCheckRates(MainActivity main) {
        ListView drawer = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        drawer.getAdapter().getView(NavigationList.POSITION_CHECK_RATES, null, drawer).findViewById(R.id.buttonCheckRates).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        CheckRatesActivity rates = Robolectric.buildActivity(CheckRatesActivity.class, intent).setup().get();
        Host.waitFor(() -> true);
        return rates;
    }

    /** Picks a country in the country list the rates screen opened, and hands the result back. */
    private static void pick(CheckRatesActivity rates, String country) {
        Intent request = shadowOf(rates).getNextStartedActivity();
        assertEquals(OutgoingCountryListActivity.class.getName(), request.getComponent().getClassName());
        OutgoingCountryListActivity list = Robolectric.buildActivity(OutgoingCountryListActivity.class, request).setup().get();
        ListView rows = list.findViewById(R.id.country_list);
        assertTrue(Host.waitFor(() -> rows.getChildCount() > 0));
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i).findViewById(R.id.countryName)).getText().toString().equals(country)) {
                rows.getChildAt(i).findViewById(R.id.rowViewContainer).performClick();
            }
        }
        assertTrue(country, list.isFinishing());
        shadowOf(rates).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        Host.waitFor(() -> true);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void outgoingRatesFromAndToCountriesFromTheDrawer() {
        MainActivity main = startRegistered("5550126001");
        // the start's service-version check stores the server's outgoing rates
        assertTrue(Host.waitFor(() -> rows(app, TableCheckRates.CONTENT_URI, "destinationName=?", "India") == 2));
        CheckRatesActivity rates = openCheckRates(main);
        assertEquals(CheckRatesActivity.TAB_OUTGOING, ((TabHost) rates.findViewById(android.R.id.tabhost)).getCurrentTabTag());

        // the screen asks for the destination at once; Bangladesh has no landline rate
        pick(rates, "Bangladesh");
        assertEquals("United States", text(rates, R.id.calling_from));
        assertEquals("Bangladesh", text(rates, R.id.calling_to));
        assertEquals("NA", text(rates, R.id.textLandlineAjuraout));
        assertEquals("NA", text(rates, R.id.textLandlineCallback));

        rates.findViewById(R.id.to_country_layout).performClick();
        pick(rates, "India");
        assertEquals("$ 0.012/min", text(rates, R.id.textLandlineAjuraout));
        assertEquals("$ 0.022/min", text(rates, R.id.textLandlineCallback));
        assertEquals("$ 0.012/min", text(rates, R.id.textMobileAjuraout));
        assertEquals("$ 0.022/min", text(rates, R.id.textMobileCallback));
        assertEquals("$ 0.012/min", text(rates, R.id.textMobileCallout));

        // calling from India: the callback adds India's mobile leg; no global numbers there, so no call-out
        rates.findViewById(R.id.from_country_layout).performClick();
        pick(rates, "India");
        assertEquals("India", text(rates, R.id.calling_from));
        assertEquals("$ 0.024/min", text(rates, R.id.textLandlineCallback));
        assertEquals("NA", text(rates, R.id.textMobileCallout));
        assertEquals("NA", text(rates, R.id.textLandlineAjuraout));
        // a destination picked after the origin keeps the origin's figures
        rates.findViewById(R.id.to_country_layout).performClick();
        pick(rates, "India");
        assertEquals("$ 0.024/min", text(rates, R.id.textLandlineCallback));
        // a destination without a landline row shows NA for it, not the previous destination's rate
        app.getContentResolver().delete(TableCheckRates.CONTENT_URI, "destinationName=? AND callType=?",
                new String[]{"United Kingdom", "Landline"});
        rates.findViewById(R.id.to_country_layout).performClick();
        pick(rates, "United Kingdom");
        assertEquals("NA", text(rates, R.id.textLandlineCallback));
        assertEquals("$ 0.04/min", text(rates, R.id.textMobileAjuraout));

        rates.findViewById(R.id.buyCredit).performClick();
        assertEquals(BuyCreditsActivity.class.getName(), shadowOf(rates).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void roamingRatesFromTheServerWithSearch() {
        MainActivity main = startRegistered("5550126002");
        // refreshed in the background after the start (Spain is only in the server's list)
        assertTrue(Host.waitFor(() -> rows(app, TableRoamingRates.CONTENT_URI, "countryName=?", "Spain") == 1));
        CheckRatesActivity rates = openCheckRates(main);
        // the roaming tab, as a tap on its indicator selects it (the host's TabHost keeps no tab views)
        TabHost tabs = rates.findViewById(android.R.id.tabhost);
        tabs.setCurrentTabByTag(CheckRatesActivity.TAB_ROAMING);

        EditText search = rates.findViewById(R.id.search_country);
        search.setText("Spa");
        ExpandableListView list = rates.findViewById(R.id.roaming_rates_list_view);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        list.expandGroup(0);
        Host.waitFor(() -> true);
        assertTrue(Host.texts(rates).containsAll(java.util.Arrays.asList("Spain", "$ 0.3/min", "$ 0.05/min", "81.67%")));

        search.setText("Zz");
        assertFalse(list.isShown());
        assertTrue(rates.findViewById(R.id.error_view).isShown());
    }

    @Test
    public void numberPrefixLookup() {
        CheckRatesActivity rates = openCheckRates(startRegistered("5550126003"));
        Host.withText(rates.getWindow().getDecorView(), "Rate by number").performClick();
        Intent started = Host.next(rates, NumberPrefixRatesActivity.class);
        NumberPrefixRatesActivity prefix = Robolectric.buildActivity(NumberPrefixRatesActivity.class, started).setup().get();
        EditText number = prefix.findViewById(R.id.numberEditText);

        number.setText("9198");
        assertTrue(Host.waitFor(() -> text(prefix, R.id.rateTextView).length() > 0));
        assertTrue(prefix.findViewById(R.id.tp_rate_layout).isShown());
        assertEquals("India", text(prefix, R.id.countryNameTextView));
        assertEquals("$ 0.012/min", text(prefix, R.id.rateTextView));

        // Bangladesh landlines have no rate: the server answers an error and no rate shows
        number.setText("8802");
        assertTrue(Host.waitFor(() -> prefix.findViewById(R.id.progressLoading).getVisibility() != android.view.View.VISIBLE));
        assertEquals("Bangladesh", text(prefix, R.id.countryNameTextView));
        assertFalse(prefix.findViewById(R.id.tp_rate_layout).isShown());
    }
}
