package com.pages.other.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.sydalia.AppHarness;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.Main.CommonActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import router.PhoneBook;
import router.RouterStandIn;

/** The phone book's page (CommonActivity's phone book content): the router's groups to pick from, and a contact added. */
@RunWith(RobolectricTestRunner.class)
public class PhoneBookLayoutTest {

    @After
    public void close() {
        AppHarness.close();
    }

    @Test
    public void aContactAddedInAGroupPickedFromTheRoutersList() throws Exception {
        RouterStandIn router = AppHarness.start();
        router.loggedIn = true;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class)
                .putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_PhoneBookSetting.ordinal());
        CommonActivity page = AppHarness.open(CommonActivity.class, intent);
        PhoneBookLayout book = AppHarness.find(page.getWindow().getDecorView(), PhoneBookLayout.class);

        book.addGroupButton.performClick();
        // The popup of groups is not there at once after the tap, so this waits for it.
        assertTrue(AppHarness.runUntil(() -> book.groupPopup != null, 10000));
        View groups = AppHarness.popup(page);
        // The two groups the router has.
        assertEquals("Family\nWork\n", AppHarness.texts(groups));
        AppHarness.clickText(groups, "Work");
        book.nameEdit.setText("Ana");
        book.numberEdit.setText("0812345678");
        AppHarness.find(page.getWindow().getDecorView(), Button.class, page.getString(R.string.phonebook_add)).performClick();
        assertTrue(AppHarness.runUntil(page::isFinishing, 10000));
        // The second field is the group: "2" for Work, the second in the router's list.
        assertArrayEquals(new String[] {"2", "2", "Ana", "0812345678"}, router.part(PhoneBook.class).contacts.get(1));
    }

    @Test
    public void aGroupNameTypedOverThePickedOneSavesTheContactInTheTypedGroup() throws Exception {
        RouterStandIn router = AppHarness.start();
        router.loggedIn = true;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class)
                .putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_PhoneBookSetting.ordinal());
        CommonActivity page = AppHarness.open(CommonActivity.class, intent);
        PhoneBookLayout book = AppHarness.find(page.getWindow().getDecorView(), PhoneBookLayout.class);

        book.addGroupButton.performClick();
        assertTrue(AppHarness.runUntil(() -> book.groupPopup != null, 10000));
        AppHarness.clickText(AppHarness.popup(page), "Work");
        book.groupEdit.setText("Family"); // typed over: a group the router already has
        book.nameEdit.setText("Ana");
        book.numberEdit.setText("0812345678");
        AppHarness.find(page.getWindow().getDecorView(), Button.class, page.getString(R.string.phonebook_add)).performClick();
        assertTrue(AppHarness.runUntil(page::isFinishing, 10000));
        // "1" for Family: the typed name is used over the group picked before it.
        assertArrayEquals(new String[] {"2", "1", "Ana", "0812345678"}, router.part(PhoneBook.class).contacts.get(1));
        // No group is added for a name the router already has.
        assertEquals(2, router.part(PhoneBook.class).groups.size());
    }
}
