/*
 * Builds the confirmation dialogs shown when adding a quick-access component, and maps a
 * quick-access item ordinal to its localized introduction text. Both dialog builders assemble the
 * same view in code: a red-backed vertical LinearLayout holding a bold, centred label, a confirm
 * button captioned with the add-components string, and a cancel button. They differ in what the
 * confirm button does. showConfirmDialog dismisses first and then forwards the click.
 * showRunnableDialog runs a Runnable and then dismisses. Each dialog is cancelable, so the back
 * key closes it without calling either handler.
 */
package zallaVel;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.DeviceConfig;
import com.sydalia.ui.Main.MyButton;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.theme.Theme;

public final class MetroDialogs
{
    /**
     * Compares id against each ItemType ordinal in turn and returns the string for the first
     * match. Because ordinal follows enum declaration order, reordering ItemType changes which id
     * yields which text. An id with no branch, such as a negative value, gets the empty default.
     */
    public static String getItemIntroduce(int id, Context context)
    {
        // Callers get an empty string rather than null for unmatched ids.
        String introduce = "";
        if (id == QuickAccessLayout.ItemType.http_share.ordinal())
        {
            introduce = DeviceConfig.getString2(context, R.string.components_item_httpshare_introduce);
        }
        else if (id == QuickAccessLayout.ItemType.wifi_camera.ordinal())
        {
            introduce = DeviceConfig.getString2(context, R.string.components_item_lancamera_introduce);
        }
        else if (id == QuickAccessLayout.ItemType.internet_camera.ordinal())
        {
            introduce = DeviceConfig.getString2(context, R.string.components_item_wancamera_introduce);
        }
        else if (id == QuickAccessLayout.ItemType.wps_pbc.ordinal())
        {
            introduce = DeviceConfig.getString2(context, R.string.components_item_wpspbcbutton_introduce);
        }
        else if (id == QuickAccessLayout.ItemType.quick_setting.ordinal())
        {
            introduce = DeviceConfig.getString2(context, R.string.components_item_quicksetting_introduce);
        }
        else if (id == QuickAccessLayout.ItemType.advance_setting.ordinal())
        {
            introduce = DeviceConfig.getString2(context, R.string.components_item_advancesetting_introduce);
        }
        else if (id == QuickAccessLayout.ItemType.mac_filter_setting.ordinal())
        {
            introduce = DeviceConfig.getString2(context, R.string.components_item_macfilter_introduce);
        }
        else if (id == QuickAccessLayout.ItemType.pin_page.ordinal())
        {
            introduce = DeviceConfig.getString2(context, R.string.components_item_pinsetting_introduce);
        }
        else if (id == QuickAccessLayout.ItemType.wps_setting_page.ordinal())
        {
            introduce = DeviceConfig.getString2(context, R.string.components_item_wps_introduce);
        }
        else if (id == QuickAccessLayout.ItemType.Loginout.ordinal())
        {
            introduce = DeviceConfig.getString2(context, R.string.components_item_loginandlogout_introduce);
        }
        else if (id == QuickAccessLayout.ItemType.Status.ordinal())
        {
            introduce = DeviceConfig.getString2(context, R.string.components_item_status_introduce);
        }
        else if (id == QuickAccessLayout.ItemType.Connection.ordinal())
        {
            introduce = DeviceConfig.getString2(context, R.string.components_item_connection_introduce);
        }
        else if (id == QuickAccessLayout.ItemType.wifi_disk.ordinal())
        {
            introduce = DeviceConfig.getString2(context, R.string.components_item_wifidisk_introduce);
        }
        else if (id == QuickAccessLayout.ItemType.setting.ordinal())
        {
            introduce = DeviceConfig.getString2(context, R.string.components_item_setting_introduce);
        }
        else if (id == QuickAccessLayout.ItemType.quick_my_smartfren.ordinal())
        {
            introduce = DeviceConfig.getString2(context, R.string.components_item_mysmartfren_introduce);
        }
        else if (id == QuickAccessLayout.ItemType.fota.ordinal())
        {
            introduce = DeviceConfig.getString2(context, R.string.components_item_onlineupdate_introduce);
        }
        else if (id == QuickAccessLayout.ItemType.about.ordinal())
        {
            introduce = DeviceConfig.getString2(context, R.string.components_item_about_introduce);
        }
        return introduce;
    }

