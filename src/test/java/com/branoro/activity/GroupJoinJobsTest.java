package com.branoro.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.branoro.brcode.activity.CaptureActivity;
import com.branoro.brcode.camera.CameraManager;
import com.branoro.brcode.encode.VCardEncoder;
import com.branoro.start.AppTestSupport;
import com.branoro.start.StartedApp;
import com.branoro.stub.device.CameraFrames;
import com.branoro.stub.im.RawImClient;
import com.branoro.utils.VCardUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The group QR code, joining a group by scanning it, and the owner's approval or rejection of a
 * request to join, from the app's start (alice in the app; bob and carol on the stand-in server).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
public class GroupJoinJobsTest {
    private final GroupPaths paths = new GroupPaths();

    @After
    public void tearDown() throws Exception {
        paths.close();
    }

    @Test
    public void groupQrCodeNamesTheGroup() throws Exception {
        String teamId = GroupPaths.createGroup(paths.peer("alice", "pc"), "QR club", null, "bob");
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        ChatSettingActivity settings = GroupPaths.openGroupSettings(main, "QR club");
        AppTestSupport.click(settings, "view_chat_setting_qr");
        Activity qr = AppTestSupport.openNext(5000);
        AppTestSupport.settle(1500);
        assertNotNull(AppTestSupport.findText(AppTestSupport.root(qr), "QR club"));
        String text = null;
        for (int i = 0; i < 40 && text == null; i++) { // the code is drawn off the main thread
            text = decode((ImageView) AppTestSupport.find(qr, "qrcode"));
            if (text == null) AppTestSupport.settle(200);
        }
        assertNotNull("a QR code is shown", text);
        assertTrue(text, text.contains("X-IDENTITY:com.branoro#groupchat#" + teamId));
    }

    /** + menu, scan: the group's code in front of the camera, then apply; the owner is asked. */
    @Test
    public void joinAGroupByScanningItsCode() throws Exception {
        RawImClient carol = paths.peer("carol", "android");
        String teamId = GroupPaths.createGroup(carol, "Chess club", "needVerify", "bob");
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        Activity join = scanGroupCode(main, teamId);
        assertNotNull(AppTestSupport.findText(AppTestSupport.root(join), "Chess club"));
        AppTestSupport.click(join, "quit_or_apply");

        JsonObject apply = GroupPaths.awaitMessage(carol, 2, 2, 10000);
        JsonObject body = new JsonParser().parse(apply.get("body").getAsString()).getAsJsonObject();
        assertEquals("alice", body.get("from").getAsString());
        assertEquals(teamId, body.get("team_id").getAsString());
        AppTestSupport.settle(1000);
        assertTrue(join.isFinishing());
        assertFalse(AppTestSupport.servers().im.teamMembers(teamId).contains("alice"));
    }

    /** + menu, scan: the code a group's QR screen shows, in front of the camera; the join screen. */
    private static Activity scanGroupCode(MainActivity main, String teamId) throws Exception {
        ShadowBuild.setModel("MHA-AL00"); // a device model the scanner decodes with ZXing on
        AppTestSupport.click(main, "btn_add");
        AppTestSupport.settle(300);
        GroupPaths.lastDialog().findViewById(main.getResources().getIdentifier("view_scanning_pr_code", "id", main.getPackageName())).performClick();
        AppTestSupport.settle(300);
        Activity capture = AppTestSupport.openNext(5000);
        assertTrue(capture instanceof CaptureActivity);
        AppTestSupport.surfaceCreated(AppTestSupport.findView(AppTestSupport.root(capture), SurfaceView.class));
        Intent card = VCardUtil.createVcardData(null, null, null, null, null, null, "com.branoro#groupchat#" + teamId);
        Bitmap qr = new VCardEncoder(capture, card, 300, true).encodeAsBitmap();
        Camera camera = CameraManager.get().getCamera();
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(CameraFrames.nv21(qr, size.width, size.height));
        Activity join = AppTestSupport.openNext(10000);
        assertTrue(String.valueOf(join), join instanceof GroupJoinActivity);
        // the screen takes taps once the server's team info has come (its name is shown)
        AppTestSupport.await(() -> ((android.widget.TextView) AppTestSupport.find(join, "tv_group_name")).length() > 0);
        return join;
    }

