package com.renvenor.app.mtu;

import static com.renvenor.app.Host.dialogMessage;
import static com.renvenor.app.Host.messageDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.database.Cursor;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renvenor.app.Host;
import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubs.backend.BackendServer;

/** Mobile top-up, the phone screen's top-up page. */
@RunWith(RobolectricTestRunner.class)
public class TopUpTest {

    private Application app;
    private MainActivity main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        BackendServer.start();
    }

    /** A user of the United Kingdom with the given credit, on the phone screen's top-up page. */
    private void open(String number, int credit) throws Exception {
        AppSharedPreferences.saveCountryISO(app, "GBR");
        Host.register(app, "44", number);
        if (credit > 0) {
            Host.fund("919812345001", "44" + number, credit);
        }
        main = (MainActivity) Host.start(MainActivity.class);
        Fragment phone = main.getSupportFragmentManager().findFragmentByTag("PHONE_FRAGMENT");
        ((TabLayout) phone.getView().findViewById(R.id.phoneTabs)).getTabAt(3).select();
        assertTrue(Host.waitFor(() -> main.findViewById(R.id.mtuCountryName).isShown()));
        assertEquals("United Kingdom", text(R.id.mtuCountryName));
        assertEquals("+44", text(R.id.mtuCountryCode));
    }

    private String text(int id) {
        Host.waitFor(() -> true);
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void tap(int id) {
        ShadowDialog.reset();
        main.findViewById(id).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        Host.waitFor(() -> true);
    }

    /** Picks the row of a picker list (the country or the amount list) showing the given text. */
    private void choose(ListView list, String label) {
        assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            String shown = item instanceof Cursor ? ((Cursor) item).getString(((Cursor) item).getColumnIndexOrThrow("countryName")) : item.toString();
            if (shown.equals(label)) {
                list.performItemClick(list.getChildAt(i), i, adapter.getItemId(i));
                main.getSupportFragmentManager().executePendingTransactions();
                assertTrue(Host.waitFor(() -> main.findViewById(R.id.mtuCountryName) != null && main.findViewById(R.id.mtuCountryName).isShown()));
                return;
            }
        }
        throw new AssertionError(label + " not listed");
    }

    private void country(String name) {
        tap(R.id.mtuCountryName);
        Fragment picker = main.getSupportFragmentManager().findFragmentById(R.id.container);
        choose(((ListFragment) picker).getListView(), name);
    }

    private void operatorOf(String number) {
        ((TextView) main.findViewById(R.id.mtuMobileNumber)).setText(number);
        tap(R.id.mtuOperator);
        Host.waitFor(() -> messageDialog() != null || text(R.id.mtuOperator).length() > 0);
    }

    private void amount(String label) {
        tap(R.id.mtuTopUpAmount);
        choose((ListView) main.findViewById(R.id.mtuDenominationListView), label);
        assertEquals(label, text(R.id.mtuTopUpAmount));
    }

    /** Submits, confirms the cost shown, and waits for the server's answer. */
    private void submit(String cost) {
        tap(R.id.mtuButtonSubmit);
        assertEquals("This purchase costs $" + cost + " from your balance. Do you want to continue?", dialogMessage());
        Dialog confirm = messageDialog();
        confirm.findViewById(R.id.buttonYes).performClick();
        assertTrue(Host.waitFor(() -> messageDialog() != null && messageDialog() != confirm));
    }

    private ListView history() {
        main.getSupportFragmentManager().executePendingTransactions();
        ListView rows = main.findViewById(R.id.listView);
        assertTrue(Host.waitFor(() -> rows.isShown() && rows.getChildCount() > 0));
        return rows;
    }

    @Test
    public void topUpAnIndianNumber() throws Exception {
        open("7700932401", 1);
        country("India");
        assertEquals("+91", text(R.id.mtuCountryCode));
        operatorOf("9812345678");
        assertEquals("Airtel India", text(R.id.mtuOperator));
        amount("INR 10");
        submit("0.2");
        assertTrue(dialogMessage(), dialogMessage().matches("INR 10 top-up done\\. Transaction ID \\d+\\. Amount charged: US\\$0\\.20\\."));
        assertEquals(0.8, BackendServer.balance("447700932401"), 0.001);
        assertEquals("", text(R.id.mtuOperator));
        messageDialog().findViewById(R.id.buttonYes).performClick();
        history();
        List<String> texts = Host.texts(main);
        assertTrue(texts.toString(), texts.contains("+919812345678") && texts.contains("Airtel India") && texts.contains("INR 10")
                && texts.contains(app.getString(R.string.res_successful)) && texts.contains("0.2"));
    }

    @Test
    public void operatorLookupMustMatchTheNumber() throws Exception {
        open("7700932402", 0);
        tap(R.id.mtuTopUpAmount);
        assertEquals(app.getString(R.string.select_mobile_operator_before_amount), dialogMessage());
        operatorOf("7712345678");
        assertEquals("EE UK", text(R.id.mtuOperator));
        // a number no operator serves, after one that has an operator
        operatorOf("5512345678");
        assertEquals(app.getString(R.string.mtu_number_invalid), dialogMessage());
        assertEquals("", text(R.id.mtuOperator));
        tap(R.id.mtuButtonSubmit);
        assertEquals(app.getString(R.string.select_mobile_operator), dialogMessage());
    }

    @Test
    public void pendingTopUpIsSentAgainFromTheHistory() throws Exception {
        open("7700932403", 1);
        country("India");
        operatorOf("9812345678");
        amount("INR 10");
        // the reply is lost: the row stays pending
        BackendServer.stop();
        submit("0.2");
        assertEquals(app.getString(R.string.connection_error_message), dialogMessage());
        BackendServer.start();
        operatorOf("9812345678");
        amount("INR 100");
        submit("1.55");
        assertEquals(app.getString(R.string.ajurapacklowbal), dialogMessage());
        messageDialog().findViewById(R.id.buttonYes).performClick();

        // the history sends the pending top-up again
        ListView rows = history();
        assertTrue(Host.waitFor(() -> Host.texts(main).contains(app.getString(R.string.res_successful))));
        assertTrue(Host.texts(main).contains(app.getString(R.string.res_insufficient_balance)));
        assertEquals(0.8, BackendServer.balance("447700932403"), 0.001);
        // a row view that showed the refused top-up, bound again to the successful one, shows its cost
        View refusedRow = rows.getChildAt(0);
        View rebound = rows.getAdapter().getView(1, refusedRow, rows);
        assertEquals(app.getString(R.string.res_successful), ((TextView) rebound.findViewById(R.id.rcStatus)).getText().toString());
        assertTrue(rebound.findViewById(R.id.rcCost).getVisibility() == View.VISIBLE
                && rebound.findViewById(R.id.textCost).getVisibility() == View.VISIBLE);

        // the list reloads while a row's dialog is open; Remove still removes that row
        String successfulOrder = ((TextView) rebound.findViewById(R.id.rcOrderId)).getText().toString();
        SimpleCursorAdapter adapter = (SimpleCursorAdapter) rows.getAdapter();
        Cursor shown = adapter.getCursor();
        rows.performItemClick(rows.getChildAt(0), 0, adapter.getItemId(0));
        Dialog options = ShadowDialog.getLatestDialog();
        RechargeHistoryUtils.updateTransactionStatus(app, successfulOrder, "SUCCESSFUL");
        assertTrue(Host.waitFor(() -> adapter.getCursor() != shown));
        options.findViewById(R.id.listItem2).performClick();
        assertTrue(Host.waitFor(() -> adapter.getCount() == 1));
        adapter.getCursor().moveToFirst();
        assertEquals(successfulOrder, adapter.getCursor().getString(adapter.getCursor().getColumnIndex("orderID")));
    }
}
