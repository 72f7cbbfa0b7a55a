package com.renvenor.app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renvenor.app.Host;
import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.RenveNorApplication;
import com.renvenor.app.database.tables.TableChat;
import com.renvenor.app.dialer.myapp.MyAccount;
import com.renvenor.app.myprofile.ProfileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The support chat (SupportActivity, ImageViewActivity). */
@RunWith(RobolectricTestRunner.class)
public class SupportChatTest {

    private RenveNorApplication app;
    private MyAccount account;

    @Before
    public void setUp() {
        app = (RenveNorApplication) RuntimeEnvironment.getApplication();
        Host.register(app, "44", "7700900313");
        account = Host.sipUp();
    }

    @After
    public void tearDown() {
        SupportActivity.IS_SEEN = false; // the chats built here are never paused
    }

    private int rows(String selection) {
        try (Cursor c = app.getContentResolver().query(TableChat.CONTENT_URI, null, selection, null, null)) {
            return c.getCount();
        }
    }

    private static void send(SupportActivity support, String text) {
        ((EditText) support.findViewById(R.id.enterMessage)).setText(text);
        support.findViewById(R.id.sendMesage).performClick();
    }

    private static View rowWith(SupportActivity support, String text) {
        RecyclerView list = (RecyclerView) support.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView message = (TextView) list.getChildAt(i).findViewById(R.id.messageView);
            if (message != null && text.equals(message.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static void yes() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.buttonYes).performClick();
    }

    @Test
    public void notificationTapOpensChatWhereTextIsSentInPartsAndReplyShows() throws Exception {
        MainActivity main = (MainActivity) Host.start(MainActivity.class);
        main.onNewIntent(new Intent(main, MainActivity.class)
                .putExtra(MainActivity.MAIN_ACTIVITY_FRAGMENT_TO_DISPLAY, MainActivity.FRAGMENT_TO_DISPLAY_SUPPORT));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(SupportActivity.class.getName(), open.getComponent().getClassName());
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class, open).setup().get();

        assertFalse("send is off for blank text", support.findViewById(R.id.sendMesage).isEnabled());
        char[] a = new char[150];
        Arrays.fill(a, 'a');
        char[] b = new char[100];
        Arrays.fill(b, 'b');
        String text = new String(a) + " it's " + new String(b);
        send(support, "  " + text + " ");
        Host.waitFor(() -> rowWith(support, text) != null);

        // cut after the last delimiter within 160 characters; quotes escaped on the wire
        assertEquals(Arrays.asList(new String(a) + " it\\'s ", new String(b)), account.sentInstantMessages());
        assertEquals(1, rows("message_type=1"));
        assertNotNull("the sent text shows", rowWith(support, text));
        assertEquals("", ((EditText) support.findViewById(R.id.enterMessage)).getText().toString());

        account.deliverInstantMessage("sip:10000000@voip-server.example",
                "type=6\ntime=" + System.currentTimeMillis() + "\nmsg=We will call you: 1=yes 2=no");
        Host.waitFor(() -> rowWith(support, "We will call you: 1=yes 2=no") != null);
        assertNotNull("the reply shows, '=' and all", rowWith(support, "We will call you: 1=yes 2=no"));
        assertEquals("seen while the chat is open", 1, rows("message_type=2 and is_seen=1"));
    }

    @Test
    public void longTextCutAtWordsOrEvery160AndNothingGoesOffline() throws Exception {
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class).setup().get();
        StringBuilder words = new StringBuilder();
        for (int i = 0; i < 40; i++) {
            words.append("abcdefghi ");
        }
        send(support, words.toString());
        char[] x = new char[400];
        Arrays.fill(x, 'x');
        send(support, new String(x));
        // a space just past the 160th character is beyond the limit: the cut stays at 160
        send(support, new String(x, 0, 160) + " bbbbbbbbbbbbbbbbbbbb");
        List<Integer> lengths = new ArrayList<>();
        for (String part : account.sentInstantMessages()) {
            lengths.add(part.length());
        }
        assertEquals(Arrays.asList(160, 160, 79, 160, 160, 80, 160, 21), lengths);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        send(support, "offline");
        assertEquals(8, account.sentInstantMessages().size());
        assertEquals(3, rows(null));
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textMessageContent);
        assertEquals(app.getString(R.string.internet_not_available), message.getText().toString());
    }

    @Test
    public void cameraImageUploadedShownViewedAndDeleted() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class).setup().get();
        support.findViewById(R.id.uploadImage).performClick();
        Intent capture = shadowOf(support).getNextStartedActivityForResult().intent;
        assertEquals("android.media.action.IMAGE_CAPTURE", capture.getAction());

        // the camera writes its photo where it was asked to
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(ProfileUtils.createTempFile(support))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(support).receiveResult(capture, Activity.RESULT_OK, null);
        Host.waitFor(() -> rows("message_type=3") == 1);

        String path;
        try (Cursor c = app.getContentResolver().query(TableChat.CONTENT_URI, new String[]{"_id", "message"},
                "message_type=3", null, null)) {
            assertEquals("stored after the backend's success", 1, c.getCount());
            c.moveToFirst();
            path = c.getString(1);
        }
        assertTrue(path, new File(path).exists());
        assertTrue(path.contains("/" + app.getString(R.string.support) + "/"));

        RecyclerView list = (RecyclerView) support.findViewById(R.id.recyclerView);
        Host.waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.imageView).performClick();
        Intent view = shadowOf(support).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), view.getComponent().getClassName());
        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, view).setup().get();
        assertNotNull(((android.widget.ImageView) viewer.findViewById(R.id.chatPic)).getDrawable());

        shadowOf(viewer).clickMenuItem(R.id.action_delete_all);
        yes();
        assertTrue(viewer.isFinishing());
        assertEquals(0, rows(null));
        assertFalse(new File(path).exists());
    }

    @Test
    public void selectedRowsDeletedThenAllCleared() throws Exception {
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class).setup().get();
        send(support, "first");
        send(support, "second");
        send(support, "third");
        Host.waitFor(() -> rowWith(support, "third") != null);

        rowWith(support, "first").performLongClick();
        rowWith(support, "second").performClick();
        // a reply rebinds the rows: the selection keeps its colour
        account.deliverInstantMessage("sip:10000000@voip-server.example",
                "type=6\ntime=" + System.currentTimeMillis() + "\nmsg=reply");
        Host.waitFor(() -> rowWith(support, "reply") != null);
        int selected = ContextCompat.getColor(support, R.color.row_selected_chat);
        assertEquals(selected, ((ColorDrawable) rowWith(support, "first").getBackground()).getColor());
        assertEquals(selected, ((ColorDrawable) rowWith(support, "second").getBackground()).getColor());

        shadowOf(support).clickMenuItem(R.id.action_delete_all);
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textMessageContent);
        assertEquals(String.format(app.getString(R.string.msg_delete_chat), 2, app.getString(R.string.txt_messages)),
                message.getText().toString());
        yes();
        assertEquals(2, rows(null));
        Host.waitFor(() -> rowWith(support, "first") == null);
        assertTrue(rowWith(support, "first") == null && rowWith(support, "third") != null);

        shadowOf(support).clickMenuItem(R.id.action_clear_all);
        yes();
        assertEquals(0, rows(null));
    }
}
