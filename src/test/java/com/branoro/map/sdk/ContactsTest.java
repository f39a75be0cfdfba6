/*
 * Exercises the contact client against the platform server with alice's IM login. The test stars
 * bob and finds him as the only entry of the first contacts group. It un-stars him, finds the
 * group empty and expects a second removal to fail. Finally it writes a personal signature and
 * reads it back. The contact URL is written to the preferences before the client is fetched from
 * ContactBean, so the client is obtained only after its address is in place.
 */
package com.branoro.map.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.branoro.bean.ContactBean;
import com.branoro.model.Contact;
import com.branoro.rest.RxImRestClient;
import com.branoro.rest.result.BaseImResult;
import com.branoro.rest.result.ContactsGroup;
import com.branoro.rest.result.EmpExtInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Jobs: star and un-star a colleague (contacts/*), and edit the own signature (emp/*), through the
 * app's contact client against the contact stand-in, with the IM login's token.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = OrgRulesTest.OrgTestApp.class)
public class ContactsTest {

    @Test
    public void starColleagueAndSignature() throws Exception {
        // The cast holds because @Config names OrgRulesTest.OrgTestApp, which supplies the
        // organisation context the contact code reads.
        OrgRulesTest.OrgTestApp app = (OrgRulesTest.OrgTestApp) RuntimeEnvironment.getApplication();
        PlatformTestSupport.imLogin(app, "alice");
        // where ContactBean.init keeps the contact server's address (base_im_contact_url scheme)
        app.getSharedPreferences("contact_pref", Context.MODE_PRIVATE).edit()
                .putString("contact_url", PlatformTestSupport.server().getContactUrl()).commit();
        RxImRestClient client = ContactBean.getInstance(app).getRxRestClient();
        String appKey = PlatformTestSupport.APP_KEY;

        // The same app key is passed for both alice's side and bob's side of the contact, and the
        // last argument is left empty.
        assertTrue(client.addContact(appKey, "alice", "bob", appKey, "").blockingFirst().isSuccess());
        BaseImResult<List<ContactsGroup>> groups = client.getListContactsGroupByUid(appKey, "alice").blockingFirst();
        assertTrue(groups.isSuccess());
        // Only group 0 is read: the test expects the star to land in the first group returned for
        // alice.
        List<Contact> starred = groups.getData().get(0).getContactsesList();
        assertEquals(1, starred.size());
        assertEquals("bob", starred.get(0).getfUid());

        assertTrue(client.removeContact(appKey, "alice", "bob", appKey).blockingFirst().isSuccess());
        assertTrue(client.getListContactsGroupByUid(appKey, "alice").blockingFirst().getData().get(0).getContactsesList().isEmpty());
        // removing again: not a contact any more
        assertFalse(client.removeContact(appKey, "alice", "bob", appKey).blockingFirst().isSuccess());

        // The signature is written and read by alice's uid, so getSign returns the text just
        // stored.
        assertTrue(client.updatePersonalSign(appKey, "alice", "Out until Monday").blockingFirst().isSuccess());
        BaseImResult<EmpExtInfo> ext = client.getPersonalExtInfo(appKey, "alice").blockingFirst();
        assertEquals("Out until Monday", ext.getData().getSign());
    }
}
