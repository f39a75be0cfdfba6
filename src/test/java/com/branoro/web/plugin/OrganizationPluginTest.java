/*
 * Checks OrganizationPlugin against the organisation data the app syncs and against the department
 * chooser. fetchDepart reads a department from the local database only after the sync has written
 * it, so the first test drives ConnectService until department 2 appears. chooseDepart starts
 * DepartChooseActivity; the picks come back in the choose_depart extra, and a cancelled chooser
 * must still answer the page with a false flag.
 */
package com.branoro.web.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.branoro.choose.DepartChooseActivity;
import com.branoro.database.dao.OrganizationDepartDao;
import com.branoro.service.ConnectService;
import com.branoro.start.AppTestSupport;
import com.branoro.start.StartedApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job: a module page reads a department of the synced organisation, and picks departments (OrganizationPlugin). */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
public class OrganizationPluginTest {

    @Test
    public void fetchDepartAnswersTheSyncedDepartmentWithItsPeople() throws Exception {
        H5Page page = H5Page.openNotes();
        // the organisation sync the main screen started runs in its service
        for (int i = 0; i < 100 && OrganizationDepartDao.getInstance().queryForId("2") == null; i++) {
            AppTestSupport.runStartedServices(ConnectService.class);
            AppTestSupport.settle(200);
        }
        JSONArray result = page.exec("OrganizationPlugin", "fetchDepart", "[{\"departId\":\"2\",\"withUser\":true}]");
        assertTrue(result.toString(), result.getBoolean(0));
        // The message is a JSON string holding chooseDepart and, because withUser was true, the
        // department's users.
        JSONObject depart = new JSONObject((String) H5Page.message(result));
        assertTrue(depart.toString(), depart.getJSONObject("chooseDepart").toString().contains("Research"));
        assertTrue(depart.toString(), depart.getJSONArray("users").toString().contains("alice"));

        // An unknown id must fail rather than answer with an empty department.
        JSONArray missing = page.exec("OrganizationPlugin", "fetchDepart", "[{\"departId\":\"no-such\"}]");
        assertFalse(missing.toString(), missing.getBoolean(0));
    }

    @Test
    public void chooseDepartReturnsThePickedDepartments() throws Exception {
        H5Page page = H5Page.openNotes();
        page.exec("OrganizationPlugin", "chooseDepart", "[{\"limit\":0}]");
        Intent chooser = AppTestSupport.nextStarted(2000);
        assertEquals(DepartChooseActivity.class, AppTestSupport.activityClass(chooser));
        // no limit given: one department
        assertEquals(1, chooser.getIntExtra("limit", 0));
        // The chooser hands back its picks as a JSON array string, and the page's answer must
        // include the picked department's name.
        page.deliver(chooser, Activity.RESULT_OK, new Intent().putExtra("choose_depart", "[{\"departmentNumber\":\"3\",\"displayName\":\"Sales\"}]"));
        JSONArray result = page.result(page.lastId("OrganizationPlugin"));
        assertTrue(String.valueOf(result), result.getBoolean(0));
        assertTrue(result.toString(), result.toString().contains("Sales"));
    }

    @Test
    public void chooserLeftWithoutChoosingAnswersThePage() throws Exception {
        H5Page page = H5Page.openNotes();
        page.exec("OrganizationPlugin", "chooseDepart", "[{\"limit\":1}]");
        Intent chooser = AppTestSupport.nextStarted(2000);
        assertEquals(DepartChooseActivity.class, AppTestSupport.activityClass(chooser));
        // Cancelling with no data intent must still complete the pending call.
        page.deliver(chooser, Activity.RESULT_CANCELED, null);
        JSONArray result = page.result(page.lastId("OrganizationPlugin"));
        assertNotNull("the page got no answer", result);
        assertFalse(result.toString(), result.getBoolean(0));
    }
}
