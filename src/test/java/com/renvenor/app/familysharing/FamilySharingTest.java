package com.renvenor.app.familysharing;

import static com.renvenor.app.Host.dialogMessage;
import static com.renvenor.app.Host.next;
import static com.renvenor.app.Host.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;

import com.renvenor.app.ContactsHost;
import com.renvenor.app.Host;
import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.contactpicker.PickContactActivity;
import com.renvenor.app.navigationdrawer.NavigationList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.backend.BackendServer;

/** Family sharing, from the drawer's settings row. */
@RunWith(RobolectricTestRunner.class)
public class FamilySharingTest {

    private Application app;
    private FamilySharingActivity family;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        BackendServer.start();
        ContactsHost.install();
    }

    /** Another subscriber makes the child a member of its family, through the backend. */
    static void addedByOther(String parent, String child, int relation) throws Exception {
        post("subsFamily", new JSONObject().put("function", 1).put("tnumber", parent).put("authKey", BackendServer.signIn(parent))
                .put("subscriberFamily", child).put("relation", relation).put("permissionIdList", new JSONArray().put(1)));
    }

    /** The family as the server holds it for the signed-in user. */
    private JSONObject serverFamily() throws Exception {
        return new JSONObject(post("familyDetails", new JSONObject().put("tnumber", AppSharedPreferences.getUserId(app))
                .put("authKey", AppSharedPreferences.getAuthenticationTocken(app))));
    }

    /** Signs the number in and opens family sharing from the settings row of the drawer. */
    private void open(String number) {
        Host.register(app, "44", number);
        MainActivity main = (MainActivity) Host.start(MainActivity.class);
        main.onNavigationDrawerItemSelected(NavigationList.POSITION_SETTINGS);
        main.getSupportFragmentManager().executePendingTransactions();
        main.findViewById(R.id.settings_familysharing).performClick();
        family = Robolectric.buildActivity(FamilySharingActivity.class, next(main, FamilySharingActivity.class)).setup().get();
    }

    private Fragment shown() {
        family.getSupportFragmentManager().executePendingTransactions();
        return family.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private List<String> texts() {
        Host.waitFor(() -> true);
        return Host.texts(family);
    }

    private static void confirmDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        shown.get(shown.size() - 1).findViewById(R.id.buttonYes).performClick();
    }

    /** The number as the contact picker hands it back. */
    private void pick(String number) {
        family.findViewById(R.id.pickAjuraContact).performClick();
        shadowOf(family).receiveResult(next(family, PickContactActivity.class), Activity.RESULT_OK,
                new Intent().putExtra(PickContactActivity.CONTACT_NUMBER, number));
    }

    private void relation(int item) {
        family.findViewById(R.id.menuRelationShip).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    /** Add new: a picked contact, a relation and the first permission, saved; the server's answer awaited. */
    private void add(String number) {
        family.findViewById(R.id.addNewFamilyMember).performClick();
        assertTrue(shown() instanceof AddFamilyMemberFragment);
        pick(number);
        relation(R.id.relationship_2);
        family.findViewById(R.id.checkedTextView1).performClick();
        assertTrue(family.findViewById(R.id.buttonSave).isEnabled());
        ShadowDialog.reset();
        family.findViewById(R.id.buttonSave).performClick();
        Host.waitFor(() -> dialogMessage() != null || shown() instanceof FamilySharingFragment);
    }

    private View memberRow() {
        RecyclerView members = family.findViewById(R.id.familyMembersRecyclerView);
        assertTrue(Host.waitFor(() -> members.isShown() && members.getChildCount() == 1));
        return members.getChildAt(0);
    }

    @Test
    public void addEditAndDeleteAMember() throws Exception {
        BackendServer.signIn("447700932302");
        ContactsHost.addContact("Carol Child", "+447700932302");
        open("7700932301");
        assertTrue(Host.waitFor(() -> texts().contains(app.getString(R.string.no_family_member))));
        assertFalse(family.findViewById(R.id.parentCardView).isShown());

        add("+447700932302");
        assertTrue(shown() instanceof FamilySharingFragment);
        memberRow();
        List<String> texts = texts();
        assertTrue(texts.toString(), texts.contains("Carol Child") && texts.contains("+447700932302") && texts.contains("(Family)"));

        // edit: the second permission and another relation
        memberRow().findViewById(R.id.editMember).performClick();
        assertTrue(shown() instanceof EditFamilyMemberFragment);
        assertFalse(family.findViewById(R.id.buttonSave).isEnabled());
        family.findViewById(R.id.checkedTextView2).performClick();
        relation(R.id.relationship_1);
        family.findViewById(R.id.buttonSave).performClick();
        assertTrue(Host.waitFor(() -> shown() instanceof FamilySharingFragment && texts().contains("(Spouse)")));
        JSONObject member = serverFamily().getJSONArray("subsFamilyDetails").getJSONObject(0);
        assertEquals("[1,2]", member.getJSONArray("permissionIdList").toString());
        assertEquals(1, member.getInt("relation"));

        ShadowDialog.reset();
        memberRow().findViewById(R.id.deleteMember).performClick();
        assertEquals("Remove Carol Child from your family?", dialogMessage());
        confirmDialog();
        assertTrue(Host.waitFor(() -> texts().contains(app.getString(R.string.no_family_member))));
        assertEquals(0, serverFamily().getJSONArray("subsFamilyDetails").length());
    }

    @Test
    public void membersTheServerRefuses() throws Exception {
        BackendServer.signIn("447700932305");
        addedByOther("447700932304", "447700932305", 2);
        open("7700932303");
        family.findViewById(R.id.addNewFamilyMember).performClick();
        assertTrue(shown() instanceof AddFamilyMemberFragment);
        pick("+447700932303");
        assertEquals(app.getString(R.string.self_adding_as_family_msg), ShadowToast.getTextOfLatestToast());
        family.onBackPressed();

        add("+447700932399");
        assertEquals(app.getString(R.string.child_not_ajura_user_sharing_msg), dialogMessage());
        family.onBackPressed();
        add("+447700932305");
        assertEquals(app.getString(R.string.child_already_has_a_parent_msg), dialogMessage());
    }

    @Test
    public void parentCardDetailsAndLeavingTheParent() throws Exception {
        ContactsHost.addContact("Pat Parent", "+447700932306");
        Host.register(app, "44", "7700932307");
        addedByOther("447700932306", "447700932307", 3);
        open("7700932307");
        assertTrue(Host.waitFor(() -> texts().contains("Family of Pat Parent")));
        List<String> texts = texts();
        assertTrue(texts.toString(), family.findViewById(R.id.parentCardView).isShown() && texts.contains("+447700932306") && texts.contains("(Friend)"));

        // the parent's details are shown, not editable
        family.findViewById(R.id.infoParent).performClick();
        assertTrue(shown() instanceof EditFamilyMemberFragment);
        texts = texts();
        assertTrue(texts.toString(), texts.contains("Pat Parent") && texts.contains("Friend"));
        assertFalse(family.findViewById(R.id.buttonSave).isShown());
        family.onBackPressed();

        // the parent cannot be added as a member
        add("+447700932306");
        assertEquals("Pat Parent is your family parent and cannot be added as a member.", dialogMessage());
        family.onBackPressed();

        assertTrue(Host.waitFor(() -> family.findViewById(R.id.parentCardView).isShown()));
        ShadowDialog.reset();
        family.findViewById(R.id.deleteParent).performClick();
        assertEquals("Leave Pat Parent's family?", dialogMessage());
        confirmDialog();
        assertTrue(Host.waitFor(() -> !family.findViewById(R.id.parentCardView).isShown()));
        assertEquals("-1", serverFamily().getString("parentNumber"));
    }
}
