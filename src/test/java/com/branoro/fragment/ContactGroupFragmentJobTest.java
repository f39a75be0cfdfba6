/*
 * Robolectric tests of the contacts tab, run against the started app. One test stars a colleague
 * from his card, finds his row in the main window, opens the card from it and deletes it after
 * confirming, then checks the server through the app's own REST client. The other feeds six rows
 * straight to the grouped adapter and checks the section lookups used for fast scrolling.
 * starAndOpenContacts is public and static, so other tests can reuse it.
 */
package com.branoro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.activity.MainActivity;
import com.branoro.activity.OrganizationJobsTest;
import com.branoro.activity.VCardActivity;
import com.branoro.activity.VCardJobsTest;
import com.branoro.adapter.ContactGroupAdapter;
import com.branoro.bean.ContactBean;
import com.branoro.model.ContactGroupInfo;
import com.branoro.rest.RxImRestClient;
import com.branoro.start.AppTestSupport;
import com.branoro.start.StartedApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts tab: the colleagues the user starred (on a card), from the contact server; a row
 * opens the card, its delete (after confirming) un-stars on the server and leaves the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
public class ContactGroupFragmentJobTest {

    /**
     * Depth-first search of the view tree for the first row, marked by the swipe id, whose texts
     * include the given string; each child is checked before its own children are searched, and
     * null means no such row.
     */
    private static View rowOf(View root, String text) {
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getId() == com.branoro.connect.R.id.swipe && AppTestSupport.texts(child).contains(text)) {
                    return child;
                }
                View found = rowOf(child, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The user stars the colleague found by keyword on his card, then opens the contacts tab. */
    public static void starAndOpenContacts(MainActivity main, String keyword) throws Exception {
        // Opens the card found by the keyword, stars it through the add_or_del view and waits for
        // the server call.
        Activity card = VCardJobsTest.openCard(main, keyword);
        AppTestSupport.click(card, "add_or_del");
        AppTestSupport.settle(1500);
        // The card is closed so the main activity is in front again before its contacts tab is
        // clicked.
        card.finish();
        AppTestSupport.click(main, "home_tab_contact");
        AppTestSupport.settle(1000);
    }

    @Test
    public void contactsTabListsStarredColleagues() throws Exception {
        // Main screen after login and sync; the server checks below are made for the user alice.
        MainActivity main = OrganizationJobsTest.startSynced();
        // Alice stars Bob on his card
        starAndOpenContacts(main, "bob");
        View list = main.getWindow().getDecorView();
        View bob = rowOf(list, "Bob");
        // The message lists every text on the screen, so a failure shows what was drawn instead.
        assertNotNull(AppTestSupport.texts(list), bob);

        bob.findViewById(com.branoro.map.R.id.container).performClick();
        // Waits up to 3000 ms for the next started activity and returns its intent.
        Intent open = AppTestSupport.nextStarted(3000);
        assertEquals(VCardActivity.class.getName(), open.getComponent().getClassName());
        // The card is addressed by user id, the lower-case "bob", not by the shown name.
        assertEquals("bob", open.getStringExtra("uid"));
        AppTestSupport.settle(200);

        // The delete action only asks; the positive button of the latest dialog confirms it.
        bob.findViewById(com.branoro.connect.R.id.del_tv).performClick();
        AppTestSupport.settle(500);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle(1500);
        // Reads the server back through the same REST client the app uses, so the check sees the
        // server's state rather than the list.
        RxImRestClient client = ContactBean.getInstance(RuntimeEnvironment.getApplication()).getRxRestClient();
        // The first contact group of alice in that organisation must now hold no contacts.
        assertTrue(client.getListContactsGroupByUid("branoroconnect01", "alice").blockingFirst().getData().get(0).getContactsesList().isEmpty());
        assertTrue(AppTestSupport.texts(list), rowOf(list, "Bob") == null);
    }

    @Test
    public void fastScrollJumpsToTheFirstRowOfEachGroup() {
        // two groups of three: the second group starts at row 3
        List<ContactGroupInfo> rows = new ArrayList<>();
        // Six rows in two groups, each given a uid from the current list size, u0 to u5.
        for (String group : new String[]{"Starred", "Starred", "Starred", "Team", "Team", "Team"}) {
            ContactGroupInfo info = new ContactGroupInfo();
            info.setGroupName(group);
            info.setUid("u" + rows.size());
            rows.add(info);
        }
        ContactGroupAdapter adapter = new ContactGroupAdapter(RuntimeEnvironment.getApplication());
        adapter.setItems(rows);
        // Section 1, Team, starts at its first row, position 3.
        assertEquals(3, adapter.getPositionForSection(1));
        // Position 2 is the last Starred row, so its section is 0; position 4 lies in Team,
        // section 1.
        assertEquals(0, adapter.getSectionForPosition(2));
        assertEquals(1, adapter.getSectionForPosition(4));
    }
}
