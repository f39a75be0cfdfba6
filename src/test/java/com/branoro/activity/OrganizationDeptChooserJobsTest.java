/*
 * Follows create group > by department from the message tab's add menu. The test climbs to the top
 * of the tree through the breadcrumb, ticks Sales and confirms. It then reads the finished
 * chooser's result code and extras.
 */
package com.branoro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.ListView;

import com.branoro.model.OrganizationNode;
import com.branoro.start.AppTestSupport;
import com.branoro.start.StartedApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The department chooser, as "create group > by department" opens it from the message tab's menu:
 * the user ticks a department and confirms; the result names the group after it and lists its
 * people.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
public class OrganizationDeptChooserJobsTest {

    @Test
    public void chooseADepartmentForAGroup() throws Exception {
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        assertNotNull(main);
        AppTestSupport.serveDownloads();
        // Requires a synced record for bob before the chooser opens, because the result is later
        // checked for his uid.
        assertNotNull(OrganizationJobsTest.awaitUser("bob"));
        AppTestSupport.click(main, "btn_add");
        AppTestSupport.settle(500);
        Dialog menu = ShadowDialog.getLatestDialog();
        // The add button's dialog holds the create-group entry, which must open
        // CreateGroupActivity.
        menu.findViewById(com.branoro.connect.R.id.view_create_group_chat).performClick();
        Activity create = AppTestSupport.openNext(3000);
        assertTrue(create instanceof CreateGroupActivity);
        AppTestSupport.click(create, "group_by_department");
        Activity chooser = AppTestSupport.openNext(3000);
        assertTrue(chooser instanceof OrganizationDeptChooserActivity);
        AppTestSupport.settle(1500);

        // up to the top of the tree (breadcrumb), then tick Sales
        ((android.support.v7.widget.RecyclerView) AppTestSupport.find(chooser, "recyclerView"))
                .findViewHolderForAdapterPosition(1).itemView.performClick();
        AppTestSupport.settle(1000);
        ListView list = (ListView) AppTestSupport.find(chooser, "listView");
        int sales = -1;
        // Scans every list item; the last one named Sales wins, and sales stays at -1 when none
        // matches.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof OrganizationNode && "Sales".equals(((OrganizationNode) item).getName())) sales = i;
        }
        // getChildAt takes an index among visible rows, so the position is offset by the first
        // visible position; a Sales row scrolled out of view would give null.
        assertTrue(AppTestSupport.texts(list), sales >= 0);
        ((CheckBox) list.getChildAt(sales - list.getFirstVisiblePosition()).findViewById(com.branoro.R.id.checkbox)).performClick();
        AppTestSupport.settle(1500);
        AppTestSupport.click(chooser, "ok");
        AppTestSupport.settle(1500);

        assertTrue(chooser.isFinishing());
        // Confirming must finish the chooser with RESULT_OK, and the group name must equal the
        // chosen department's name.
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertEquals("Sales", shadowOf(chooser).getResultIntent().getStringExtra("group_name"));
        // The uid JSON must include bob, and the extras are printed if it does not.
        assertTrue(String.valueOf(shadowOf(chooser).getResultIntent().getExtras()),
                shadowOf(chooser).getResultIntent().getStringExtra("uids_identifier_json").contains("bob"));
    }
}
