package com.sydalia.ui.file.imi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sydalia.AppHarness;
import com.sydalia.cn.nubia.m3z.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** A FileAct_Imi screen as the file tests use it: its rows found by name, tapped and long-pressed, its menus and dialogs. */
public final class FileScreen {

    public final FileAct_Imi act;
    public final ListView list;

    public FileScreen(Intent intent) {
        this(Robolectric.buildActivity(FileAct_Imi.class, intent).setup().get());
    }

    public FileScreen(FileAct_Imi act) {
        this.act = act;
        list = act.findViewById(R.id.file_path_list);
    }

    /** The intent the app's callers send for a mode. */
    public static Intent intent(int mode) {
        return new Intent().setClassName("com.sydalia.cn.nubia.m3z", FileAct_Imi.class.getName())
                .putExtra(FileAct_Imi.MODE_KEY, (byte) mode);
    }

    /** The shown row of the file with that name, or null. */
    public View row(String name) {
        // Only rows the ListView has laid out are searched, so a file scrolled out of view gives
        // null.
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            if (((TextView) v.findViewById(R.id.file_name)).getText().toString().equals(name)) {
                return v;
            }
        }
        return null;
    }

    public boolean shows(String name) {
        // isShown also needs the list's parents to be visible, so a hidden list counts as not
        // showing.
        return list.isShown() && row(name) != null;
    }

    public boolean waitFor(String name) throws Exception {
        return AppHarness.runUntil(() -> shows(name), 10000);
    }

    public void tap(String name) {
        View v = row(name);
        int position = list.getPositionForView(v);
        // The position is passed as the id too.
        list.performItemClick(v, position, position);
    }

    /** Long-pressing a row selects it and starts the selection mode. */
    public void longPress(String name) {
        View v = row(name);
        int position = list.getPositionForView(v);
        // Calls the listener directly; without one set this throws a NullPointerException.
        list.getOnItemLongClickListener().onItemLongClick(list, v, position, position);
    }

    public void menu(int id) {
        shadowOf(act).clickMenuItem(id);
    }

    /** An item of the selection mode's menu. */
    public void action(int id) {
        // Throws a NullPointerException when no selection mode is active.
        act.getActionMode().getMenu().performIdentifierAction(id, 0);
    }

    public static Dialog dialog() {
        // The latest dialog Robolectric saw, which may already be dismissed.
        return ShadowDialog.getLatestDialog();
    }

    /** Types into the shown input dialog and presses its OK button. */
    public static void enter(String text) {
        Dialog d = dialog();
        ((EditText) d.findViewById(R.id.edt)).setText(text);
        d.findViewById(R.id.btnNegative).performClick();
    }

    /** Presses the shown warning dialog's confirming button. */
    public static void confirm() {
        dialog().findViewById(R.id.btnPositive).performClick();
    }

    public static String dialogText() {
        return AppHarness.texts(dialog().getWindow().getDecorView());
    }
}
