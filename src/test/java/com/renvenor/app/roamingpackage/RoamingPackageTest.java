package com.renvenor.app.roamingpackage;

import static com.renvenor.app.Host.click;
import static com.renvenor.app.Host.dialog;
import static com.renvenor.app.Host.dialogText;
import static com.renvenor.app.Host.pickCountry;
import static com.renvenor.app.Host.post;
import static com.renvenor.app.Host.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import com.renvenor.app.Host;
import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.navigationdrawer.NavigationList;
import com.renvenor.app.roaming.RoamingFragment;
import com.renvenor.app.webtask.JSONReader;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import stubs.backend.BackendServer;

/** Roaming packages: from roaming status (choose, confirm, extend) and another one from the current pack. */
@RunWith(RobolectricTestRunner.class)
public class RoamingPackageTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
    }

    /** Posts as the signed-in user of the app. */
    static String postAsUser(Application app, String endpoint, JSONObject body) throws Exception {
        return post(endpoint, body.put("tnumber", AppSharedPreferences.getUserId(app))
                .put("authKey", AppSharedPreferences.getAuthenticationTocken(app)));
    }

    /** Roaming as the app holds it once call forwarding is verified, with a travelling number. */
    private void roamingActive(boolean onServer, String travelling) throws Exception {
        String did = onServer ? new JSONObject(postAsUser(app, "subscriberoaming", new JSONObject())).getString("did") : "447700500999";
        AppSharedPreferences.saveDIDNumber(app, did);
        AppSharedPreferences.saveTestForwardingStatus(app, true);
        AppSharedPreferences.saveTravelingCountryNumber(app, travelling);
    }

    /** A roaming user with the dollars given opens roaming status, chooses packages and confirms the first pack. */
    private MainActivity buyFirstPack(String number, int dollars, boolean onServer, String travelling) throws Exception {
        Host.register(app, "44", number);
        Host.fund("15551230001", "44" + number, dollars);
        roamingActive(onServer, travelling);
        MainActivity main = (MainActivity) Host.start(MainActivity.class);
        main.onNavigationDrawerItemSelected(NavigationList.POSITION_ROAMING);
        click(main, R.id.btn_choose_packages);
        assertTrue(Host.waitFor(() -> shown(main) instanceof ChoosePackageFragment));
        click(main, R.id.layout_pack_1);
        click(main, R.id.btnSubmit);
        click(main, R.id.btnConfirmContinue);
        return main;
    }

    private static String day(Calendar c) {
        return new SimpleDateFormat("dd-MMM-yyyy").format(c.getTime());
    }

    @Test
    public void choosePackageFromRoamingStatusThenExtendIt() throws Exception {
        Host.register(app, "44", "7700922001");
        Host.fund("15551230001", "447700922001", 5);
        roamingActive(true, "12125550123");
        MainActivity main = (MainActivity) Host.start(MainActivity.class);
        main.onNavigationDrawerItemSelected(NavigationList.POSITION_ROAMING);
        click(main, R.id.btn_choose_packages);
        // no pack yet: the travelling number's country packs are offered
        assertTrue(Host.waitFor(() -> shown(main) instanceof ChoosePackageFragment));
        List<String> texts = Host.texts(main);
        assertTrue(texts.toString(), texts.contains("$0.99/day") && texts.contains("$2.48/day") && texts.contains("Calls to United States"));
        click(main, R.id.layout_pack_2);
        click(main, R.id.btnSubmit);
        assertTrue(Host.waitFor(() -> shown(main) instanceof ConfirmPackagesFragment));
        texts = Host.texts(main);
        assertTrue(texts.toString(), texts.contains("Duration 1 day") && texts.contains("Total cost $2.48"));
        // activation two days ahead, picked in the calendar
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 2);
        click(main, R.id.openCalendar);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.waitFor(() -> Host.texts(main).contains(day(start))));
        click(main, R.id.btnConfirmContinue);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.DAY_OF_MONTH, 1);
        assertTrue(Host.waitFor(() -> ("Your package is active until " + day(end) + " in United States.").equals(dialogText())));
        assertEquals(2.52, BackendServer.balance("447700922001"), 0.001);
        dialog().findViewById(R.id.buttonOk).performClick();
        // the current pack, as the server now holds it
        assertTrue(Host.waitFor(() -> shown(main) instanceof RoamingPackageFragment && main.findViewById(R.id.mainLayout).isShown()));
        texts = Host.texts(main);
        assertTrue(texts.toString(), texts.contains("Incoming calls in United States SIM") && texts.contains("Calls to United States")
                && texts.contains("Start " + day(start)) && texts.contains("Expires " + day(end)));
        // extend by one day (the picker's first value): both packs, charged per day
        click(main, R.id.extendPackage);
        assertTrue(Host.waitFor(() -> shown(main) instanceof ExtendPackageFragment));
        click(main, R.id.buttonContinue);
        assertEquals("Extend your package by 1 day.\n\n$2.48 will be taken from your balance.", dialogText());
        dialog().findViewById(R.id.buttonYes).performClick();
        end.add(Calendar.DAY_OF_MONTH, 1);
        assertTrue(Host.waitFor(() -> dialogText() != null && dialogText().startsWith("Package extended.")));
        assertTrue(dialogText(), dialogText().contains(day(end) + " for United States"));
        assertEquals(0.04, BackendServer.balance("447700922001"), 0.001);
        dialog().findViewById(R.id.buttonOk).performClick();
        assertTrue(Host.waitFor(() -> Host.texts(main).contains("Expires " + day(end))));
    }

    @Test
    public void incomingOnlyPackShowsAndExtendsWithoutAnOutgoingPack() throws Exception {
        MainActivity main = buyFirstPack("7700922004", 2, true, "34612345999");
        assertTrue(Host.waitFor(() -> dialogText() != null && dialogText().endsWith(" in Spain.")));
        dialog().findViewById(R.id.buttonOk).performClick();
        // Spain has no outgoing pack: only the incoming one shows, with nothing to add
        assertTrue(Host.waitFor(() -> shown(main) instanceof RoamingPackageFragment && main.findViewById(R.id.mainLayout).isShown()));
        assertTrue(Host.texts(main).contains("Incoming calls in Spain SIM"));
        assertFalse(main.findViewById(R.id.outgoingLayout).isShown() || main.findViewById(R.id.upsellLayout).isShown());
        click(main, R.id.extendPackage);
        click(main, R.id.buttonContinue);
        assertEquals("Extend your package by 1 day.\n\n$0.79 will be taken from your balance.", dialogText());
        dialog().findViewById(R.id.buttonYes).performClick();
        assertTrue(Host.waitFor(() -> dialogText() != null && dialogText().startsWith("Package extended.")));
        assertEquals(0.42, BackendServer.balance("447700922004"), 0.001);
    }

    @Test
    public void upsellAddsTheOutgoingPackAsTheAppQuotesIt() throws Exception {
        MainActivity main = buyFirstPack("7700922005", 2, true, "12125550123");
        assertTrue(Host.waitFor(() -> dialogText() != null && dialogText().endsWith(" in United States.")));
        Host.setSubscriberField("447700922005", "balance", 50.0);
        AppSharedPreferences.saveCountryISO(app, "GBR");   // as the registration screen saves it
        dialog().findViewById(R.id.buttonOk).performClick();
        assertTrue(Host.waitFor(() -> shown(main) instanceof RoamingPackageFragment && main.findViewById(R.id.upsellLayout).isShown()));
        click(main, R.id.button_upsell);
        assertEquals("Add outgoing calls to United Kingdom\n\nDuration 30 days\n\n$44.7 will be taken from your balance.", dialogText());
        dialog().findViewById(R.id.buttonYes).performClick();
        assertTrue(Host.waitFor(() -> dialogText() != null && dialogText().startsWith("Outgoing calls added")));
        // charged and granted as quoted
        assertEquals(5.3, BackendServer.balance("447700922005"), 0.001);
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, 30);
        dialog().findViewById(R.id.buttonOk).performClick();
        assertTrue(Host.waitFor(() -> Host.texts(main).contains("Expires " + day(end))));
    }

    @Test
    public void anotherPackageChoosesCountryAndRefusesPackAboveBalance() throws Exception {
        // $1 buys the first pack in the United States ($0.99), leaving $0.01
        MainActivity main = buyFirstPack("7700922002", 1, true, "12125550123");
        assertTrue(Host.waitFor(() -> dialogText() != null && dialogText().endsWith(" in United States.")));
        dialog().findViewById(R.id.buttonOk).performClick();
        assertTrue(Host.waitFor(() -> Host.texts(main).contains("$0.01")));
        // another package, from the current pack: the country step opens
        click(main, R.id.chooseAnotherPackage);
        dialog().findViewById(R.id.buttonYes).performClick();
        assertTrue(Host.waitFor(() -> shown(main) instanceof ChooseCountryFragment));
        click(main, R.id.submit);
        assertEquals("Please select a country.", dialogText());
        dialog().findViewById(R.id.buttonOk).performClick();
        click(main, R.id.countryName);
        pickCountry(main, "Spain");
        assertTrue(Host.waitFor(() -> shown(main) instanceof ChooseCountryFragment && Host.texts(main).contains("Spain")));
        click(main, R.id.submit);
        // Spain has an incoming pack only: the combined offer is hidden
        assertTrue(Host.waitFor(() -> shown(main) instanceof ChoosePackageFragment));
        assertTrue(Host.texts(main).contains("Incoming calls in Spain SIM"));
        assertFalse(main.findViewById(R.id.layout_pack_2).isShown());
        click(main, R.id.layout_pack_1);
        click(main, R.id.btnSubmit);
        assertTrue(Host.waitFor(() -> shown(main) instanceof ConfirmPackagesFragment));
        assertTrue(Host.texts(main).contains("Total cost $0.79"));
        // the balance ($0.01) is below the cost: refused before any request
        click(main, R.id.btnConfirmContinue);
        assertEquals("Low balance", ((TextView) dialog().findViewById(R.id.textTitleContent)).getText().toString());
        assertEquals(0.01, BackendServer.balance("447700922002"), 0.001);
    }

    @Test
    public void packForRoamingTheServerEndedDropsRoaming() throws Exception {
        MainActivity main = buyFirstPack("7700922003", 2, false, "12125550123");
        // the server answers UNSUBSCRIBE: roaming is dropped here too and its screen shows again
        assertTrue(Host.waitFor(() -> shown(main) instanceof RoamingFragment));
        assertNull(AppSharedPreferences.getDIDNumber(app));
        assertNull(AppSharedPreferences.getTravelingCountryNumber(app));
        assertEquals(2.0, BackendServer.balance("447700922003"), 0.001);
    }

    @Test
    public void noUsablePackShowsTheNoPackMessage() throws Exception {
        Host.register(app, "44", "7700922006");
        MainActivity main = (MainActivity) Host.start(MainActivity.class);
        // the pack list as roaming status hands it on: empty, then Spain's and India's incoming packs only
        ArrayList<RoamingPackageModel> incomingOnly = JSONReader.getIncomingPackInfoList(packInfo("ES"));
        incomingOnly.addAll(JSONReader.getIncomingPackInfoList(packInfo("IN")));
        for (ArrayList<RoamingPackageModel> packs : Arrays.asList(new ArrayList<RoamingPackageModel>(), incomingOnly)) {
            Bundle data = new Bundle();
            data.putParcelableArrayList(ChoosePackageFragment.INCOMING_PACK_LIST, packs);
            ChoosePackageFragment choose = new ChoosePackageFragment();
            choose.setArguments(data);
            main.getSupportFragmentManager().beginTransaction().replace(R.id.container, choose).addToBackStack(null).commit();
            assertTrue(Host.waitFor(() -> shown(main) == choose && choose.getView() != null));
            assertTrue(choose.getView().findViewById(R.id.noPackMessage).isShown());
            assertFalse(choose.getView().findViewById(R.id.packageLayout).isShown());
        }
    }

    private String packInfo(String iso) throws Exception {
        return postAsUser(app, "packInfo", new JSONObject().put("countryISO", iso));
    }
}
