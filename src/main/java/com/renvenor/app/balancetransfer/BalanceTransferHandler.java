/*
 * Turns messages from the balance-transfer screens into fragment replacements. displayFragment
 * reads fragment_to_display (1 for BalanceTransferSummary, 2 for BalanceTransferHistory) and
 * removes that key, so the new fragment's arguments hold only the payload. It then replaces the
 * container and adds the change to the back stack, so back returns to the previous screen.
 */
package com.renvenor.app.balancetransfer;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.renvenor.app.R;
import com.renvenor.app.Utility.PauseHandler;

public class BalanceTransferHandler extends PauseHandler {

    @Override
    final protected void displayFragment(FragmentActivity activity, Message msg) {
        Bundle bundle = msg.getData();
        int fragmentToDisplay = bundle.getInt("fragment_to_display");
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        Fragment frg = null;
        switch (fragmentToDisplay) {
            case 1:
                frg = new BalanceTransferSummary();
                break;
            case 2:
                frg = new BalanceTransferHistory();
                break;
            default:
                break;
        }
        bundle.remove("fragment_to_display");
        frg.setArguments(bundle);
        transaction.replace(R.id.container, frg);
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
