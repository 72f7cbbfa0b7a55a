package com.renvenor.app.ajuranumber;

import static com.renvenor.app.Host.click;
import static com.renvenor.app.Host.dialog;
import static com.renvenor.app.Host.dialogText;
import static com.renvenor.app.Host.pickCountry;
import static com.renvenor.app.Host.post;
import static com.renvenor.app.Host.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renvenor.app.Host;
import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.database.tables.TableAjuraNumber;
import com.renvenor.app.navigationdrawer.NavigationList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubs.backend.BackendServer;

/** Buy a global number and manage global numbers, from the drawer's global numbers row. */
@RunWith(RobolectricTestRunner.class)
public class GlobalNumberTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private static void openGlobalNumbers(MainActivity main) {
        Host.tapDrawerRow(main, NavigationList.POSITION_GLOBAL_NUMBERS);
    }

    /** The global numbers the server holds for the signed-in user (from its account reply). */
    private JSONArray serverNumbers() throws Exception {
        return new JSONObject(post("register", new JSONObject().put("tnumber", AppSharedPreferences.getUserId(app))
                .put("authKey", AppSharedPreferences.getAuthenticationTocken(app)))).getJSONArray("azuranumberbo");
    }

    private Cursor storedNumbers() {
        Cursor c = app.getContentResolver().query(TableAjuraNumber.CONTENT_URI, null, null, null, null);
        c.moveToFirst();
        return c;
    }

    @Test
    public void buyNumberWithBalanceCheckThenForwardToApp() throws Exception {
        Host.register(app, "44", "7700924001");
        Host.fund("15551230001", "447700924001", 5);
        MainActivity main = (MainActivity) Host.start(MainActivity.class);
        openGlobalNumbers(main);
        // no number yet: straight to the country step
        assertTrue(Host.waitFor(() -> shown(main) instanceof SetCountryforAjura));
        click(main, R.id.buyAjuraNumber);
        assertEquals("Please select a country.", dialogText());
        dialog().findViewById(R.id.buttonOk).performClick();
        click(main, R.id.ajuraCountryName);
        pickCountry(main, "United States");
        // the packages, with the saving against twelve or three monthly charges
        assertTrue(Host.waitFor(() -> shown(main) instanceof AjuraGlobalPackageList));
        List<String> texts = Host.texts(main);
        assertTrue(texts.toString(), texts.containsAll(List.of("United States", "Monthly subscription", "$2.99",
                "3 months subscription", "Save 10%", "$7.99", "1 year subscription", "Save 16%", "$29.99")));
        ListView packs = (ListView) main.findViewById(R.id.globalPackListView);
        // a year (shown first) costs more than the balance (5.00): refused before any request
        packs.performItemClick(null, 0, 0);
        assertEquals("Buy a global number for United States for 1 year. It costs $29.99 from your balance.", dialogText());
        dialog().findViewById(R.id.buttonYes).performClick();
        assertEquals("Low balance", ((TextView) dialog().findViewById(R.id.textTitleContent)).getText().toString());
        dialog().findViewById(R.id.buttonNo).performClick();
        assertEquals(0, serverNumbers().length());
        // a month (shown last) is within it
        packs.performItemClick(null, 2, 2);
        assertEquals("Buy a global number for United States for 1 month. It costs $2.99 from your balance.", dialogText());
        dialog().findViewById(R.id.buttonYes).performClick();
        assertTrue(Host.waitFor(() -> shown(main) instanceof SubscribedAjuraNumber));
        JSONObject bought = serverNumbers().getJSONObject(0);
        String did = bought.getString("didNumber");
        assertEquals(2.01, BackendServer.balance("447700924001"), 0.001);
        assertTrue(Host.texts(main).contains("Your United States number is +" + did + ". Your global number is ready."));
        assertTrue(Host.texts(main).contains("Incoming calls cost 0.040 US$/min"));
        Cursor stored = storedNumbers();
        assertEquals(did, stored.getString(stored.getColumnIndexOrThrow("ajura_number")));
        assertEquals("447700924001", stored.getString(stored.getColumnIndexOrThrow("ajura_forward_nubmer")));
        // forwarding choice: to the app
        click(main, R.id.forwardToApp);
        assertTrue(Host.waitFor(() -> shown(main) instanceof MyAjuraNumberList && Host.texts(main).contains("+" + did)));
        assertTrue(Host.texts(main).contains("App"));
        assertEquals(1, serverNumbers().getJSONObject(0).getInt("priority"));
        assertEquals(1, storedNumbers().getInt(storedNumbers().getColumnIndexOrThrow("priority")));
    }

    @Test
    public void manageNumberShareSaveChangeForwardingAndUnsubscribe() throws Exception {
        // a number bought earlier: the account fetched at sign-in brings it
        BackendServer.start();
        String token = BackendServer.signIn("447700924002");
        Host.fund("15551230001", "447700924002", 5);
        String did = new JSONObject(post("subscribeazura", new JSONObject().put("tnumber", "447700924002").put("authKey", token)
                .put("serviceid", 2).put("countryISO", "US").put("daysValid", "30"))).getString("didNumber");
        Host.register(app, "44", "7700924002");
        MainActivity main = (MainActivity) Host.start(MainActivity.class);
        openGlobalNumbers(main);
        assertTrue(Host.waitFor(() -> Host.texts(main).contains("+" + did)));
        assertTrue(Host.texts(main).containsAll(List.of("United States", "+447700924002", "United Kingdom")));
        ListView list = (ListView) main.findViewById(R.id.listView);
        list.performItemClick(null, 0, 0);
        assertTrue(Host.waitFor(() -> shown(main) instanceof MyAjuraNumberDetail));
        assertTrue(Host.texts(main).containsAll(List.of("+" + did, "United States", "+447700924002")));

        // share and save to contacts hand the number to other apps
        click(main, R.id.shareAjuraNumber);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Hi, +" + did + " is my United States number, please dial it to reach me.", share.getStringExtra(Intent.EXTRA_TEXT));
        click(main, R.id.saveAjuraNumber);
        Intent save = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, save.getAction());
        assertEquals("tel:+" + did, save.getDataString());
        assertEquals("My global number - United States", save.getStringExtra(ContactsContract.Intents.Insert.NAME));

        // change forwarding to another number: own number is the current one, so two choices
        click(main, R.id.changeLocalNumber);
        assertTrue(dialog().findViewById(R.id.listItem1).isShown() && !dialog().findViewById(R.id.listItem2).isShown());
        dialog().findViewById(R.id.listItem3).performClick();
        assertTrue(Host.waitFor(() -> shown(main) instanceof ChangeForwardNumber));
        click(main, R.id.changeForwardNumber);
        assertEquals(app.getString(R.string.select_forwarding_country_name), dialogText());
        dialog().findViewById(R.id.buttonOk).performClick();
        click(main, R.id.ajuraCountryName);
        pickCountry(main, "United Kingdom");
        assertTrue(Host.waitFor(() -> shown(main) instanceof ChangeForwardNumber && Host.texts(main).contains("United Kingdom")));
        EditText number = (EditText) main.findViewById(R.id.ajuraInsertNumber);
        number.setText("12345");
        click(main, R.id.changeForwardNumber);
        assertEquals("Please enter a valid forwarding number.", dialogText());
        dialog().findViewById(R.id.buttonOk).performClick();
        number.setText("7700900555");
        click(main, R.id.changeForwardNumber);
        assertTrue(Host.waitFor(() -> shown(main) instanceof MyAjuraNumberList && Host.texts(main).contains("+447700900555")));
        assertEquals("447700900555", serverNumbers().getJSONObject(0).getString("destCountryNum2"));

        // unsubscribe after confirming: gone here and on the server; the buy step shows again
        ListView current = (ListView) main.findViewById(R.id.listView);
        current.performItemClick(null, 0, 0);
        assertTrue(Host.waitFor(() -> shown(main) instanceof MyAjuraNumberDetail));
        click(main, R.id.unsubsAjuraNumber);
        assertEquals("Do you want to unsubscribe this global number?", dialogText());
        dialog().findViewById(R.id.buttonYes).performClick();
        assertTrue(Host.waitFor(() -> shown(main) instanceof SetCountryforAjura));
        assertEquals(0, serverNumbers().length());
        assertEquals(0, storedNumbers().getCount());
    }
}
