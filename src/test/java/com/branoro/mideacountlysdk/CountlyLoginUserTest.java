/*
 * Starts the app to its main screen as alice and polls the analytics receiver for the
 * app_base_action login report. One test checks that the name, post, department name and
 * department number each sit in their own field. The other turns off the phone-state permission
 * and checks that a login report for alice is still sent, restoring the permission afterwards.
 */
package com.branoro.mideacountlysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.branoro.start.AppTestSupport;
import com.branoro.start.StartedApp;
import com.branoro.stub.modules.CountlyEndpoints;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTelephonyManager;

/** Job: the login reported to analytics carries the user's name, post, department and its number, each in its field. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
public class CountlyLoginUserTest {

    @Test
    public void loginReportNamesTheUserInTheRightFields() throws Exception {
        AppTestSupport.startToMain("alice", "alice1234");
        JsonObject login = null;
        // Polls for up to 30 rounds of 200 ms. Only a report that has user_name and names alice's
        // account counts, so a report for alice without user details is passed over.
        for (int i = 0; i < 30 && login == null; i++) {
            for (CountlyEndpoints.Message m : AppTestSupport.servers().modules.countly.messages()) {
                if ("app_base_action".equals(m.topic) && m.json.has("user_name")
                        && m.json.has("user_account") && "alice".equals(m.json.get("user_account").getAsString())) {
                    login = m.json;
                }
            }
            AppTestSupport.settle(200);
        }
        assertNotNull("no login report with the user", login);
        // The expected values are alice's directory entry: display name, post, the department's
        // name and its code.
        assertEquals("Alice", login.get("user_name").getAsString());
        assertEquals("Engineer", login.get("user_post").getAsString());
        assertEquals("Research", login.get("user_dept").getAsString());
        assertEquals("0101", login.get("user_dept_number").getAsString());
    }

    /** On a current Android an ordinary app may not read the phone's identifiers; the login is still reported. */
    @Test
    public void loginIsReportedWhenThePhoneWithholdsItsIdentifiers() throws Exception {
        ShadowTelephonyManager phone = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.telephony.TelephonyManager.class));
        // Without this permission the phone's identifiers cannot be read, which is the case under
        // test.
        phone.setReadPhoneStatePermission(false);
        try {
            assertNotNull(AppTestSupport.startToMain("alice", "alice1234"));
            boolean reported = false;
            for (int i = 0; i < 30 && !reported; i++) {
                for (CountlyEndpoints.Message m : AppTestSupport.servers().modules.countly.messages()) {
                    // The or-assignment keeps reported true once any message in any round matches.
                    // Unlike the first test, this check does not require user_name.
                    reported |= "app_base_action".equals(m.topic) && m.json.has("user_account")
                            && "alice".equals(m.json.get("user_account").getAsString());
                }
                AppTestSupport.settle(200);
            }
            assertTrue("no login report", reported);
        } finally {
            // Restored in finally so the shadow gets its permission back even when an assertion
            // fails.
            phone.setReadPhoneStatePermission(true);
        }
    }
}