    public static void showConfirmDialog(Context context, String label, final View.OnClickListener listener)
    {
        // The dialog is final so the anonymous confirm listener below can capture it and dismiss
        // it.
        final AlertDialog dialog = new AlertDialog.Builder(context).setCancelable(true).create();
        // One value is reused for the label's padding on all sides and for the buttons' side and
        // bottom margins. Leaving the top margin at zero keeps the stacked controls tight.
        final int padding = UiUtils.dpToPx(context, 10.0F);
        LinearLayout layout = new LinearLayout(context);
        layout.setBackgroundColor(context.getResources().getColor(R.color.smart_light_red));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView text = new TextView(context);
        UiUtils.applyMatchWidthWrapHeightParams(text);
        text.setGravity(Gravity.CENTER);
        // Fake bold draws the glyphs with a thicker stroke, so the label looks bold whatever
        // typeface the TextView uses.
        text.getPaint().setFakeBoldText(true);
        text.setTextSize(17);
        text.setTextColor(Color.BLACK);
        text.setPadding(padding, padding, padding, padding);
        text.setText(label);
        MyButton button = Theme.createButton(context);
        // The helper returns LinearLayout params, which are widened with margins and then set on
        // the button explicitly.
        LinearLayout.LayoutParams params = UiUtils.applyMatchWidthWrapHeightParams(button);
        params.setMargins(padding, 0, padding, padding);
        button.setLayoutParams(params);
        button.setText(DeviceConfig.getString2(context, R.string.components_addcomponents));
        button.setTextSize(13);
        // The dialog is dismissed before the listener runs, so the listener can open another
        // dialog or navigate without this one still in front. The listener receives the confirm
        // button as its view.
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
                listener.onClick(view);
            }
        });
        MyButton cancelButton = Theme.createButton(context);
        params = UiUtils.applyMatchWidthWrapHeightParams(cancelButton);
        params.setMargins(padding, 0, padding, padding);
        cancelButton.setText(DeviceConfig.getString2(context, R.string.cancel));
        cancelButton.setTextSize(13);
        // Cancel only closes the dialog; the listener is never called on this path.
        cancelButton.setOnClickListener(new DismissListener(dialog));

        // The order of the addView calls fixes the vertical order: label, confirm button, cancel
        // button.
        layout.addView(text);
        layout.addView(button);
        layout.addView(cancelButton);
        // The custom layout must be set before show so that it becomes the dialog's content
        // instead of an empty default.
        dialog.setView(layout);
        dialog.show();
    }

    /**
     * Builds the same layout as showConfirmDialog, but the confirm click runs listener first and
     * dismisses afterwards. If listener throws, dismiss is never reached and the dialog stays
     * open.
     */
    public static void showRunnableDialog(Context context, String show, Runnable listener)
    {
        final AlertDialog dialog = new AlertDialog.Builder(context).setCancelable(true).create();
        final int padding = UiUtils.dpToPx(context, 10.0F);
        LinearLayout layout = new LinearLayout(context);
        layout.setBackgroundColor(context.getResources().getColor(R.color.smart_light_red));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView text = new TextView(context);
        UiUtils.applyMatchWidthWrapHeightParams(text);
        text.setGravity(Gravity.CENTER);
        text.getPaint().setFakeBoldText(true);
        text.setTextSize(17);
        text.setTextColor(Color.BLACK);
        text.setPadding(padding, padding, padding, padding);
        text.setText(show);
        MyButton button = Theme.createButton(context);
        LinearLayout.LayoutParams params = UiUtils.applyMatchWidthWrapHeightParams(button);
        params.setMargins(padding, 0, padding, padding);
        button.setLayoutParams(params);
        button.setText(DeviceConfig.getString2(context, R.string.components_addcomponents));
        button.setTextSize(13);
        button.setOnClickListener(new RunAndDismissListener2(listener, dialog));
        MyButton cancelButton = Theme.createButton(context);
        // Margins are applied to the params object the helper returns, with no separate
        // setLayoutParams call as on the confirm button.
        UiUtils.applyMatchWidthWrapHeightParams(cancelButton).setMargins(padding, 0, padding, padding);
        // This caption comes straight from the resources, whereas the other captions go through
        // DeviceConfig.getString2.
        cancelButton.setText(context.getResources().getString(R.string.cancel));
        cancelButton.setTextSize(13);
        cancelButton.setOnClickListener(new DismissListener2(dialog));

        layout.addView(text);
        layout.addView(button);
        layout.addView(cancelButton);
        dialog.setView(layout);
        dialog.show();
    }
}
