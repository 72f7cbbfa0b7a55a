package com.renvenor.app.balancetransfer;

import static com.renvenor.app.Host.dialogMessage;
import static com.renvenor.app.Host.messageDialog;
import static com.renvenor.app.Host.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renvenor.app.ContactsHost;
import com.renvenor.app.Host;
import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.contactpicker.PickContactActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubs.backend.BackendServer;

/** Balance transfer, from the action bar's balance item. */
@RunWith(RobolectricTestRunner.class)
public class BalanceTransferTest {

    private static final String FRIEND = "447700932209";
    private Application app;
    private BalanceTransferActivity transfer;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        BackendServer.start();
        BackendServer.signIn(FRIEND);
        ContactsHost.install();
        ContactsHost.addContact("Bob Friend", "+" + FRIEND);
    }

    /** The signed-in user, with the given credit, taps the balance in the action bar. */
    private void openFromBalanceItem(String number, int credit) throws Exception {
        Host.register(app, "44", number);
        Host.fund("447700900001", "44" + number, credit);
        MainActivity main = (MainActivity) Host.start(MainActivity.class);
        assertTrue(Host.waitFor(() -> Host.texts(main).contains("$" + credit + ".00")));
        ((View) main.findViewById(R.id.weatherMenuText).getParent()).performClick();
        transfer = Robolectric.buildActivity(BalanceTransferActivity.class, next(main, BalanceTransferActivity.class)).setup().get();
        assertTrue(Host.texts(transfer).contains(credit + ".00"));
    }

    private void submit(String number, String amount) {
        ShadowDialog.reset();
        ((TextView) transfer.findViewById(R.id.mobileNumber)).setText(number);
        ((TextView) transfer.findViewById(R.id.transferAmount)).setText(amount);
        transfer.findViewById(R.id.submit).performClick();
    }

    /** Confirms the transfer dialog and waits for the summary. */
    private List<String> confirm() {
        assertTrue(dialogMessage(), dialogMessage().startsWith("Transfer US$"));
        messageDialog().findViewById(R.id.buttonYes).performClick();
        assertTrue(Host.waitFor(() -> transfer.findViewById(R.id.txnStatus) != null && transfer.findViewById(R.id.txnStatus).isShown()));
        return Host.texts(transfer);
    }

    @Test
    public void sendToAPickedContactThenRepeatFromHistory() throws Exception {
        openFromBalanceItem("7700932201", 3);
        transfer.findViewById(R.id.pickAjuraContact).performClick();
        shadowOf(transfer).receiveResult(next(transfer, PickContactActivity.class), Activity.RESULT_OK,
                new Intent().putExtra(PickContactActivity.CONTACT_NUMBER, "+" + FRIEND));
        ((TextView) transfer.findViewById(R.id.transferAmount)).setText("1");
        ((TextView) transfer.findViewById(R.id.remark)).setText("lunch");
        ShadowDialog.reset();
        transfer.findViewById(R.id.submit).performClick();
        assertEquals("Transfer US$1.0 to Bob Friend?", dialogMessage());
        List<String> texts = confirm();
        assertTrue(texts.toString(), texts.contains("Congratulations!") && texts.contains("US$1.0 has been transferred to Bob Friend"));
        assertEquals(2.0, BackendServer.balance("447700932201"), 0.001);
        assertEquals(1.0, BackendServer.balance(FRIEND), 0.001);
        transfer.findViewById(R.id.txnRepeat).performClick();
        assertTrue(transfer.isFinishing());

        // opened again: the history, newest first, and the sent transfer repeated from its row
        transfer = Robolectric.buildActivity(BalanceTransferActivity.class).setup().get();
        transfer.findViewById(R.id.historyCardView).performClick();
        assertTrue(Host.waitFor(() -> transfer.findViewById(R.id.balanceHistoryList) != null));
        ListView history = transfer.findViewById(R.id.balanceHistoryList);
        assertTrue(Host.waitFor(() -> history.getChildCount() == 2));
        texts = Host.texts(transfer);
        assertTrue(texts.toString(), texts.indexOf("To Bob Friend") >= 0 && texts.indexOf("From +447700900001") > texts.indexOf("To Bob Friend")
                && texts.contains("$1.0") && texts.contains("$3.0"));
        ShadowDialog.reset();
        history.getChildAt(0).findViewById(R.id.repeatTextView).performClick();
        assertTrue(confirm().contains("US$1.0 has been transferred to Bob Friend"));
        assertEquals(1.0, BackendServer.balance("447700932201"), 0.001);
        assertEquals(2.0, BackendServer.balance(FRIEND), 0.001);
        // back on the history, fetched again with the repeated transfer
        transfer.onBackPressed();
        assertTrue(Host.waitFor(() -> ((ListView) transfer.findViewById(R.id.balanceHistoryList)).getAdapter().getCount() == 3));
    }

    @Test
    public void refusedTransfersAndTryAgain() throws Exception {
        openFromBalanceItem("7700932203", 2);
        submit("12345", "1");
        assertEquals(app.getString(R.string.enter_valid_ajura_user), dialogMessage());
        submit(FRIEND, "");
        assertEquals(app.getString(R.string.transfer_amount_empty), dialogMessage());
        submit(FRIEND, "0.5");
        assertEquals(app.getString(R.string.transfer_amount_more_then_1), dialogMessage());
        submit(FRIEND, "3");
        assertEquals(app.getString(R.string.ajurapacklowbal), dialogMessage());

        // a number that is not a user: the summary says so and offers nothing to repeat
        submit("447700932299", "1");
        List<String> texts = confirm();
        assertTrue(texts.toString(), texts.contains("Transfer failed") && texts.contains(app.getString(R.string.recipient_is_not_an_ajura_user)));
        assertFalse(transfer.findViewById(R.id.txnRepeat).isShown());
        transfer.onBackPressed();

        // the credit was spent elsewhere meanwhile: the server refuses; once paid in again, Try again sends it
        Host.sendCredit("447700932203", AppSharedPreferences.getAuthenticationTocken(app), "447700900001", 2);
        submit(FRIEND, "1");
        texts = confirm();
        assertTrue(texts.toString(), texts.contains("Transfer failed") && texts.contains("Try again"));
        Host.fund("447700900001", "447700932203", 1);
        double friendBefore = BackendServer.balance(FRIEND);
        ShadowDialog.reset();
        transfer.findViewById(R.id.txnRepeat).performClick();
        assertFalse(transfer.isFinishing());
        assertEquals("Transfer US$1.0 to Bob Friend?", dialogMessage());
        messageDialog().findViewById(R.id.buttonYes).performClick();
        assertTrue(Host.waitFor(() -> Host.texts(transfer).contains("Congratulations!")));
        assertEquals(friendBefore + 1, BackendServer.balance(FRIEND), 0.001);
    }
}
