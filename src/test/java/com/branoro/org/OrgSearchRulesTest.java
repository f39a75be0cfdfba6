package com.branoro.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.branoro.database.dao.ContactDao;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.map.sdk.OrgRulesTest;
import com.branoro.model.Contact;
import com.branoro.model.OrganizationUser;
import com.branoro.model.pb.PbOrganizationUser;
import com.branoro.provider.OrganizationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Rules of the colleague search (SearchActivity: queryListByKeyword; OrgSearch: searchUserByName):
 * starred contacts first, then people of recent chats, then by mail; pages by limit and offset. The
 * organisation provider answers from the same table.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = OrgRulesTest.OrgTestApp.class)
public class OrgSearchRulesTest {

    private static void user(String uid, String cn, String mail) throws Exception {
        OrganizationUserDao.getInstance().insertUser(PbOrganizationUser.User.newBuilder()
                .setUid(uid).setCn(cn).setMail(mail).setDepartmentnumber("1").build(), false);
    }

    private static List<String> uids(List<OrganizationUser> users) {
        List<String> out = new ArrayList<>();
        for (OrganizationUser u : users) out.add(u.getUid());
        return out;
    }

    @Test
    public void starredThenRecentThenMailAndPaging() throws Exception {
        OrganizationUserDao dao = OrganizationUserDao.getInstance();
        // the org database outlives a test in this JVM: start from empty tables
        dao.deleteAll();
        new ContactDao().delete();
        user("wang1", "Wang A", "d@x");
        user("wang2", "Wang B", "c@x");
        user("wang3", "Wang C", "b@x");
        user("wang4", "Wang D", "a@x");
        user("li", "Li E", "0@x");
        Contact starred = new Contact();
        starred.setfUid("wang1");
        starred.setCreateTime("2020-01-01 00:00:00");
        new ContactDao().insert(starred);

        // wang1 is starred, wang3 is in the recent chats ("uid;" list), the rest follow by mail
        List<OrganizationUser> all = dao.queryListByKeyword("%wang%", "wang3;", 10, 0);
        assertEquals("[wang1, wang3, wang4, wang2]", uids(all).toString());
        // matching is on cn / uid / mail / ... and case does not matter
        assertEquals(4, dao.queryListByKeyword("%WANG%", "", 10, 0).size());
        // pages
        assertEquals("[wang1, wang3]", uids(dao.queryListByKeyword("%wang%", "wang3;", 2, 0)).toString());
        assertEquals("[wang4, wang2]", uids(dao.queryListByKeyword("%wang%", "wang3;", 2, 2)).toString());
        assertEquals(0, dao.queryListByKeyword("%wang%", "wang3;", 2, 4).size());

        // the org quick search: name or uid contains the keyword
        assertEquals(4, dao.searchUserByName("Wang").size());
        assertEquals("[li]", uids(dao.searchUserByName("li")).toString());

        // the same table as another app reads it through the organisation provider
        Robolectric.setupContentProvider(OrganizationProvider.class, "com.branoro.provider.organization");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Cursor byId = resolver.query(Uri.parse("content://com.branoro.provider.organization/user/wang2"), null, null, null, null);
        assertTrue(byId.moveToFirst());
        assertEquals("Wang B", byId.getString(byId.getColumnIndex("cn")));
        byId.close();
        Cursor search = resolver.query(Uri.parse("content://com.branoro.provider.organization/search/user/a@x"), null, null, null, null);
        assertEquals(1, search.getCount());
        search.close();
    }
}
