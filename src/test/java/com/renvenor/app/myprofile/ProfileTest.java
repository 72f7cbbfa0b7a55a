package com.renvenor.app.myprofile;

import static com.renvenor.app.Host.account;
import static com.renvenor.app.Host.dialogMessage;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvenor.app.Host;
import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import stubs.backend.BackendServer;

/** Profile edit and save, profile picture; from the drawer's profile row. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private Application app;
    private MainActivity main;

    @ClassRule
    public static final TestRule REAL_SPINNER = Host.realSpinner();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // each test is a new process: no picture cached in memory from an earlier one
        Field cached = ProfileUtils.class.getDeclaredField("bitmapProfilePic");
        cached.setAccessible(true);
        cached.set(null, null);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    private void start(String number) {
        Host.register(app, "44", number);
        main = (MainActivity) Host.start(MainActivity.class);
    }

    private void openProfileFromDrawer() {
        ListView list = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(shown() instanceof MyProfile);
    }

    private Fragment shown() {
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private TextView text(int id) {
        return (TextView) view(id);
    }

    private View view(int id) {
        return shown().getView().findViewById(id);
    }

    private void save(String name, String email) {
        text(R.id.myName).setText(name);
        text(R.id.myEmail).setText(email);
        ShadowDialog.reset();
        view(R.id.saveDetails).performClick();
    }

    @Test
    public void editAndSaveFromDrawer() throws Exception {
        start("7700909201");
        openProfileFromDrawer();
        assertEquals(View.GONE, shown().getView().findViewById(R.id.referralLayout).getVisibility());
        // the profile made at registration: its fields open with their edit icons
        view(R.id.editName).performClick();
        view(R.id.editEmail).performClick();
        save("", "ann@mail.example");
        assertEquals(main.getString(R.string.profile_empty_name), dialogMessage());
        save("Ann Lee", "ann@mail");
        assertEquals(main.getString(R.string.profile_valid_email), dialogMessage());

        view(R.id.myDob).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(1990, 2, 7);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Host.waitFor(() -> "7/3/1990".equals(text(R.id.myDob).getText().toString())));
        Spinner operators = shown().getView().findViewById(R.id.myOperator);
        assertEquals("others", operators.getSelectedItem());
        operators.setSelection(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        save("Ann Lee", "ann@mail.example");
        assertTrue(Host.waitFor(() -> !view(R.id.myName).isEnabled()));
        assertEquals("Ann Lee", AppSharedPreferences.getProfileInfo(app).getUserName());
        assertEquals("Vodafone UK", AppSharedPreferences.getUserOperator(app));
        JSONObject account = account();
        assertEquals("Ann Lee", account.getString("name"));
        assertEquals("ann@mail.example", account.getString("email"));
        assertEquals("Vodafone UK", account.getString("userOperator"));
        assertEquals("7/3/1990", account.getString("birthdate"));
        // the drawer's profile row shows the saved name
        ListView list = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        assertEquals("Ann Lee", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.subscriber_name)).getText().toString());

        // a name with letters outside Latin-1 reaches the server as typed
        view(R.id.editName).performClick();
        save("Łukasz Żółć", "ann@mail.example");
        assertTrue(Host.waitFor(() -> !view(R.id.myName).isEnabled()));
        assertEquals("Łukasz Żółć", account().getString("name"));
        assertEquals("Łukasz Żółć", AppSharedPreferences.getProfileInfo(app).getUserName());
    }

    @Test
    public void firstTimeProfileRefusesBadReferralCodeAndCreditsAGoodOne() throws Exception {
        BackendServer.signIn("447700909203");                       // the friend who referred
        Host.registerWithoutProfile(app, "44", "7700909202");
        // registered but the first-time profile was not completed: the start shows it again
        AppSharedPreferences.saveProfileMandatoryStatus(app, true);
        main = (MainActivity) Host.start(MainActivity.class);
        assertTrue(shown() instanceof MyProfile);
        assertEquals(View.VISIBLE, shown().getView().findViewById(R.id.referralLayout).getVisibility());

        text(R.id.referralCode).setText("NOSUCH1");
        save("Ben Ray", "ben@mail.example");
        Host.waitFor(() -> dialogMessage() != null);
        assertEquals(main.getString(R.string.profile_valid_referral_code), dialogMessage());
        assertFalse(main.isFinishing());

        double before = BackendServer.balance("447700909203");
        text(R.id.referralCode).setText("447700909203");
        view(R.id.saveDetails).performClick();
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.buttonReferralDone) != null));
        Dialog credit = ShadowDialog.getLatestDialog();
        assertEquals(String.format(main.getString(R.string.referral_free_credit), 1),
                ((TextView) credit.findViewById(R.id.statusMessageView)).getText().toString());
        assertEquals(before + 1, BackendServer.balance("447700909203"), 0.001);
        assertEquals(1.0, BackendServer.balance("447700909202"), 0.001);
        credit.findViewById(R.id.buttonReferralDone).performClick();
        assertTrue(main.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** A photo as a camera or gallery app leaves it. */
    private static void writePhoto(File file, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The crop screen the app started: it writes the square crop where asked and returns it. */
    private void cropAnswers() throws Exception {
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull(app.getPackageManager().resolveActivity(crop.intent, 0));
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File source = new File(crop.intent.getData().getPath());
        assertTrue(source.exists());
        writePhoto(new File(output.getPath()), Color.BLUE);
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
    }

    private File picture() {
        return new File(app.getFilesDir(), "profile.jpg");
    }

    @Test
    public void cameraPictureIsCroppedUploadedAndFetchedOnAnotherInstall() throws Exception {
        start("7700909204");
        openProfileFromDrawer();
        view(R.id.profileImageView).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, choice.findViewById(R.id.deletePhoto).getVisibility());
        choice.findViewById(R.id.pickFromCamera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // the camera app writes the photo to the file the app shared with it
        writePhoto(ProfileUtils.createTempFile(app), Color.RED);
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        cropAnswers();

        assertTrue(Host.waitFor(() -> picture().exists()));
        assertFalse(ProfileUtils.createTempFile(app).exists());
        assertEquals(0, account().getInt("isDefaultImage"));
        byte[] uploaded = Files.readAllBytes(picture().toPath());

        // another install of the same number: the start fetches the picture
        assertTrue(picture().delete());
        main.finish();
        start("7700909204");
        assertTrue(Host.waitFor(() -> picture().exists() && picture().length() == uploaded.length));
        assertArrayEquals(uploaded, Files.readAllBytes(picture().toPath()));
    }

    @Test
    public void galleryPictureIsCroppedUploadedThenDeletedFromThePictureScreen() throws Exception {
        start("7700909205");
        openProfileFromDrawer();
        view(R.id.profileImageView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pickFromGallery).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        File photo = new File(app.getCacheDir(), "gallery.jpg");
        writePhoto(photo, Color.GREEN);
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        cropAnswers();
        assertTrue(Host.waitFor(() -> picture().exists()));
        assertEquals(0, account().getInt("isDefaultImage"));

        // tapping the picture opens it full screen; its edit menu offers delete
        view(R.id.profileImageView).performClick();
        assertTrue(shown() instanceof ProfilePicFragment);
        shown().onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
        Dialog choice = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, choice.findViewById(R.id.deletePhoto).getVisibility());
        choice.findViewById(R.id.deletePhoto).performClick();
        assertTrue(Host.waitFor(() -> !picture().exists()));
        assertTrue(Host.waitFor(() -> shown() instanceof MyProfile));
        assertEquals(1, account().getInt("isDefaultImage"));
    }
}