    /** A group open to all takes alice at once and opens its chat; one closed to all is not asked. */
    @Test
    public void joinModesDecideWhatApplyingDoes() throws Exception {
        RawImClient carol = paths.peer("carol", "android");
        String open = GroupPaths.createGroup(carol, "Open door", "noVerify", "bob");
        String closed = GroupPaths.createGroup(carol, "Closed door", "rejectAll", "bob");
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        Activity join = scanGroupCode(main, open);
        AppTestSupport.click(join, "quit_or_apply");
        Intent chat = AppTestSupport.nextStarted(10000);
        assertNotNull("the group's chat opens", chat);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertTrue(AppTestSupport.servers().im.teamMembers(open).contains("alice"));

        Activity refused = scanGroupCode(main, closed);
        AppTestSupport.click(refused, "quit_or_apply");
        AppTestSupport.settle(1000);
        assertEquals(refused.getString(com.branoro.connect.R.string.mc_join_group_reject_all),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(AppTestSupport.servers().im.teamMembers(closed).contains("alice"));
        assertFalse(refused.isFinishing());
    }

    /**
     * bob asks to join two of alice's groups: the group notices, accept one, reject the other; each
     * row shows its result, also when the screen opens again.
     */
    @Test
    public void approveOrRejectRequestsToJoin() throws Exception {
        RawImClient alicePc = paths.peer("alice", "pc");
        String tennis = GroupPaths.createGroup(alicePc, "Tennis", "needVerify");
        String golf = GroupPaths.createGroup(alicePc, "Golf", "needVerify");
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        GroupPaths.syncOrganization("bob");
        RawImClient bob = paths.peer("bob", "android");
        for (String team : new String[]{tennis, golf}) {
            JsonObject data = new JsonObject();
            data.addProperty("id", team);
            data.addProperty("ps", "let me in");
            bob.send("team", "apply_team", data);
            bob.await("apply_team", 5000);
        }
        AppTestSupport.settle(2000);
        // the requests wait in the group notices, a session of the message tab
        AppTestSupport.tapText(AppTestSupport.root(main), main.getString(com.branoro.connect.R.string.mc_group_system_notice));
        Activity notices = AppTestSupport.openNext(5000);
        assertTrue(String.valueOf(notices), notices instanceof GroupNoticeActivity);
        AppTestSupport.settle(1500);
        String applyJoin = main.getString(com.branoro.connect.R.string.mc_apply_join);
        rowButton(AppTestSupport.root(notices), applyJoin + "Tennis", "tv_notice_accept").performClick();
        rowButton(AppTestSupport.root(notices), applyJoin + "Golf", "tv_notice_reject").performClick();

        JsonObject joined = GroupPaths.awaitMessage(bob, 2, 17, 10000);
        assertEquals(tennis, new JsonParser().parse(joined.get("body").getAsString()).getAsJsonObject().get("team_id").getAsString());
        // the approver's row shows the request as handled: no Agree/Deny any more, "Agree" as its result
        assertEquals(main.getString(com.branoro.connect.R.string.mc_agree), result(notices, applyJoin + "Tennis"));
        JsonObject refused = GroupPaths.awaitMessage(bob, 2, 3, 10000);
        assertEquals(golf, new JsonParser().parse(refused.get("body").getAsString()).getAsJsonObject().get("team_id").getAsString());
        assertEquals(main.getString(com.branoro.connect.R.string.mc_deny), result(notices, applyJoin + "Golf"));
        notices.finish();
        AppTestSupport.tapText(AppTestSupport.root(main), main.getString(com.branoro.connect.R.string.mc_group_system_notice));
        Activity again = AppTestSupport.openNext(5000);
        AppTestSupport.settle(1500);
        assertEquals(main.getString(com.branoro.connect.R.string.mc_deny), result(again, applyJoin + "Golf"));
        // alice's own notice of the refusal
        assertNotNull(AppTestSupport.findText(AppTestSupport.root(again), main.getString(com.branoro.connect.R.string.mc_admin_deny_join)));
        assertTrue(AppTestSupport.servers().im.teamMembers(tennis).contains("bob"));
        assertFalse(AppTestSupport.servers().im.teamMembers(golf).contains("bob"));
    }

    /** A request from someone the organisation on the phone does not list yet shows their id. */
    @Test
    public void requestFromSomeoneNotInTheOrganisation() throws Exception {
        String chess = GroupPaths.createGroup(paths.peer("alice", "pc"), "Chess", "needVerify");
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        RawImClient bob = paths.peer("bob", "android");
        JsonObject data = new JsonObject();
        data.addProperty("id", chess);
        bob.send("team", "apply_team", data);
        bob.await("apply_team", 5000);
        AppTestSupport.settle(2000);
        AppTestSupport.tapText(AppTestSupport.root(main), main.getString(com.branoro.connect.R.string.mc_group_system_notice));
        Activity notices = AppTestSupport.openNext(5000);
        AppTestSupport.settle(1500);
        rowButton(AppTestSupport.root(notices), "bob", "tv_notice_accept");
    }

    private static String decode(ImageView view) {
        if (!(view.getDrawable() instanceof BitmapDrawable)) return null;
        Bitmap code = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        try {
            // the code as drawn on the screen, nothing around it
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels))),
                    java.util.Collections.singletonMap(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        } catch (com.google.zxing.ReaderException e) {
            return null;
        }
    }

    /** The result that a request's row shows once handled, its Deny / Agree gone. */
    private static String result(Activity notices, String text) throws Exception {
        android.widget.TextView action = AppTestSupport.await(() -> {
            View shown = rowButton(AppTestSupport.root(notices), text, "tv_action");
            return shown.getVisibility() == View.VISIBLE ? (android.widget.TextView) shown : null;
        });
        assertEquals(View.GONE, rowButton(AppTestSupport.root(notices), text, "view_operation").getVisibility());
        return action.getText().toString();
    }

    /** The view with id name idName in the row that shows text. */
    private static View rowButton(View root, String text, String idName) {
        View row = AppTestSupport.findText(root, text);
        if (row == null) throw new AssertionError("'" + text + "' not shown in\n" + AppTestSupport.texts(root));
        int id = root.getResources().getIdentifier(idName, "id", "com.branoro");
        View button = null;
        while (button == null && row.getParent() instanceof ViewGroup) {
            row = (View) row.getParent();
            button = row.findViewById(id);
        }
        assertNotNull("no " + idName + " by " + text, button);
        return button;
    }

}
