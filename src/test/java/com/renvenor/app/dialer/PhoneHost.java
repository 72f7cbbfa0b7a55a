package com.renvenor.app.dialer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renvenor.app.ContactsHost;
import com.renvenor.app.Host;
import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.RenveNorApplication;
import com.renvenor.app.dialer.call.CallActivity;
import com.renvenor.app.service.RegisterService;
import com.renvenor.app.sync.syncadapter.SyncAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.provisioning.ProvisioningServer;

/** What the device and the user do around the phone screen in the dialer tests. */
final class PhoneHost {

    static RenveNorApplication app() {
        return (RenveNorApplication) RuntimeEnvironment.getApplication();
    }

    /** A fresh contacts provider holding the given contacts (name, number, ...), a registered number and the phone screen. */
    static MainActivity start(String number, String... contacts) {
        CallActivity.currentCall = null;
        // a contact sync left running by an earlier test would make this start's sync skip
        Host.waitFor(() -> !SyncAdapter.isAjuraUserCalled);
        ContactsHost.install();
        for (int i = 0; i < contacts.length; i += 2) {
            ContactsHost.addContact(contacts[i], contacts[i + 1]);
        }
        // the country the registration screen saves as the user picks it (Host.register does not)
        AppSharedPreferences.saveCountryISO(app(), "GBR");
        Host.register(app(), "44", number);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        Host.waitFor(() -> true);
        while (shadowOf(main.get()).getNextStartedActivity() != null) {
            // what the start asked for (permissions) is not what the tests look at
        }
        return main.get();
    }

    /** The phone screen's activity, to pause and resume it as another screen comes and goes. */
    static ActivityController<MainActivity> main;

    /** Shows the phone screen's page (0 contacts, 1 history, 2 dial pad, 4 favourites) as a tap on its tab does. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T page(MainActivity main, int index, Class<T> type) {
        Fragment phone = main.getSupportFragmentManager().findFragmentByTag("PHONE_FRAGMENT");
        ((TabLayout) phone.getView().findViewById(R.id.phoneTabs)).getTabAt(index).select();
        Host.waitFor(() -> true);
        for (Fragment f : phone.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " on the phone screen");
    }

    /** Runs the RegisterService the app started, against the provisioning server, until SIP registers. */
    static void sipUp() {
        ProvisioningServer.start();
        Intent started;
        while ((started = shadowOf(app()).getNextStartedService()) != null
                && !RegisterService.class.getName().equals(started.getComponent().getClassName())) {
        }
        if (started == null) {
            started = new Intent(app(), RegisterService.class);
        }
        Robolectric.buildService(RegisterService.class, started).create().startCommand(0, 1);
        assertTrue("SIP registered", Host.waitFor(() -> app().isLastRegFlag()));
    }

    /** Lets the main looper's clock run, for the SIP stack's delayed events. */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The first shown view of the given class, or null. */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list's rows as shown: each row's texts joined by new lines. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(String.join("\n", textsOf(row)));
        }
        return rows;
    }

    private static List<String> textsOf(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(textsOf(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
