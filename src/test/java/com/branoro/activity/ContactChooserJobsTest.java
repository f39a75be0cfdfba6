/*
 * Tests of the people and chat chooser, driven through Robolectric. One test shares a card: it
 * opens the chooser from the card's more menu, searches a name, taps the single hit, confirms, and
 * checks the IM server's pending queue for that user grew by one. Another fills the phone-contact
 * chooser's private adapter by reflection and checks that an excluded number's chip has no delete.
 * The last three open the chooser to add members to a chat that already holds "bob" (through
 * openAddingTo), reach him by search, by frequent contacts or by a group's members, and check that
 * tapping him leaves him as the one pick.
 */
package com.branoro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.branoro.adapter.ContactBookChooseHorizontalAdapter;
import com.branoro.fragment.ContactGroupFragmentJobTest;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.model.ContactSortModel;
import com.branoro.model.SortModel;
import com.branoro.type.OrganizationActionType;
import com.branoro.start.AppTestSupport;
import com.branoro.start.StartedApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The people and chat chooser, as a card's "share into a chat" opens it: the user searches a
 * colleague, picks him, confirms; the card's text goes to him over the IM server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
public class ContactChooserJobsTest {

    @Test
    public void shareCardToAColleague() throws Exception {
        Activity card = VCardJobsTest.openCard("alice");
        AppTestSupport.click(card, "action_more");
        AppTestSupport.settle(300);
        // The share entry sits in the dialog that the more button just opened, so it is taken from
        // the latest dialog by its id in the connect module's resources.
        ShadowDialog.getLatestDialog().findViewById(com.branoro.connect.R.id.share_connect_layout).performClick();
        Activity chooser = AppTestSupport.openNext(5000);
        assertTrue(chooser instanceof ContactChooserActivity);
        AppTestSupport.settle(500);

        AppTestSupport.click(chooser, "search");
        AppTestSupport.settle(500);
        ((EditText) AppTestSupport.find(chooser, "search")).setText("bob");
        // The long settle gives the search time to return and fill the result list before it is
        // counted.
        AppTestSupport.settle(2000);
        ListView found = (ListView) AppTestSupport.find(chooser, "listView");
        assertEquals(1, found.getCount());
        // The queue length is read before the tap, so the final check asks for a rise of exactly
        // one and does not depend on messages already waiting there.
        int pending = AppTestSupport.servers().im.pendingCount("bob");
        found.performItemClick(found.getChildAt(0), 0, 0);
        AppTestSupport.settle(300);
        // The confirm prompt is the newest dialog shown after the row tap; its positive button is
        // what sends the card.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle(3000);
        // The chooser finishing after the send shows that the share went through and closed the
        // screen.
        assertTrue(chooser.isFinishing());
        assertEquals("the card reached Bob's queue", pending + 1, AppTestSupport.servers().im.pendingCount("bob"));
    }

    @Test
    public void phoneContactOnTheExcludedListHasNoDelete() throws Exception {
        AppTestSupport.grantPermissions();
        ContactBookChooserActivity chooser = Robolectric.buildActivity(ContactBookChooserActivity.class).setup().get();
        SortModel name = new SortModel();
        name.setName("Carol");
        ContactSortModel carol = new ContactSortModel();
        carol.setSortModel(name);
        carol.setNumber("13800000001");
        // mAdapter is private, so reflection reaches it; renaming the field makes getDeclaredField
        // throw NoSuchFieldException here.
        Field field = ContactBookChooserActivity.class.getDeclaredField("mAdapter");
        field.setAccessible(true);
        ((ContactBookChooseHorizontalAdapter) field.get(chooser)).setExcluded(Collections.singletonList("13800000001"));
        chooser.addUid(carol);
        chooser.refreshSelected();
        AppTestSupport.settle(500);
        RecyclerView selected = (RecyclerView) AppTestSupport.find(chooser, "selected");
        // Carol is the only pick, so child 0 of the selected strip is her chip, and its del view
        // must be GONE.
        assertEquals(View.GONE, selected.getChildAt(0).findViewById(com.branoro.connect.R.id.del).getVisibility());
    }

