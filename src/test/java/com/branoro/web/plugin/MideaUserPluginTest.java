/*
 * Checks how MideaUserPlugin answers about the user from a notes page. isLogin and getUser answer
 * at once from the logged-in session, while mideaFinanceLogin answers later and is awaited.
 * getContact goes through the system contact picker: the test registers PhoneContacts under the
 * contacts authority, starts the pick and delivers a result URI for contact 5, after which the
 * plugin reads the contact's name and phone number from that provider.
 */
package com.branoro.web.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.branoro.start.AppTestSupport;
import com.branoro.start.StartedApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job: a module page asks who the user is (MideaUserPlugin getUser / isLogin through the web service). */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
public class MideaUserPluginTest {

    @Test
    public void getUserAnswersTheLoggedInUser() throws Exception {
        H5Page page = H5Page.openNotes();
        JSONArray login = page.exec("MideaUserPlugin", "isLogin", "[]");
        assertEquals(login.toString(), true, login.getBoolean(0));
        assertTrue(((JSONObject) H5Page.message(login)).getBoolean("isLogin"));

        JSONArray result = page.exec("MideaUserPlugin", "getUser", "[]");
        assertEquals(result.toString(), true, result.getBoolean(0));
        JSONObject user = (JSONObject) H5Page.message(result);
        assertEquals("alice", user.getString("uid"));
        assertEquals("Alice", user.getString("cn"));
        assertEquals("Research", user.getString("departmentName"));
        assertEquals("Engineer", user.getString("positionName"));
        // The token's value is not fixed by the test setup, so only a non-empty string is
        // required.
        assertTrue(user.getString("ssoToken"), user.getString("ssoToken").length() > 0);
    }

    @Test
    public void phoneContactPickedComesBackWithItsNumber() throws Exception {
        // Registering the provider before the page opens makes the plugin's contact queries reach
        // PhoneContacts.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        H5Page page = H5Page.openNotes();
        page.exec("MideaUserPlugin", "getContact", "[]");
        Intent pick = AppTestSupport.nextStarted(2000);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
        // Only the contact URI ending in 5 comes back, as a picker would return it; name and
        // number are then looked up through the provider.
        page.deliver(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "5")));
        JSONArray result = page.result(page.lastId("MideaUserPlugin"));
        assertTrue(String.valueOf(result), result.getBoolean(0));
        JSONObject contact = (JSONObject) H5Page.message(result);
        assertEquals("Carol", contact.getString("name"));
        assertEquals("+86 757 1234", contact.getString("phone"));
    }

    @Test
    public void financeLoginAnswersTheUserItLoggedIn() throws Exception {
        H5Page page = H5Page.openNotes();
        // The credentials must match an account on the test servers; the answer arrives later,
        // hence awaitResult.
        page.exec("MideaUserPlugin", "mideaFinanceLogin", "[{\"userName\":\"alice\",\"password\":\"alice1234\"}]");
        JSONArray result = page.awaitResult("MideaUserPlugin");
        assertNotNull("no answer to the login", result);
        assertTrue(result.toString(), result.getBoolean(0));
        assertEquals("alice", ((JSONObject) H5Page.message(result)).getString("uid"));
    }

    /** The phone's contacts: one contact, id 5, with one number. */
    public static class PhoneContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Answers two kinds of query. Phone-number queries, recognised by the Phone content URI
         * prefix, return the number only when the first selection argument is "5"; every other URI
         * is treated as a contact lookup keyed by its last path segment. Unknown ids give empty
         * cursors rather than null.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                // The contact id is expected as the first selection argument of the phone query.
                if ("5".equals(args[0])) {
                    phones.addRow(new Object[]{"+86 757 1234"});
                }
                return phones;
            }
            MatrixCursor contacts = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            if ("5".equals(uri.getLastPathSegment())) {
                // HAS_PHONE_NUMBER of 1 tells the reader that a phone query for this contact is
                // worth making.
                contacts.addRow(new Object[]{"5", "Carol", 1});
            }
            return contacts;
        }

        /**
         * Type lookups and writes are not supported: they return null or zero.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
