/*
 * Checks how the organisation sync applies the contact_access rules. OrgTestApp plays the
 * application's part through IOrgContext, returning the org server URL and the rule list from two
 * fields the test sets, and it runs posted work at once on the calling thread. The test adds
 * departments and users to the server directory and sets include, exclude and hide rules. It
 * resets the OrganizationBean singleton and the local department and user tables, starts a sync
 * and waits for HideSyncLoadingEvent. Then it checks which departments and users were stored and
 * which are visible.
 */
package com.branoro.map.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.branoro.IOrgContext;
import com.branoro.bean.OrganizationBean;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.model.UserInfo;
import com.branoro.database.dao.OrganizationDepartDao;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.events.HideSyncLoadingEvent;
import com.branoro.model.OrganizationDepart;
import com.branoro.model.OrganizationUser;
import com.branoro.stub.platform.Directory;
import com.branoro.stub.platform.PlatformStubServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Rules: the organisation include / exclude / hide rules of the login's contact_access, applied by
 * OrganizationBean to the packages the server builds from its directory.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = OrgRulesTest.OrgTestApp.class)
public class OrgRulesTest {

    /** The application's part in the organisation sync (ConnectApplication in the app). */
    public static class OrgTestApp extends CommonApplication implements IOrgContext {
        /**
         * Null until the test assigns the server's contact URL after login.
         */
        String orgServerUrl;
        /**
         * Starts as an empty JSON array, meaning no rules until the test assigns a list.
         */
        String contactAccess = "[]";

        @Override public String getOrgServerUrl() { return orgServerUrl; }
        @Override public String getContactAccessList() { return contactAccess; }
        @Override public void reportException(Exception e) { e.printStackTrace(); }
        /**
         * Token and uid come from MapSDK, so they reflect whatever the last imLogin set.
         */
        @Override public String getAccessToken() { return MapSDK.getAccessToken(); }
        @Override public String getUid() { return MapSDK.getUid(); }
        @Override public String getBaseAppKey() { return PlatformTestSupport.APP_KEY; }
        @Override public boolean isLock() { return false; }
        @Override public void setLock(boolean val) { }
        @Override public String getServerPackageName() { return getPackageName(); }
        @Override public String getNickName(String uid) { return uid; }
        @Override public String getNickName(String uid, String defaultVal) { return defaultVal; }
        @Override public String getLastName() { return null; }
        @Override public String getLastUid() { return MapSDK.getUid(); }
        @Override public String getLanguage() { return "zh_CN"; }
        @Override public UserInfo getMcUser() { return null; }
        @Override public List<String> getGroupMembers(String conversationId) { return null; }
        @Override public UserInfo getUserByUid(String uid) { return null; }
        @Override public List<UserInfo> getMembersById(String id) { return null; }
        @Override public void glidePause() { }
        @Override public void glideResume() { }
        @Override public JSONObject createH5Extra(Map<String, String> map) { return new JSONObject(); }
        @Override public int getServiceRecMode(int val) { return val; }
        @Override public Object regLinkBean(FragmentActivity activity) { return null; }
        @Override public void unRegLinkBean(Object linkBean) { }
        /**
         * UI and background work both run immediately on the calling thread, ignoring any delay.
         * The sync's steps therefore happen in call order and may finish inside syncOrganization
         * itself.
         */
        @Override public void runOnUIThread(Runnable runnable) { runnable.run(); }
        @Override public void runOnUIThread(Runnable runnable, long delay) { runnable.run(); }
        @Override public void cancelRunOnUIThread(Runnable runnable) { }
        @Override public void doInBackground(Runnable runnable) { runnable.run(); }
        @Override public void doInBackground(Runnable runnable, long delay) { runnable.run(); }
        @Override public boolean isLogin() { return true; }
        @Override public void reportError(Exception e) { }
        @Override public void loadHeadImage(ImageView imageView, String uid, String url) { }
        @Override public void loadUrlImage(ImageView imageView, String url, int placeholderResId) { }
        @Override public void clearData() { }
    }

    /**
     * Marks the sync as finished when HideSyncLoadingEvent is posted on the default EventBus. The
     * AtomicBoolean makes the flag readable from whichever thread posts it.
     */
    public static class SyncDone {
        final AtomicBoolean done = new AtomicBoolean();

        @Subscribe
        public void onEvent(HideSyncLoadingEvent event) {
            done.set(true);
        }
    }

