package com.sydalia.ui.Main;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toolbar;

import com.pages.other.PageUpdate;
import com.sydalia.AppHarness;
import com.sydalia.cn.nubia.m3z.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import router.RouterStandIn;

/** The toolbar host of a page named by its class: here the older firmware update page, against the router. */
@RunWith(RobolectricTestRunner.class)
public class CommonActNewTest {

    PageUpdate page;

    @After
    public void close() {
        // page is still null when the test failed before finding it.
        if (page != null) {
            page.refresh(); // stops its polling, as a page host does when it closes
        }
        AppHarness.close();
    }

    @Test
    public void hostsTheUpdatePageWhichFindsTheRoutersNewFirmware() throws Exception {
        RouterStandIn router = AppHarness.start();
        router.loggedIn = true;
        router.state.put("fota_new", "M3Z_V1.0.06");
        // CLASS names the page that the host shows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonActNew.class).putExtra("CLASS", PageUpdate.class);
        CommonActNew host = AppHarness.open(CommonActNew.class, intent);
        View screen = host.getWindow().getDecorView();
        page = AppHarness.find(screen, PageUpdate.class);
        assertTrue(AppHarness.runUntil(() -> AppHarness.texts(page).contains("Current version: M3Z_V1.0.05"), 15000));

        AppHarness.clickText(page, host.getString(R.string.fota_checkversion));
        assertTrue(AppHarness.runUntil(() -> AppHarness.texts(page).contains("New version: M3Z_V1.0.06"), 15000));
        assertTrue(AppHarness.texts(page).contains(host.getString(R.string.fota_download)));

        // Clicking the toolbar's arrow has to finish the host.
        AppHarness.find(AppHarness.find(screen, Toolbar.class), ImageButton.class).performClick(); // the back arrow
        assertTrue(host.isFinishing());
    }
}
