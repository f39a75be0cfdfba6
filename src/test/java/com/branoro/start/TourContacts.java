/*
 * Builds groups, a device phone book and IM peers before login, then walks the app from its main
 * screen through the group, call, contact-search and service-account screens, saving a screenshot
 * of each. GroupPaths owns the peers created with paths.peer, and tearDown closes them after each
 * test. Most steps click a view by its resource name, take the Activity that opens with
 * AppTestSupport.next, settle, and shoot it. Menus and dialogs that are not Activities are drawn
 * by shotDialog from the latest dialog's window. The second test feeds a generated QR code to the
 * camera as a preview frame and makes a peer apply to join a group.
 */
package com.branoro.start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;

import com.branoro.activity.GroupPaths;
import com.branoro.activity.MainActivity;
import com.branoro.activity.VCardJobsTest;
import com.branoro.brcode.camera.CameraManager;
import com.branoro.brcode.encode.VCardEncoder;
import com.branoro.stub.device.CameraFrames;
import com.branoro.stub.im.RawImClient;
import com.branoro.utils.VCardUtil;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * A walk through the group, contact, call, search and service-account screens from the launcher,
 * a screenshot of each in target/screens/contacts-*.png. Not run by default:
 * `mvn -B -q -o test -Dtest=TourContacts -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StartedApp.class)
public class TourContacts {
    /**
     * Collects the IM peers created in a test so they can all be closed together in tearDown.
     */
    private final GroupPaths paths = new GroupPaths();

    @After
    public void tearDown() throws Exception {
        paths.close();
    }

    /** The dialog shown last, drawn as the user sees it over the screen. */
    private static void shotDialog(String name) throws Exception {
        // The short settle gives the dialog time to lay out before the latest dialog is taken.
        AppTestSupport.settle(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a width or height of zero, so a dialog not yet laid out
        // (0x0) is drawn into a 1x1 bitmap instead of failing.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        // Creates target/screens when this is the first file written there.
        file.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }

    /**
     * Opens the + menu again on every call and returns the item found by resource name in the last
     * dialog shown, or null when that dialog has no such id.
     */
    private static View menuItem(MainActivity main, String idName) throws Exception {
        AppTestSupport.click(main, "btn_add");
        AppTestSupport.settle(300);
        return GroupPaths.lastDialog().findViewById(main.getResources().getIdentifier(idName, "id", main.getPackageName()));
    }

    @Test
    public void groupsCallsSearchAndServiceAccounts() throws Exception {
        // alice's pc peer creates the group with bob and carol before the app starts, so the app
        // finds it after login; the null here differs from the needVerify passed in the other
        // test.
        GroupPaths.createGroup(paths.peer("alice", "pc"), "Tour club", null, "bob", "carol");
        // The phone book is cleared and filled with two entries, and the provider is registered
        // under its authority so the app's contact queries reach these entries.
        com.branoro.stub.device.PhoneBook.clear();
        com.branoro.stub.device.PhoneBook.add("Zoe", "13900000001");
        com.branoro.stub.device.PhoneBook.add("Adam", "13700000002");
        org.robolectric.Robolectric.setupContentProvider(com.branoro.stub.device.PhoneBook.class, com.branoro.stub.device.PhoneBook.AUTHORITY);
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        GroupPaths.syncOrganization("bob");

        // Opens the group-send assistant straight from the menu item that was returned.
        menuItem(main, "view_group_assistant").performClick();
        AppTestSupport.shot(AppTestSupport.next(), "contacts-01a-group-send-assistant");
        // the + menu, create group, its two ways: contacts (the chooser's first page), departments
        menuItem(main, "view_create_group_chat");
        shotDialog("contacts-01-plus-menu");
        GroupPaths.lastDialog().findViewById(main.getResources().getIdentifier("view_create_group_chat", "id", main.getPackageName())).performClick();
        Activity create = AppTestSupport.next();
        AppTestSupport.shot(create, "contacts-02-create-group");
        AppTestSupport.click(create, "group_by_contact");
        Activity chooser = AppTestSupport.next();
        AppTestSupport.settle(1500);
        AppTestSupport.shot(chooser, "contacts-03-chooser-first-page");
        // create is clicked again after the chooser opened, so each way of creating a group starts
        // from the same create screen.
        AppTestSupport.click(create, "group_by_department");
        Activity depts = AppTestSupport.next();
        AppTestSupport.settle(1500);
        AppTestSupport.shot(depts, "contacts-04-department-chooser");

        // my groups, the group's settings, its members and its QR code
        Activity settings = GroupPaths.openGroupSettings(main, "Tour club");
        AppTestSupport.shot(settings, "contacts-05-group-settings");
        AppTestSupport.click(settings, "chat_setting_member");
        Activity members = AppTestSupport.next();
        AppTestSupport.settle(1500);
        AppTestSupport.shot(members, "contacts-06-group-members");
        // The QR code is opened from the settings screen, which is still alive under the members
        // list.
        AppTestSupport.click(settings, "view_chat_setting_qr");
        Activity qr = AppTestSupport.next();
        AppTestSupport.settle(2000);
        AppTestSupport.shot(qr, "contacts-07-group-qr");
        AppTestSupport.click(main, "home_tab_me");
        AppTestSupport.click(main, "nav_qr_code");
        Activity myQr = AppTestSupport.next();
        AppTestSupport.settle(2000);
        AppTestSupport.shot(myQr, "contacts-07b-my-qr");

        // calls: the keypad, a call on the special line, then the records
        AppTestSupport.click(main, "home_tab_message");
        AppTestSupport.click(main, "session_telephone");
        AppTestSupport.settle(1000);
        AppTestSupport.click(main, "call_keypad_layout");
        Activity dialer = AppTestSupport.next();
        // Each character picks a key id, so "020123456" clicks dialNum0, dialNum2, dialNum0,
        // dialNum1 and so on.
        for (char digit : "020123456".toCharArray()) AppTestSupport.click(dialer, "dialNum" + digit);
        AppTestSupport.shot(dialer, "contacts-08-dialer");
        AppTestSupport.click(dialer, "iv_call_begin");
        AppTestSupport.settle(500);
        // After the call starts, the special-line option is tapped by its resource string.
        AppTestSupport.tapText(AppTestSupport.root(dialer), dialer.getString(com.branoro.connect.R.string.special_line));
        AppTestSupport.settle(1000);
        // The dialer is closed and main goes through pause and then performResume(false, "back"),
        // called by reflection because it is not public, so main returns to the front as after
        // Back and the records shot next are taken on the resumed tab.
        dialer.finish();
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(Activity.class, main, "performResume",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, false),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, "back"));
        AppTestSupport.settle(1500);
        AppTestSupport.shot(main, "contacts-09-call-records");

        // contacts tab: global search, a colleague's card, service accounts
        AppTestSupport.click(main, "home_tab_contact");
        AppTestSupport.settle(500);
        AppTestSupport.shot(main, "contacts-10-contacts-tab");
        AppTestSupport.click(main, "organization_layout");
        Activity organization = AppTestSupport.next();
        AppTestSupport.settle(1500);
        AppTestSupport.shot(organization, "contacts-10a-organization");
        AppTestSupport.click(main, "search");
        Activity search = AppTestSupport.next();
        ((EditText) AppTestSupport.find(search, "search")).setText("Bob");
        AppTestSupport.settle(2500);
        AppTestSupport.shot(search, "contacts-11-global-search");
        // openCard is shared with VCardJobsTest and opens bob's colleague card from main.
        Activity card = VCardJobsTest.openCard(main, "bob");
        AppTestSupport.shot(card, "contacts-12-colleague-card");
        AppTestSupport.click(card, "action_more");
        AppTestSupport.settle(500);
        shotDialog("contacts-13-card-share");
        AppTestSupport.click(main, "address_book_layout");
        Activity book = AppTestSupport.next();
        AppTestSupport.settle(1500);
        // The floating button is clicked before the shot, so the phone-contacts screen is captured
        // in the state that button leaves it in.
        AppTestSupport.click(book, "floating_button");
        AppTestSupport.shot(book, "contacts-13b-phone-contacts");
        AppTestSupport.click(book, "search");
        Activity bookSearch = AppTestSupport.next();
        AppTestSupport.settle(1000);
        AppTestSupport.shot(bookSearch, "contacts-13c-phone-contacts-search");
        AppTestSupport.click(main, "service_layout");
        Activity services = AppTestSupport.next();
        AppTestSupport.settle(1500);
        // The service list's add item comes from the service module's own R class, not from the
        // app's.
        shadowOf(services).clickMenuItem(com.branoro.serviceno.R.id.add);
        Activity add = AppTestSupport.next();
        AppTestSupport.settle(1500);
        AppTestSupport.shot(add, "contacts-14-service-add");
        ((View) AppTestSupport.find(add, "et_search").getParent()).performClick();
        Activity serviceSearch = AppTestSupport.next();
        ((EditText) AppTestSupport.find(serviceSearch, "search")).setText("news");
        AppTestSupport.settle(2000);
        AppTestSupport.shot(serviceSearch, "contacts-15-service-search");
        // The add screen is still alive under the search screen, so its IT Helpdesk row can be
        // tapped after the search.
        AppTestSupport.tapText(AppTestSupport.root(add), "IT Helpdesk");
        Activity detail = AppTestSupport.next();
        AppTestSupport.settle(1500);
        AppTestSupport.click(detail, "subscribe_btn");
        AppTestSupport.settle(1500);
        AppTestSupport.shot(detail, "contacts-16-service-detail");
        // The service list is finished and opened again, so the shot shows it as a new screen
        // built after the subscription.
        services.finish();
        AppTestSupport.click(main, "service_layout");
        services = AppTestSupport.next();
        AppTestSupport.settle(1500);
        AppTestSupport.shot(services, "contacts-16b-service-accounts");
    }

    @Test
    public void joinAGroupAndTheRequests() throws Exception {
        // carol's group requires verification and includes bob but not alice, so the scan leads
        // alice to a join screen; alice's own Tennis group is the one bob applies to below.
        RawImClient carol = paths.peer("carol", "android");
        String chess = GroupPaths.createGroup(carol, "Chess club", "needVerify", "bob");
        String tennis = GroupPaths.createGroup(paths.peer("alice", "pc"), "Tennis", "needVerify");
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        GroupPaths.syncOrganization("bob");

        // + menu, scan: the group's code in front of the camera opens the join screen
        ShadowBuild.setModel("MHA-AL00");
        menuItem(main, "view_scanning_pr_code").performClick();
        AppTestSupport.settle(300);
        Activity capture = AppTestSupport.next();
        // Robolectric does not create the surface on its own, so the capture screen's SurfaceView
        // is told by hand that its surface exists before frames arrive.
        AppTestSupport.surfaceCreated(AppTestSupport.findView(AppTestSupport.root(capture), SurfaceView.class));
        AppTestSupport.shot(capture, "contacts-16c-scan");
        // Only the last field of the card is filled, with the scheme prefix followed by the Chess
        // club id; this is the payload the scanner should turn into a join screen.
        Intent code = VCardUtil.createVcardData(null, null, null, null, null, null, "com.branoro#groupchat#" + chess);
        Bitmap qr = new VCardEncoder(capture, code, 300, true).encodeAsBitmap();
        // The QR bitmap is converted to NV21 at the camera's own preview size and delivered as one
        // preview frame, just as a camera frame would arrive.
        Camera.Size size = CameraManager.get().getCamera().getParameters().getPreviewSize();
        shadowOf(CameraManager.get().getCamera()).invokePreviewCallback(CameraFrames.nv21(qr, size.width, size.height));
        Activity join = AppTestSupport.openNext(10000);
        // The group name fills in only after the join screen has loaded the group, so the shot
        // waits until the text is not empty.
        AppTestSupport.await(() -> ((android.widget.TextView) AppTestSupport.find(join, "tv_group_name")).length() > 0);
        AppTestSupport.shot(join, "contacts-17-group-join");

        // bob asks to join alice's group: the group notices
        RawImClient bob = paths.peer("bob", "android");
        // The apply_team request carries the Tennis group id and a note, and bob waits for the
        // apply_team reply before the app is given time to show the notice.
        JsonObject data = new JsonObject();
        data.addProperty("id", tennis);
        data.addProperty("ps", "let me in");
        bob.send("team", "apply_team", data);
        bob.await("apply_team", 5000);
        AppTestSupport.settle(2000);
        AppTestSupport.shot(main, "contacts-18-messages");
        // The group system notice is found by its resource string on the messages tab and opens
        // the list of join requests.
        AppTestSupport.tapText(AppTestSupport.root(main), main.getString(com.branoro.connect.R.string.mc_group_system_notice));
        Activity notices = AppTestSupport.next();
        AppTestSupport.settle(1500);
        AppTestSupport.shot(notices, "contacts-19-join-requests");
    }
}
