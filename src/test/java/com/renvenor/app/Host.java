package com.renvenor.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.CountryListFragment;
import com.renvenor.app.Utility.RenveNorApplication;
import com.renvenor.app.dialer.myapp.MyAccount;
import com.renvenor.app.myprofile.ProfileModel;
import com.renvenor.app.service.RegisterService;
import com.renvenor.app.subscription.GetUserDetailTask;
import com.renvenor.app.webtask.APIConstants;
import com.renvenor.app.webtask.HTTPPostTask;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import stubs.backend.BackendServer;
import stubs.provisioning.ProvisioningServer;

/** What the host does around the app in tests and in the start: sign-in, waiting, reading the screen. */
public final class Host {

    /** Waits, running the main looper, until the condition holds (at most ten seconds). */
    public static boolean waitFor(BooleanSupplier condition) {
        return waitFor(condition, 10);
    }

    /** Waits, running the main looper, until the condition holds (at most the given seconds). */
    public static boolean waitFor(BooleanSupplier condition, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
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
     * Registers a number as the app does after a correct code (see registerWithoutProfile), then
     * the first-time profile the user fills in: sent to the server and stored, as MyProfile does.
     */
    public static void register(Context context, String countryCode, String number) {
        registerWithoutProfile(context, countryCode, number);
        try {
            HTTPPostTask.httpConnection(context, APIConstants.API_UPDATE_PROFILE, new JSONObject()
                    .put("tnumber", countryCode + number).put("name", "Kim Hale").put("email", "kim@mail.example"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        AppSharedPreferences.saveProfileInfo(context, new ProfileModel("Kim Hale", "kim@mail.example", null));
    }

    /**
     * Registers a number as the app does after a correct code: the token the code's check
     * returned, the account fetched with GetUserDetailTask, then the registration status. Waits
     * until the task is done (a JVM's first request can take long on a busy machine): a task still
     * running would overwrite what the test stores next.
     */
    public static void registerWithoutProfile(Context context, String countryCode, String number) {
        BackendServer.start();
        AppSharedPreferences.saveAuthenticationTocken(context, BackendServer.signIn(countryCode + number));
        final boolean[] done = {false};
        new GetUserDetailTask(context, (errorCode, result) -> {
            AppSharedPreferences.saveRegistrationStatus(context, result != null);
            done[0] = true;
        }, number, countryCode).execute(new String[]{APIConstants.API_REGISTER});
        assertTrue("registered", waitFor(() -> done[0], 60));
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

    /** Makes the host's spinner report a selection only for a real position, as Android does (a class rule). */
    public static TestRule realSpinner() {
        return new ExternalResource() {
            @Override
            protected void before() {
                System.setProperty("robolectric.useRealSpinnerSelection", "true");
            }

            @Override
            protected void after() {
                System.clearProperty("robolectric.useRealSpinnerSelection");
            }
        };
    }

    /** SIP comes up as RegisterService brings it up: provisioning answers, then the account registers. */
    public static MyAccount sipUp() {
        RenveNorApplication app = (RenveNorApplication) RuntimeEnvironment.getApplication();
        ProvisioningServer.start();
        Robolectric.buildService(RegisterService.class).create().startCommand(0, 1);
        assertTrue("SIP registered", waitFor(app::isLastRegFlag));
        return app.getAccount();
    }

    /** Posts JSON to a backend endpoint as a subscriber would (its auth key in the body); the reply. */
    public static String post(String endpoint, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(APIConstants.URL_PREFIX + endpoint).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return in.hasNext() ? in.next() : "";
        }
    }

    /** Credit sent from a subscriber's account to another through the backend's own transfer. */
    public static void sendCredit(String from, String authKey, String to, int amount) throws Exception {
        post("transferCredit", new JSONObject().put("tnumber", from).put("authKey", authKey)
                .put("receiverNumber", to).put("amount", String.valueOf(amount)));
    }

    /** A seeded subscriber pays the number some credit, through the backend. */
    public static void fund(String payer, String tnumber, int amount) throws Exception {
        sendCredit(payer, BackendServer.signIn(payer), tnumber, amount);
    }

    /** The account as the backend sends it to the app for the signed-in number. */
    public static JSONObject account() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        return new JSONObject(HTTPPostTask.httpConnection(app, APIConstants.API_REGISTER,
                new JSONObject().put("tnumber", AppSharedPreferences.getUserId(app))));
    }

    /** A number of that account, or -1 when it can't be had. */
    public static int accountInt(String key) {
        try {
            return account().optInt(key);
        } catch (Exception e) {
            return -1;
        }
    }

    /** A field of the backend stand-in's record of a subscriber (State.Subscriber, package-private there). */
    public static Object subscriberField(String tnumber, String name) throws Exception {
        Object subscriber = subscriber(tnumber);
        return field(subscriber, name).get(subscriber);
    }

    /** Sets a field of that record, as the operator's server would change it. */
    public static void setSubscriberField(String tnumber, String name, Object value) throws Exception {
        Object subscriber = subscriber(tnumber);
        field(subscriber, name).set(subscriber, value);
    }

    private static Object subscriber(String tnumber) throws Exception {
        Method find = Class.forName("stubs.backend.State").getDeclaredMethod("find", String.class);
        find.setAccessible(true);
        return find.invoke(null, tnumber);
    }

    private static Field field(Object subscriber, String name) throws Exception {
        Field f = subscriber.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** The fragment in the activity's container, once its pending transactions have run. */
    public static Fragment shown(FragmentActivity activity) {
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The fragment in the activity's container as it stands. */
    public static Fragment current(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Clicks the view once it shows. */
    public static void click(Activity activity, int id) {
        waitFor(() -> activity.findViewById(id) != null && activity.findViewById(id).isShown());
        activity.findViewById(id).performClick();
    }

    /** Picks a country by name in the app's country list. */
    public static void pickCountry(FragmentActivity activity, String name) {
        assertTrue(waitFor(() -> shown(activity) instanceof CountryListFragment));
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Cursor row = (Cursor) list.getAdapter().getItem(i);
            if (name.equals(row.getString(row.getColumnIndexOrThrow("countryName")))) {
                list.getAdapter().getView(i, null, list).findViewById(R.id.rowViewContainer).performClick();
                return;
            }
        }
        throw new AssertionError("no country " + name);
    }

    /** The drawer's row at the position, as its list builds it. */
    public static View drawerRow(MainActivity main, int position) {
        ListView drawer = drawer(main);
        return drawer.getAdapter().getView(position, null, drawer);
    }

    /** Taps the drawer's row at the position. */
    public static void tapDrawerRow(MainActivity main, int position) {
        drawer(main).performItemClick(drawerRow(main, position), position, position);
    }

    private static ListView drawer(MainActivity main) {
        return (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
    }

    /** The intent the activity started for the class, skipping the others before it. */
    public static Intent next(Activity activity, Class<?> started) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(started.getName())) {
                return intent;
            }
        }
        throw new AssertionError(started.getSimpleName() + " not started");
    }

    /** The numbers and codes the app has dialled (ACTION_CALL) since last asked. */
    public static List<String> dialed(Activity activity) {
        List<String> dialed = new ArrayList<>();
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_CALL.equals(i.getAction())) {
                dialed.add(i.getData().getSchemeSpecificPart());
            }
        }
        return dialed;
    }

    /** The dialog shown last, while it shows; else null. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The message of the dialog shown last (the app's dialogs share one layout), or null. */
    public static String dialogText() {
        return dialogText(R.id.textMessageContent);
    }

    /** The text of a view of the dialog shown last, or null. */
    public static String dialogText(int id) {
        Dialog dialog = dialog();
        TextView text = dialog == null ? null : (TextView) dialog.findViewById(id);
        return text == null ? null : text.getText().toString();
    }

    /** The texts of the dialog shown last (an empty list when there is none). */
    public static List<String> dialogTexts() {
        return ShadowDialog.getLatestDialog() == null ? new ArrayList<String>()
                : textsOf(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** Taps a view of the dialog shown last. */
    public static void tapInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        waitFor(() -> true);
    }

    /** The newest showing dialog that has a message (the app's dialog layout), or null. */
    public static Dialog messageDialog() {
        return dialogWith(R.id.textMessageContent);
    }

    /** The message of that dialog, or null. */
    public static String dialogMessage() {
        return textInDialogs(R.id.textMessageContent);
    }

    /** The text of the view in the newest showing dialog that holds it, or null. */
    public static String textInDialogs(int id) {
        Dialog dialog = dialogWith(id);
        return dialog == null ? null : ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static Dialog dialogWith(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The texts of the visible views under the view, empty ones too. */
    public static List<String> textsOf(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(textsOf(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** The shown view whose text is the given one, or null. */
    public static View withText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
