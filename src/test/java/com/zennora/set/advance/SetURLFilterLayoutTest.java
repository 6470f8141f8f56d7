package com.zennora.set.advance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.sydalia.AppHarness;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.Main.CommonActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import router.RouterStandIn;

/** The URL filter page of the advanced settings: on/off and a list of up to ten addresses. */
@RunWith(RobolectricTestRunner.class)
public class SetURLFilterLayoutTest {

    CommonActivity page;
    SetURLFilterLayout filter;

    @Test
    public void addsDeletesAndSavesTheListWithTheFilterOnOrOff() throws Exception {
        RouterStandIn router = AppHarness.start();
        router.loggedIn = true;
        // With no "url.enable" stored, the page opens switched off and the list is hidden.
        router.state.put("url.list", "a.example;b.example;c.example;d.example;e.example;f.example;g.example;h.example;i.example");
        open(10);
        assertEquals(View.GONE, filter.urlList.getVisibility());
        // Switched on so the add row can be used.
        filter.enableCheckBox.performClick();
        add("b.example");
        assertTrue(AppHarness.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(page.getString(R.string.urlfiltersetting_warning_urlduplicate)));
        AppHarness.answerDialog("Cancel");
        add("j.example");
        assertEquals(10, filter.urlList.getCount());
        // switched off, all ten are kept
        filter.enableCheckBox.performClick();
        save();
        assertEquals("0", router.state.get("url.enable"));
        assertEquals("a.example;b.example;c.example;d.example;e.example;f.example;g.example;h.example;i.example;j.example",
                router.state.get("url.list"));

        open(10);
        // It reopens switched off after the last save, so it is switched on before deleting.
        filter.enableCheckBox.performClick();
        AppHarness.run(100);
        ((ViewGroup) filter.urlList.getChildAt(0)).getChildAt(1).performClick();
        AppHarness.run(100);
        // Path and query characters are saved as typed.
        add("k.example/news?id=1&page=2");
        save();
        assertEquals("1", router.state.get("url.enable"));
        assertEquals("b.example;c.example;d.example;e.example;f.example;g.example;h.example;i.example;j.example;"
                + "k.example/news?id=1&page=2", router.state.get("url.list"));
    }

    @Test
    public void anAddressOpenedForEditingKeepsItsHyphensAndPort() throws Exception {
        RouterStandIn router = AppHarness.start();
        router.loggedIn = true;
        router.state.put("url.enable", "1");
        router.state.put("url.list", "my-shop.example:8080");
        // One address plus the add row.
        open(2);
        AppHarness.run(100);
        // A long click opens the edit dialog with the hyphen and port intact.
        filter.urlList.getChildAt(0).performLongClick();
        EditText field = AppHarness.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
        assertEquals("my-shop.example:8080", field.getText().toString());
        field.append("/sale");
        AppHarness.answerDialog("OK");
        save();
        assertEquals("my-shop.example:8080/sale", router.state.get("url.list"));
    }

    private void open(int rows) throws Exception {
        page = AppHarness.openAdvanced(R.string.setting_advance_urlfilter);
        filter = AppHarness.find(page.getWindow().getDecorView(), SetURLFilterLayout.class, null);
        // This waits on the data only, so callers wait again before tapping rows.
        assertTrue(AppHarness.runUntil(() -> filter.urls.size() == rows, 10000));
    }

    /** Taps the add button under the list and answers its dialog. */
    private void add(String url) throws Exception {
        AppHarness.run(100);
        // The add button is the first child of the last row.
        ViewGroup last = (ViewGroup) filter.urlList.getChildAt(filter.urlList.getChildCount() - 1);
        last.getChildAt(0).performClick();
        AppHarness.answerDialog("OK", url);
    }

    private void save() throws Exception {
        AppHarness.find(page.getWindow().getDecorView(), Button.class, page.getString(R.string.apply)).performClick();
        assertTrue(AppHarness.runUntil(() -> page.isFinishing(), 10000));
    }
}
