/*
 * Exercises a colleague's card and alice's own card from a started app. openCard goes from the
 * main screen to the organisation screen, runs a quick search and returns the card opened from the
 * first result row. The tests then click card controls and check the intents the card starts, its
 * dialogs and the clipboard, or state read back from the server through the app's REST client. The
 * photo tests feed a generated JPEG to the card as a gallery result, run the crop screen the card
 * starts, and hand the crop's result back to the card by its request code.
 */
package com.branoro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.net.Uri;
import android.widget.EditText;

import com.branoro.bean.ContactBean;
import com.branoro.model.Contact;
import com.branoro.rest.result.ContactsGroup;
import com.branoro.rest.result.EmpExtInfo;
import com.branoro.start.AppTestSupport;
import com.branoro.start.StartedApp;
import com.branoro.stub.platform.Directory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A colleague's card, reached through the organisation search: star and un-star (the server's
 * starred list), chat, call, mail, share into a chat, copy a field. On the own card: a new photo
 * from the gallery, cropped and uploaded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // a photo's colour is drawn
public class VCardJobsTest {

    /** Main screen, organisation, quick search for keyword, the first row's card. */
    static Activity openCard(String keyword) throws Exception {
        // This overload starts a fresh synced app first; the two-argument form reuses a main
        // screen already set up, as the Me tab test needs.
        return openCard(OrganizationJobsTest.startSynced(), keyword);
    }

    public static Activity openCard(MainActivity main, String keyword) throws Exception {
        Activity org = OrganizationJobsTest.openOrganization(main);
        AppTestSupport.click(org, "search_iv");
        Activity search = AppTestSupport.openNext(5000);
        ((EditText) AppTestSupport.find(search, "search")).setText(keyword);
        // The keyword is typed, not submitted. The settle gives the list time to fill before row 0
        // is read, because findViewHolderForAdapterPosition returns null for a row that has not
        // been laid out.
        AppTestSupport.settle(2000);
        ((RecyclerView) AppTestSupport.find(search, "recycle_view")).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(com.branoro.map.R.id.container).performClick();
        Activity card = AppTestSupport.openNext(5000);
        // Fails if the first row opened any screen other than a card.
        assertTrue(card instanceof VCardActivity);
        AppTestSupport.settle(1500);
        return card;
    }

    /**
     * Reads alice's starred contacts straight from the server and flattens every group's contacts
     * into one list of uids. blockingFirst waits for the reply, so the caller sees the state left
     * by the preceding click. The list is empty when nothing is starred, which prints as "[]".
     */
    private static List<String> starredOfAlice() {
        List<String> uids = new ArrayList<>();
        for (ContactsGroup group : ContactBean.getInstance(RuntimeEnvironment.getApplication()).getRxRestClient()
                .getListContactsGroupByUid("branoroconnect01", "alice").blockingFirst().getData()) {
            for (Contact c : group.getContactsesList()) uids.add(c.getfUid());
        }
        return uids;
    }

