/*
 * Adds an employee carol to the server directory with a post, employee number and mobile, logs her
 * in and loads the platform user. The sticky GetUserInfoEvent must report success. MapSDK's
 * current user must then carry the directory fields and the user role, and be stored as the last
 * login.
 */
package com.branoro.map.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.model.MapUserInfo;
import com.branoro.stub.platform.Directory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job: after the IM login the app loads the platform user (user/get) with the IM-issued token. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoadUserAfterLoginTest {

    @Test
    public void userComesFromTheServersDirectory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The third argument places carol in department 2, whose full name the test expects to
        // read Branoro/Research.
        Directory.Emp carol = PlatformTestSupport.server().getDirectory().addEmp("carol", "Carol", "2");
        carol.position = "Architect";
        carol.employeeNumber = "E042";
        carol.mobile = "13800138000";

        PlatformTestSupport.imLogin(app, "carol");
        // loadUser removes any sticky GetUserInfoEvent before requesting, so the event returned
        // belongs to this login and not to an earlier test.
        MdEvent.GetUserInfoEvent event = PlatformTestSupport.loadUser();

        assertNotNull("no GetUserInfoEvent", event);
        assertEquals(MdEvent.Status.Success, event.getState());
        MapUserInfo user = MapSDK.getCurrentUser();
        assertEquals("carol", user.getUid());
        assertEquals("Carol", user.getName());
        assertEquals("Branoro/Research", user.getFullDeptName());
        assertEquals("Architect", user.getPositionName());
        // The employee number is not a direct getter on MapUserInfo; it is read from the extras
        // through the UserExtras class.
        assertEquals("E042", user.getExtras(MapUserInfo.UserExtras.class).getEmployeeNumber());
        assertTrue(MapSDK.hasRole("user"));
        // the user is kept in the map database as the last login
        assertEquals("carol", MapSDK.getLastUser().getUid());
    }
}
