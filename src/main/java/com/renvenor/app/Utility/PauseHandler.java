package com.renvenor.app.Utility;

import android.os.Message;
import android.support.v4.app.FragmentActivity;

/**
 * The chat SDK's PauseHandler, whose one hook is handed on to the hooks the app's handlers override.
 */
public abstract class PauseHandler extends com.elvalio.revechatsdk.Utility.PauseHandler {

    @Override
    protected void handleActivityMessage(FragmentActivity activity, Message message) {
        processMessage(activity, message);
        handleMessage(activity, message);
        openCallForwarding(activity, message);
        showFragment(activity, message);
        showFailedFragment(activity, message);
        navigateAfterUpdate(activity, message);
        handlePackageMessage(activity, message);
        showPackageFragment(activity, message);
        showRoamingFragment(activity, message);
        showSubscribedNumber(activity, message);
        showOutcallPackages(activity, message);
        displayFragment(activity, message);
        handleVerificationResult(activity, message);
    }

    protected void processMessage(FragmentActivity activity, Message message) {}
    protected void handleMessage(FragmentActivity activity, Message message) {}
    protected void openCallForwarding(FragmentActivity activity, Message message) {}
    protected void showFragment(FragmentActivity activity, Message message) {}
    protected void showFailedFragment(FragmentActivity activity, Message message) {}
    protected void navigateAfterUpdate(FragmentActivity activity, Message message) {}
    protected void handlePackageMessage(FragmentActivity activity, Message message) {}
    protected void showPackageFragment(FragmentActivity activity, Message message) {}
    protected void showRoamingFragment(FragmentActivity activity, Message message) {}
    protected void showSubscribedNumber(FragmentActivity activity, Message message) {}
    protected void showOutcallPackages(FragmentActivity activity, Message message) {}
    protected void displayFragment(FragmentActivity activity, Message message) {}
    protected void handleVerificationResult(FragmentActivity activity, Message message) {}
}
