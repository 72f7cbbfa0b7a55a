package com.renvenor.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.subscription.GetUserDetailTask;
import com.renvenor.app.webtask.APIConstants;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendServer;

/** What the host does around the app in tests and in the start: sign-in, waiting, reading the screen. */
public final class Host {

    /** Waits, running the main looper, until the condition holds (at most ten seconds). */
    public static boolean waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Registers a number as the app does after a correct code: the token the code's check
     * returned, the account fetched with GetUserDetailTask, then the registration status.
     */
    public static void register(Context context, String countryCode, String number) {
        BackendServer.start();
        AppSharedPreferences.saveAuthenticationTocken(context, BackendServer.signIn(countryCode + number));
        final boolean[] done = {false};
        new GetUserDetailTask(context, (errorCode, result) -> {
            AppSharedPreferences.saveRegistrationStatus(context, result != null);
            done[0] = true;
        }, number, countryCode).execute(new String[]{APIConstants.API_REGISTER});
        waitFor(() -> done[0]);
    }

    /** Starts an activity; where it hands on to another and finishes, starts that one. */
    public static Activity start(Class<? extends Activity> launcher) {
        Activity activity = Robolectric.buildActivity(launcher).setup().get();
        waitFor(() -> true);
        Intent next = shadowOf(activity).peekNextStartedActivity();
        if (activity.isFinishing() && next != null && next.getComponent() != null) {
            try {
                activity = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            waitFor(() -> true);
        }
        return activity;
    }

    /** The texts the screen shows. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
