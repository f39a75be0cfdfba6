package com.branoro.stub.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.branoro.model.OrganizationDepart;
import com.branoro.model.OrganizationUser;
import com.branoro.model.pb.PbOrganizationDept;
import com.branoro.model.pb.PbOrganizationUser;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The organisation packages (organization/orgs, organization/emps): zips of length-delimited
 * protobuf records built from the server's directory, read with the app's own record classes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OrgPackageTest {
    private static PlatformStubServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = new PlatformStubServer();
        server.seed();
        server.getDirectory().addDept("4", "Research Lab", "2", "010101");
        server.getDirectory().addEmp("dave", "Dave", "4").position = "Researcher";
        server.start(0, 0);
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void packagesHoldTheDirectory() throws Exception {
        String token = server.login("alice");
        byte[] orgs = fetch("/organization/orgs?appKey=k", token, 200);
        List<OrganizationDepart> depts = new ArrayList<>();
        for (InputStream in : entries(orgs)) {
            PbOrganizationDept.Dept d;
            while ((d = PbOrganizationDept.Dept.parseDelimitedFrom(in)) != null) {
                depts.add(OrganizationDepart.parseFrom(d));
            }
        }
        assertEquals(4, depts.size());
        assertEquals("1", depts.get(0).getIsRoot());
        assertEquals("Research Lab", depts.get(3).getDepartmentName());
        assertEquals("2", depts.get(3).getParentId());
        assertEquals("Research", depts.get(3).getParentName());
        assertEquals("010101", depts.get(3).getCode());

        byte[] emps = fetch("/organization/emps?appKey=k", token, 200);
        List<OrganizationUser> users = new ArrayList<>();
        for (InputStream in : entries(emps)) {
            PbOrganizationUser.User u;
            while ((u = PbOrganizationUser.User.parseDelimitedFrom(in)) != null) {
                users.add(OrganizationUser.parseFrom(u));
            }
        }
        assertEquals(3, users.size());
        OrganizationUser dave = users.get(2);
        assertEquals("dave", dave.getUid());
        assertEquals("Research Lab", dave.getDepartmentname());
        assertEquals("010101", dave.getCodeDept());
    }

    @Test
    public void packagesNeedALiveToken() throws Exception {
        fetch("/organization/orgs", null, 401);
        String token = server.login("bob");
        server.expireToken(token);
        fetch("/organization/emps", token, 401);
    }

    @Test
    public void contentMd5MatchesTheZip() throws Exception {
        String token = server.login("bob");
        OkHttpClient client = new OkHttpClient();
        try (Response r = client.newCall(new Request.Builder().url("http://127.0.0.1:" + server.getContactPort() + "/organization/orgs")
                .header("accessToken", token).build()).execute()) {
            byte[] body = r.body().bytes();
            assertEquals(PlatformStubServer.md5(body), r.header("Content-MD5"));
        }
    }

    private static byte[] fetch(String path, String token, int status) throws Exception {
        Request.Builder b = new Request.Builder().url("http://127.0.0.1:" + server.getContactPort() + path);
        if (token != null) b.header("accessToken", token);
        try (Response r = new OkHttpClient().newCall(b.build()).execute()) {
            assertEquals(status, r.code());
            return r.body().bytes();
        }
    }

    private static List<InputStream> entries(byte[] zip) throws Exception {
        List<InputStream> list = new ArrayList<>();
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
        ZipEntry e;
        while ((e = in.getNextEntry()) != null) {
            assertNotNull(e.getName());
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            list.add(new ByteArrayInputStream(out.toByteArray()));
        }
        assertEquals(1, list.size());
        assertNull(in.getNextEntry());
        return list;
    }
}