    @Test
    public void colleaguesCard() throws Exception {
        // The directory entry is changed before the card opens, so the card, the dial intent, the
        // mail intent and the shared text all carry these values.
        Directory.Emp bob = AppTestSupport.servers().platform.getDirectory().emp("bob");
        bob.mobile = "13800138000";
        bob.mail = "bob@branoro.test";
        Activity card = openCard("bob");
        String shown = AppTestSupport.texts(card.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Bob") && shown.contains("Sales Manager") && shown.contains("bob@branoro.test"));
        assertEquals("Sales", ((android.widget.TextView) AppTestSupport.find(card, "department")).getText().toString());

        // star, then un-star: the server's list of Alice's starred contacts follows
        AppTestSupport.click(card, "add_or_del");
        AppTestSupport.settle(1500);
        assertEquals("[bob]", starredOfAlice().toString());
        AppTestSupport.click(card, "add_or_del");
        AppTestSupport.settle(1500);
        assertEquals("[]", starredOfAlice().toString());

        // chat
        AppTestSupport.click(card, "tv_start_chat");
        Intent chat = AppTestSupport.nextStarted(3000);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("bob", chat.getStringExtra("uid"));

        // call the mobile: the action sheet's local call dials the number
        AppTestSupport.settle(200);
        AppTestSupport.click(card, "mobile_call");
        AppTestSupport.settle(500);
        // The action sheet row is clicked by its displayed text. The assertion message is all of
        // the window's text, so a failure shows what was on screen instead.
        assertTrue(AppTestSupport.texts(card.getWindow().getDecorView()), AppTestSupport.clickText(card.getWindow().getDecorView(), card.getString(com.branoro.connect.R.string.number_action_local_call)));
        Intent dial = AppTestSupport.nextStarted(3000);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL only fills in the number in the dialler, so the intent's tel: data string is
        // the whole check.
        assertEquals("tel:13800138000", dial.getDataString());
        AppTestSupport.settle(200);

        // mail: the compose screen, addressed to Bob
        AppTestSupport.click(card, "email_iv");
        Intent mail = AppTestSupport.nextStarted(5000);
        assertNotNull("mail compose", mail);
        // The compose intent carries the address in a string array extra named recipients, and
        // only its first entry is checked.
        assertEquals("bob@branoro.test", mail.getStringArrayExtra("recipients")[0]);
        AppTestSupport.settle(200);

        // share the card into a chat: the chooser gets the card's text
        AppTestSupport.click(card, "action_more");
        AppTestSupport.settle(300);
        // The share row sits in the dialog that action_more opens, which is the latest dialog
        // shown.
        ShadowDialog.getLatestDialog().findViewById(com.branoro.connect.R.id.share_connect_layout).performClick();
        Intent share = AppTestSupport.nextStarted(3000);
        assertEquals(ContactChooserActivity.class.getName(), share.getComponent().getClassName());
        // The chooser's extras are checked as a single string; finding bob's mobile in it shows
        // that the card's text was passed along.
        assertTrue(String.valueOf(share.getExtras()), String.valueOf(share.getExtras()).contains("13800138000"));

        // long press the account, copy
        AppTestSupport.find(card, "account_ll").performLongClick();
        AppTestSupport.settle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ClipboardManager clipboard = (ClipboardManager) card.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("bob", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void changeOwnPhoto() throws Exception {
        // Searching for alice's own name opens her own card, which is where the photo control
        // appears.
        Activity card = openCard("alice");
        // on the own card: change the photo, from the gallery
        AppTestSupport.click(card, "img_modify_my_head");
        AppTestSupport.settle(500);
        // ways holds the card's list of photo sources; index 1 is the gallery entry, which is then
        // clicked by its displayed text.
        String[] ways = card.getResources().getStringArray(com.branoro.connect.R.array.operation_icon);
        assertTrue(AppTestSupport.texts(card.getWindow().getDecorView()), AppTestSupport.clickText(card.getWindow().getDecorView(), ways[1]));
        Intent pick = AppTestSupport.nextStarted(3000);
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // the gallery returns a photo
        File photo = File.createTempFile("gallery", ".jpg");
        // A new TYPE_INT_RGB image is all black. Only its being a decodable 300×200 JPEG matters
        // in this test.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(300, 200, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // Delivers the gallery's answer to the card for the pick intent, as if the picker had
        // returned this file's uri.
        shadowOf(card).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        AppTestSupport.settle(500);
        // cropped and saved
        Intent cropIntent = AppTestSupport.nextStarted(3000);
        // The crop screen is whatever activity the crop intent resolves to. Pressing OK there only
        // sets its result; the card gets that result on the next line.
        Activity crop = Robolectric.buildActivity(AppTestSupport.activityClass(cropIntent), cropIntent).setup().get();
        assertTrue(AppTestSupport.clickText(crop.getWindow().getDecorView(), crop.getString(android.R.string.ok)));
        // the crop's result back to the card (it asked for it by action, as request 4099)
        shadowOf(card).callOnActivityResult(com.branoro.utils.TakePhotoUtil.REQUEST_CODE_CROP_IMAGE, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        AppTestSupport.settle(2000);

        // Checks the upload on the server side by reading alice's extended info back. A non-null
        // head photo means the cropped picture was stored.
        EmpExtInfo mine = ContactBean.getInstance(RuntimeEnvironment.getApplication()).getRxRestClient()
                .getPersonalExtInfo("branoroconnect01", "alice").blockingFirst().getData();
        assertNotNull("photo uploaded", mine.getHeadPhoto());
    }

    /** My card, a new photo from the gallery: the card and the Me tab show it (its own colour), not the placeholder. */
    @Test
    public void newPhotoShowsOnTheCardAndTheMeTab() throws Exception {
        // Filling the picked photo with this colour lets drawsColour tell the new photo apart from
        // the placeholder.
        final int green = 0x2E9E4F; // the placeholder (default_head) is purple
        MainActivity main = OrganizationJobsTest.startSynced();
        // The Me tab is opened before the photo changes, so the later check covers a tab that
        // existed before the change.
        AppTestSupport.click(main, "home_tab_me");
        AppTestSupport.settle(1000);
        Activity card = openCard(main, "alice");
        AppTestSupport.click(card, "img_modify_my_head");
        AppTestSupport.settle(500);
        String[] ways = card.getResources().getStringArray(com.branoro.connect.R.array.operation_icon);
        assertTrue(AppTestSupport.clickText(card.getWindow().getDecorView(), ways[1]));
        Intent pick = AppTestSupport.nextStarted(3000);
        File photo = File.createTempFile("gallery", ".jpg");
        // The whole 300×200 image is filled green, so the shown photo carries that colour even
        // after cropping and scaling.
        java.awt.image.BufferedImage picked = new java.awt.image.BufferedImage(300, 200, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D paint = picked.createGraphics();
        paint.setColor(new java.awt.Color(green));
        paint.fillRect(0, 0, 300, 200);
        javax.imageio.ImageIO.write(picked, "jpg", photo);
        shadowOf(card).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        AppTestSupport.settle(500);
        Intent cropIntent = AppTestSupport.nextStarted(3000);
        Activity crop = Robolectric.buildActivity(AppTestSupport.activityClass(cropIntent), cropIntent).setup().get();
        assertTrue(AppTestSupport.clickText(crop.getWindow().getDecorView(), crop.getString(android.R.string.ok)));
        shadowOf(card).callOnActivityResult(com.branoro.utils.TakePhotoUtil.REQUEST_CODE_CROP_IMAGE, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        android.widget.ImageView onCard = (android.widget.ImageView) AppTestSupport.find(card, "nav_head_img");
        AppTestSupport.await(() -> AppTestSupport.drawsColour(onCard, green));
        // Finishing the card goes back to main. The Me tab's own nav_head_img must then draw the
        // same colour.
        card.finish();
        AppTestSupport.click(main, "home_tab_me");
        android.widget.ImageView onMeTab = (android.widget.ImageView) AppTestSupport.find(main, "nav_head_img");
        AppTestSupport.await(() -> AppTestSupport.drawsColour(onMeTab, green));
    }
}