    /** The chooser as a chat's settings open it to add people, with uid already in the chat. */
    private static ContactChooserActivity openAddingTo(String uid) throws Exception {
        ArrayList<UserIdentifierInfo> members = new ArrayList<>();
        // Each preset member carries the app key from MIMClient together with the uid.
        members.add(new UserIdentifierInfo(uid, MIMClient.getAppKey()));
        // The builder asks for a result, the ADD_MEMBER action and multiple choice, with the
        // preset members passed in.
        Intent intent = ContactChooserActivity.intent(RuntimeEnvironment.getApplication()).members(members)
                .forResult(true).actionType(OrganizationActionType.ADD_MEMBER).singleChoice(false).build();
        ContactChooserActivity chooser = (ContactChooserActivity) AppTestSupport.open(intent);
        AppTestSupport.settle(500);
        return chooser;
    }

    /** Taps the row of the shown list that names text, then lets the screen settle. */
    private static void tapRow(Activity chooser, String text) throws Exception {
        AppTestSupport.tapText(AppTestSupport.find(chooser, "listView"), text);
        AppTestSupport.settle(300);
    }

    /** Taps Bob's row of the shown list: he stays the one pick. */
    private static void tapBobAndCheckHeStaysPicked(ContactChooserActivity chooser) throws Exception {
        tapRow(chooser, "Bob");
        // Exactly one entry, whose account is "bob": the tap neither drops the preset member nor
        // adds him a second time.
        assertEquals(1, chooser.getJidList().size());
        assertEquals("bob", chooser.getJidList().get(0).getAccount());
    }

    @Test
    public void aMemberAlreadyInTheChatStaysPickedWhenTappedInSearch() throws Exception {
        OrganizationJobsTest.startSynced();
        // The search runs over users known on the phone, so it waits until the synced organisation
        // holds "bob".
        OrganizationJobsTest.awaitUser("bob");
        ContactChooserActivity chooser = openAddingTo("bob");
        AppTestSupport.click(chooser, "search");
        AppTestSupport.settle(500);
        ((EditText) AppTestSupport.find(chooser, "search")).setText("bob");
        AppTestSupport.settle(2000);
        tapBobAndCheckHeStaysPicked(chooser);
    }

    @Test
    public void aMemberAlreadyInTheChatStaysPickedWhenTappedInFrequentContacts() throws Exception {
        // Starring "bob" puts him in the frequent contacts list that contact_common_ll opens.
        ContactGroupFragmentJobTest.starAndOpenContacts(OrganizationJobsTest.startSynced(), "bob");
        ContactChooserActivity chooser = openAddingTo("bob");
        AppTestSupport.click(chooser, "contact_common_ll");
        AppTestSupport.settle(1500);
        tapBobAndCheckHeStaysPicked(chooser);
    }

    @Test
    public void aMemberAlreadyInTheChatStaysPickedWhenTappedInAGroupsMembers() throws Exception {
        GroupPaths paths = new GroupPaths();
        try {
            // The group is created by a peer before the app starts, so its member list already
            // includes "bob" when the chooser shows groups.
            GroupPaths.createGroup(paths.peer("alice", "pc"), "Pickers", null, "bob");
            OrganizationJobsTest.startSynced();
            OrganizationJobsTest.awaitUser("bob");

            ContactChooserActivity chooser = openAddingTo("bob");
            AppTestSupport.click(chooser, "contact_group_ll");
            AppTestSupport.settle(1500);
            tapRow(chooser, "Pickers");
            // The first settle, inside tapRow, covers the tap; this second one gives the group's
            // member list time to load.
            AppTestSupport.settle(1500);
            tapBobAndCheckHeStaysPicked(chooser);
        } finally {
            // Closing in finally releases the peers even when an assertion above fails.
            paths.close();
        }
    }
}
