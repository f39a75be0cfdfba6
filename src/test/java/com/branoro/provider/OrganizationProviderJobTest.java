/*
 * Checks that the directory synced after alice's login can be read by another app through the
 * content provider registered for the authority com.branoro.provider.organization. The test
 * reaches the main screen, serves the directory downloads and waits until bob is stored. It then
 * resolves the provider through the package manager, checks that it is exported and queries the
 * user and dept URIs for single columns.
 */
package com.branoro.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import com.branoro.activity.MainActivity;
import com.branoro.activity.OrganizationJobsTest;
import com.branoro.start.AppTestSupport;
import com.branoro.start.StartedApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The organisation content provider as another app reads it: found by its authority (the
 * manifest's, exported), answering from the directory the app synced after login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
public class OrganizationProviderJobTest {

    @Test
    public void anotherAppReadsTheDirectory() throws Exception {
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        assertNotNull(main);
        // Serving the downloads and awaiting bob before any query means the cursors read rows
        // written by the sync rather than an empty table.
        AppTestSupport.serveDownloads();
        assertNotNull(OrganizationJobsTest.awaitUser("bob"));

        ProviderInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveContentProvider("com.branoro.provider.organization", 0);
        assertNotNull("registered", info);
        assertTrue("other apps may read it", info.exported);

        Cursor bob = RuntimeEnvironment.getApplication().getContentResolver()
                .query(Uri.parse("content://com.branoro.provider.organization/user/bob"), null, null, null, null);
        assertTrue(bob.moveToFirst());
        assertEquals("Bob", bob.getString(bob.getColumnIndex("cn")));
        // Bob's department number is "3", and the dept/3 URI answers with the department name
        // "Sales".
        assertEquals("3", bob.getString(bob.getColumnIndex("departmentnumber")));
        bob.close();

        Cursor sales = RuntimeEnvironment.getApplication().getContentResolver()
                .query(Uri.parse("content://com.branoro.provider.organization/dept/3"), null, null, null, null);
        assertTrue(sales.moveToFirst());
        assertEquals("Sales", sales.getString(sales.getColumnIndex("departmentName")));
        sales.close();
    }
}
