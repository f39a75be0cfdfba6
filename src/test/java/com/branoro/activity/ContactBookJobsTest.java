package com.branoro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.branoro.adapter.ContactBookAdapter;
import com.branoro.model.ContactSortModel;
import com.branoro.start.AppTestSupport;
import com.branoro.start.StartedApp;
import com.branoro.stub.device.PhoneBook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's address book from the contacts tab: the phone's contacts (its contacts provider)
 * listed in name order, narrowed by the number typed on the dialer, and handed to the search.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
public class ContactBookJobsTest {

    private static List<String> names(ContactBookAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (ContactSortModel c : adapter.getItems()) names.add(c.getSortModel().getName() + " " + c.getNumber());
        return names;
    }

    /** How far the key, drawn on the keypad's colour, stands out from its own corner (luminance, 0 to 255). */
    private static int contrast(View key) {
        Bitmap drawn = Bitmap.createBitmap(key.getWidth(), key.getHeight(), Bitmap.Config.ARGB_8888);
        drawn.eraseColor(0xFFF7F7F7);
        key.draw(new Canvas(drawn));
        int corner = luminance(drawn.getPixel(0, 0)), most = 0;
        for (int x = 0; x < drawn.getWidth(); x++) {
            for (int y = 0; y < drawn.getHeight(); y++) most = Math.max(most, Math.abs(luminance(drawn.getPixel(x, y)) - corner));
        }
        return most;
    }

    private static int luminance(int c) {
        return (299 * ((c >> 16) & 0xff) + 587 * ((c >> 8) & 0xff) + 114 * (c & 0xff)) / 1000;
    }

    /** Logs in and opens the address book from the contacts tab, over the phone's contacts as they stand. */
    private static Activity openAddressBook() throws Exception {
        Robolectric.setupContentProvider(PhoneBook.class, PhoneBook.AUTHORITY);
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        AppTestSupport.click(main, "home_tab_contact");
        AppTestSupport.click(main, "address_book_layout");
        Activity book = AppTestSupport.openNext(3000);
        AppTestSupport.settle(1500);
        return book;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the keys are drawn
    public void addressBookAndDialer() throws Exception {
        PhoneBook.clear();
        PhoneBook.add("Zoe", "13900000001");
        PhoneBook.add("Adam", "13700000002");
        Robolectric.setupContentProvider(PhoneBook.class, PhoneBook.AUTHORITY);
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        assertNotNull(main);
        AppTestSupport.click(main, "home_tab_contact");
        AppTestSupport.click(main, "address_book_layout");
        Activity book = AppTestSupport.openNext(3000);
        assertTrue(book instanceof ContactBookActivity);
        AppTestSupport.settle(1500);
        ContactBookAdapter adapter = (ContactBookAdapter) ((se.emilsjolander.stickylistheaders.StickyListHeadersListView) AppTestSupport.find(book, "lv_contacts")).getAdapter();
        assertEquals("[Adam 13700000002, Zoe 13900000001]", names(adapter).toString());

        // a tap on a contact offers both ways to call: the dedicated line and the normal line
        AppTestSupport.tapText(AppTestSupport.find(book, "lv_contacts"), "Adam");
        AppTestSupport.settle(500);
        assertNotNull(AppTestSupport.findText(AppTestSupport.root(book), book.getString(com.branoro.R.string.special_line)));
        assertNotNull(AppTestSupport.findText(AppTestSupport.root(book), book.getString(com.branoro.R.string.normal_line)));
        AppTestSupport.clickText(AppTestSupport.root(book), book.getString(com.melletix.k9.R.string.cancel));
        AppTestSupport.settle(300);

        // the dialer: typing 1 3 9 narrows the list to the numbers holding "139"
        AppTestSupport.click(book, "floating_button");
        AppTestSupport.settle(300);
        assertTrue("call key", contrast(AppTestSupport.find(book, "iv_call_begin")) > 100);
        assertTrue("delete key", contrast(AppTestSupport.find(book, "iv_delete")) > 100);
        AppTestSupport.click(book, "dialNum1");
        AppTestSupport.click(book, "dialNum3");
        AppTestSupport.click(book, "dialNum9");
        assertEquals("139", ((EditText) AppTestSupport.find(book, "phone_num")).getText().toString());
        AppTestSupport.settle(1500);
        assertEquals("[Zoe 13900000001]", names(adapter).toString());

        // the search opens with the whole address book
        AppTestSupport.click(book, "search");
        Intent search = AppTestSupport.nextStarted(3000);
        assertEquals(ContactBookSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(2, ((List<?>) search.getSerializableExtra(ContactBookSearchActivity.M_ADDRESS_BOOKS_EXTRA)).size());
        assertNotNull(AppTestSupport.findText(AppTestSupport.root(AppTestSupport.open(search)), book.getString(com.branoro.R.string.title_address_book_search)));
    }

    /** The number typed, cleared and typed again: the list shows the new matches again. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the sandbox of the tests above: the app's native library loads once a JVM
    public void numberTypedAgainShowsTheListAgain() throws Exception {
        PhoneBook.clear();
        PhoneBook.add("Zoe", "13900000001");
        Activity book = openAddressBook();
        AppTestSupport.click(book, "floating_button");
        AppTestSupport.click(book, "dialNum1");
        AppTestSupport.settle(1500);
        AppTestSupport.find(book, "iv_delete").performLongClick();
        AppTestSupport.settle(1500);
        AppTestSupport.click(book, "dialNum9");
        AppTestSupport.settle(1500);
        assertEquals(View.VISIBLE, AppTestSupport.find(book, "lv_contacts").getVisibility());
    }

    /** With no contacts on the phone, the search still opens (an empty list is handed to it). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the sandbox of the test above: the app's native library loads once a JVM
    public void searchOpensOnAnEmptyAddressBook() throws Exception {
        PhoneBook.clear();
        Activity book = openAddressBook();
        AppTestSupport.click(book, "search");
        Activity search = AppTestSupport.open(AppTestSupport.nextStarted(3000));
        assertNotNull(AppTestSupport.findText(AppTestSupport.root(search), book.getString(com.branoro.R.string.title_address_book_search)));
    }
}