    @Test
    public void includeExcludeAndHideRules() throws Exception {
        OrgTestApp app = (OrgTestApp) RuntimeEnvironment.getApplication();
        PlatformStubServer server = PlatformTestSupport.server();
        Directory dir = server.getDirectory();
        // The third argument names the parent department by id, and the code extends the parent's
        // code by two digits. Finance is 0103 under 01, and Research Lab is 010101 under
        // Research's 0101.
        dir.addDept("5", "Finance", "1", "0103");
        dir.addDept("6", "Research Lab", "2", "010101");
        dir.addEmp("erin", "Erin", "5");
        dir.addEmp("frank", "Frank", "6");
        dir.addEmp("gina", "Gina", "2");
        // Logging in first gives MapSDK the token and uid that OrgTestApp hands to the sync.
        PlatformTestSupport.imLogin(app, "alice");
        app.orgServerUrl = server.getContactUrl();
        // Traced: including 0101 and 0102 keeps those subtrees, and excluding 010101 removes
        // Research Lab together with frank. The user exclude drops bob, while the user include
        // adds erin even though Finance 0103 is outside both subtrees. The two hide rules keep
        // 0102 and gina but mark them not visible.
        app.contactAccess = "["
                + rule("CONTACT_DEPART_INCLUDE", "0101", null) + ","
                + rule("CONTACT_DEPART_INCLUDE", "0102", null) + ","
                + rule("CONTACT_DEPART_EXCLUDE", "010101", null) + ","
                + rule("CONTACT_USER_EXCLUDE", null, "bob") + ","
                + rule("CONTACT_USER_INCLUDE", null, "erin") + ","
                + rule("CONTACT_DEPART_HIDE", "0102", null) + ","
                + rule("CONTACT_USER_HIDE", null, "gina") + "]";

        // start from an empty directory made by a bean of this test's application
        java.lang.reflect.Field instance = OrganizationBean.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Both tables are emptied so that every row read after the sync was written by this sync.
        // An assertNull then means the rules dropped that entry.
        OrganizationDepartDao.getInstance().getDao().deleteBuilder().delete();
        OrganizationUserDao.getInstance().getDao().deleteBuilder().delete();

        SyncDone done = new SyncDone();
        // Registration comes before the sync starts, because with work run inline the finishing
        // event can be posted before syncOrganization returns.
        EventBus.getDefault().register(done);
        OrganizationBean.getInstance().syncOrganization(true);
        final SyncDone finished = done;
        // waitFor returns as soon as the flag is true, or null after its 20-second limit, so the
        // assertion below turns a timeout into a named failure.
        PlatformTestSupport.waitFor(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return finished.done.get();
            }
        });
        // Unregistering keeps this subscriber from outliving the test on the shared default bus.
        EventBus.getDefault().unregister(done);
        assertTrue("sync did not finish", done.done.get());

        // Stored rows are indexed by department code and by uid so each rule's effect can be
        // checked by key.
        Map<String, OrganizationDepart> depts = new HashMap<>();
        for (OrganizationDepart d : OrganizationDepartDao.getInstance().getDao().queryForAll()) {
            depts.put(d.getCode(), d);
        }
        Map<String, OrganizationUser> users = new HashMap<>();
        for (OrganizationUser u : OrganizationUserDao.getInstance().getDao().queryForAll()) {
            users.put(u.getUid(), u);
        }
        // departments: only the included subtrees, less the excluded one; the root is not included
        assertNotNull(depts.get("0101"));
        assertNotNull(depts.get("0102"));
        assertNull(depts.get("01"));
        assertNull(depts.get("0103"));
        assertNull(depts.get("010101"));
        // hidden departments stay, but not visible
        assertTrue(depts.get("0101").isVisible());
        assertFalse(depts.get("0102").isVisible());
        // users: the current user, included departments, the included user; not the excluded ones
        assertNotNull(users.get("alice"));
        // erin is kept by the user include rule although her department, 0103, is not stored.
        assertNotNull(users.get("erin"));
        assertNull("user exclude", users.get("bob"));
        assertNull("in an excluded department", users.get("frank"));
        assertTrue(users.get("alice").isVisible());
        assertFalse("user hide", users.get("gina").isVisible());
        // alice sits in department 2, which is stored under code 0101.
        assertEquals("0101", users.get("alice").getCodeDept());
    }

    /**
     * Builds one rule as a JSON object string, leaving out deptCode or value when they are null.
     * The checked JSONException that org.json's put declares is rethrown unchecked.
     */
    private static String rule(String code, String deptCode, String value) {
        JSONObject o = new JSONObject();
        try {
            o.put("code", code);
            if (deptCode != null) o.put("deptCode", deptCode);
            if (value != null) o.put("value", value);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return o.toString();
    }
}
