/*
 * Builds a themed two-column menu of seven tiles whose taps open pages of the hosting activity,
 * and whose user tile reflects the login state. Before any view is made, the constructor may
 * overwrite the shared static tile colors for one theme. Tiles then read those colors, take icons
 * from MenuIcons by enum ordinal, and take labels from string resources through DeviceConfig. Tile
 * widths derive from two thirds of the screen width, and icon and text sizes are multiplied by
 * scale factors from MetroMainAct. onClick identifies a tile by reference, and setLoggedIn
 * rewrites the user label only when the login state changes.
 */
package zallaVel;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.DeviceConfig;
import com.sydalia.ui.OccupyView;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.theme.Theme;

public class MainMetro_Cpy extends LinearLayout implements View.OnClickListener {

    // Strings for status option
    public static final String[] statusNames = {"static ip disconnected", "static ip connected", "dhcp client disconnected", "dhcp client connected",
            "pppoe disconnected", "pppoe connected", "modem initializing", "modem dialing", "modem disconnected", "modem connected"};

    // Strings for connection type
    public static final String[] connectionTypeNames = {"Static IP", "DHCP Client", "PPPoE", "Mobile Network"};

    // Strings for switches' state
    public static final String[] switchStateNames = {"Off", "On", "Not exist"};

    /**
     * Public mutable statics. The theme branch in the constructor overwrites the first eight, and
     * since they are static, the new values remain for every later instance and any other reader.
     */
    public static int wifiDiskColor = 0xFFF58B3D;
    public static int wifiDiskPressedColor = 0xFF9B5623;
    public static int connectionColor = 0xFF2C3D4D;
    public static int pressedColor = 0xFF1C2732;
    public static int statusColor = 0xFF807F84;
    public static int hintColor = 0xFF5D5D5F;
    public static int userColor = 0xFFC3232F;
    public static int userPressedColor = 0xFFA3242E;

    /**
     * The theme branch leaves the fota and about colors alone, so they keep these values under
     * every theme.
     */
    public static int fotaColor = 0xFFF37B3F;
    public static int fotaPressedColor = 0xFFF75A0C;
    public static int aboutColor = 0xFF54B450;
    public static int aboutPressedColor = 0xFF37A532;

    /**
     * Holds 0 for logged out or 1 for logged in once setLoggedIn has run. The starting 0xFF
     * matches neither, so the first call always writes the user label.
     */
    int loginState = 0xFF;

    LinearLayout leftColumn;
    TextView userLabel;
    ClickableLinelayout userButton;

    TextView connectionStatusText, connectionTypeText;
    ClickableLinelayout connectionButton;

    TextView statusValue;
    ClickableLinelayout statusButton;
    ClickableLinelayout aboutButton;

    LinearLayout rightColumn;
    TextView wifiDiskLabel;
    ClickableLinelayout wifiDiskButton;

    TextView fotaLabel;
    ClickableLinelayout fotaButton;

    TextView settingLabel;
    ClickableLinelayout settingButton;

    public MainMetro_Cpy(Context context) {
        super(context);

        // The colors must be replaced before any tile is built, because each tile reads its colors
        // only at construction.
        if (Theme.themeType == Theme.ThemeType.COMMON1_HAIER_SMART){

            wifiDiskColor = 0xFF517D8A;
            wifiDiskPressedColor = 0xFF40A67A;
            connectionColor = 0xFF00796B;
            pressedColor = 0xFF00685C;
            statusColor = 0xFF608D7B;
            hintColor = 0xFF507C6A;
            userColor = 0xFF388E3A;
            userPressedColor = 0xFF277C2A;
        }

        this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.setOrientation(LinearLayout.HORIZONTAL);

        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // Tile widths are based on two thirds of the screen width, so 1080 px gives w = 720.
        int w = dm.widthPixels * 2 / 3;
        int h = dm.heightPixels;



        {
            int margin = UiUtils.dpToPx(getContext(), 6);

            leftColumn = new LinearLayout(getContext());
            leftColumn.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 0.5f);
            // A 3 dp inner margin on each column adds up to a 6 dp gap between them, equal to the
            // outer margins.
            param.setMargins(margin, margin, UiUtils.dpToPx(getContext(), 3), margin);
            leftColumn.setLayoutParams(param);

            // user column
            {
                DisplayMetrics dm1 = getContext().getResources().getDisplayMetrics();
                int w1 = dm1.widthPixels;
                int h1 = dm1.heightPixels;
                int m = UiUtils.dpToPx(getContext(), 6);
                ClickableLinelayout menuItem = new ClickableLinelayout(getContext(), userColor, userPressedColor);
                menuItem.setGravity(Gravity.CENTER);
                menuItem.setOrientation(LinearLayout.VERTICAL);
                menuItem.setOnClickListener(this);
                // The integer quotient w1 * 326 / 2048 is computed first, then scaled and
                // truncated: 1080 px gives 171, and a scale of 1.5 gives 256.5, truncated to 256.
                int size = (int) (w1 * 326 / 2048 * MetroMainAct.getScale());

                ImageView logo = new ImageView(getContext());
                // Icons are picked by the ordinal of MenuIcons.IconType, so the order of that enum
                // decides which image each tile shows.
                MenuIcons.setIcon(logo, MenuIcons.IconType.usr.ordinal());
                logo.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                menuItem.addView(logo);

                userLabel = new TextView(getContext());
                styleMenuLabel(userLabel);
                menuItem.addView(userLabel);
                userButton = menuItem;
                int ww = (w - m * 3) / 2;
                // The integer math runs left to right, so ww * 2 / 3 * 3 / 2 can come out one
                // below ww: with w 720 and m 18, ww is 333 and the height is 333, but ww 334 gives
                // 668 / 3 = 222, then 333.
                param = new LinearLayout.LayoutParams(ww, ww * 2 / 3 * 3 / 2);
                menuItem.setLayoutParams(param);
                leftColumn.addView(menuItem);
            }
            // A spacer one margin tall sits between the fixed user tile and the weighted tiles.
            needVerticalMargin(margin, (w - margin * 3) / 2, leftColumn);

            // connection type column
            {
                DisplayMetrics dm1 = getContext().getResources().getDisplayMetrics();
                int w1 = dm1.widthPixels;
                int h1 = dm1.heightPixels;
                int size = (int) (w1 * 326 / 2048 * MetroMainAct.getScale());
                int m = UiUtils.dpToPx(getContext(), 6);
                int ww = (w - m * 3) / 2;

                ClickableLinelayout menuItem = new ClickableLinelayout(getContext(), connectionColor, pressedColor);
                menuItem.setGravity(Gravity.CENTER);
                menuItem.setOrientation(LinearLayout.VERTICAL);
                menuItem.setOnClickListener(this);

                ImageView icon = new ImageView(getContext());
                MenuIcons.setIcon(icon, MenuIcons.IconType.conn.ordinal());
                icon.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                menuItem.addView(icon);

                TextView label = new TextView(getContext());
                // Labels are read from string resources through DeviceConfig.getString2 using the
                // context.
                label.setText(DeviceConfig.getString2(getContext(), R.string.leftmenu_connection));
                styleMenuLabel(label);
                menuItem.addView(label);

                connectionStatusText = new TextView(this.getContext());
                connectionStatusText.setText("");
                styleMenuLabel(connectionStatusText);
                menuItem.addView(connectionStatusText);

                connectionTypeText = new TextView(this.getContext());
                connectionTypeText.setText("");
                styleMenuLabel(connectionTypeText);
                menuItem.addView(connectionTypeText);

                // Both value lines start empty and GONE, so they take no space in the tile.
                connectionStatusText.setVisibility(GONE);
                connectionTypeText.setVisibility(GONE);

                connectionButton = menuItem;
                // The connection, status and about tiles each have zero height and weight 0.5, so
                // the three share equally the height left by the user tile and spacers.
                param = new LinearLayout.LayoutParams(ww, 0, 0.5f);
                menuItem.setLayoutParams(param);
                leftColumn.addView(menuItem);
            }
            needVerticalMargin(margin, (w - margin * 3) / 2, leftColumn);
            // status column
            {
                DisplayMetrics dm1 = getContext().getResources().getDisplayMetrics();
                int w1 = dm1.widthPixels;
                int h1 = dm1.heightPixels;
                int m = UiUtils.dpToPx(getContext(), 6);

                int size = (int) (w1 * 326 / 2048 * MetroMainAct.getScale());
                ClickableLinelayout menuItem = new ClickableLinelayout(getContext(), statusColor, pressedColor);
                menuItem.setGravity(Gravity.CENTER);
                menuItem.setOrientation(LinearLayout.VERTICAL);
                menuItem.setOnClickListener(this);

                ImageView icon = new ImageView(getContext());
                MenuIcons.setIcon(icon, MenuIcons.IconType.status.ordinal());
                icon.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                menuItem.addView(icon);

                TextView label = new TextView(getContext());
                label.setText(DeviceConfig.getString2(getContext(), R.string.leftmenu_status));
                styleMenuLabel(label);
                menuItem.addView(label);

                statusValue = new TextView(getContext());
                statusValue.setText("");
                styleMenuLabel(statusValue);
                menuItem.addView(statusValue);
                statusValue.setVisibility(GONE);

                statusButton = menuItem;
                int ww = (w - m * 3) / 2;
                param = new LinearLayout.LayoutParams(ww, 0, 0.5f);
                menuItem.setLayoutParams(param);
                leftColumn.addView(menuItem);
            }
            needVerticalMargin(margin, (w - margin * 3) / 2, leftColumn);
            // about column
            {
                DisplayMetrics dm1 = getContext().getResources().getDisplayMetrics();
                int w1 = dm1.widthPixels;
                int h1 = dm1.heightPixels;

                int size = (int) (w1 * 326 / 2048 * MetroMainAct.getScale());
                // The about tile uses its own color pair, which the theme branch does not touch.
                ClickableLinelayout aboutItem = new ClickableLinelayout(getContext(), aboutColor, aboutPressedColor);
                aboutItem.setGravity(Gravity.CENTER);
                aboutItem.setOrientation(LinearLayout.VERTICAL);
                aboutItem.setOnClickListener(this);

                ImageView aboutIcon = new ImageView(getContext());
                MenuIcons.setIcon(aboutIcon, MenuIcons.IconType.about.ordinal());
                aboutIcon.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                aboutItem.addView(aboutIcon);

                TextView aboutLabel = new TextView(getContext());
                aboutLabel.setText(DeviceConfig.getString2(getContext(), R.string.about));
                styleMenuLabel(aboutLabel);
                aboutItem.addView(aboutLabel);

                statusValue = new TextView(getContext());
                statusValue.setText("");
                styleMenuLabel(statusValue);
                aboutItem.addView(statusValue);
                statusValue.setVisibility(GONE);

                aboutButton = aboutItem;
                // This width uses the column margin, which has the same 6 dp value as m in the
                // other tiles.
                int ww = (w - margin * 3) / 2;
                param = new LinearLayout.LayoutParams(ww, 0, 0.5f);
                aboutButton.setLayoutParams(param);
                leftColumn.addView(aboutButton);
            }

            this.addView(leftColumn);
        }

        {
            DisplayMetrics dm1 = getContext().getResources().getDisplayMetrics();
            int w1 = dm1.widthPixels;
            int h1 = dm1.heightPixels;
            int margin = UiUtils.dpToPx(getContext(), 6);

            // right
            rightColumn = new LinearLayout(getContext());
            rightColumn.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 0.5f);
            // Mirrors the left column's 3 dp inner margin.
            param.setMargins(UiUtils.dpToPx(getContext(), 3), margin, margin, margin);
            rightColumn.setLayoutParams(param);

            // wifi disk
            {
                DisplayMetrics dm2 = getContext().getResources().getDisplayMetrics();
                int w2 = dm2.widthPixels;
                int h2 = dm2.heightPixels;
                int size = (int) (w2 * 326 / 2048 * MetroMainAct.getScale());
                int m = UiUtils.dpToPx(getContext(), 6);

                ClickableLinelayout menuItem = new ClickableLinelayout(getContext(), wifiDiskColor, wifiDiskPressedColor);
                menuItem.setGravity(Gravity.CENTER);
                menuItem.setOrientation(LinearLayout.VERTICAL);
                menuItem.setOnClickListener(this);
                ImageView logo = new ImageView(getContext());
                MenuIcons.setIcon(logo, MenuIcons.IconType.wifidisk.ordinal());
                logo.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                menuItem.addView(logo);

                wifiDiskLabel = new TextView(getContext());
                wifiDiskLabel.setText(DeviceConfig.getString2(getContext(), R.string.leftmenu_wifidisk));
                styleMenuLabel(wifiDiskLabel);
                menuItem.addView(wifiDiskLabel);

                wifiDiskButton = menuItem;
                int ww = (w - m * 3) / 2;
                // The wifi disk tile is one and a half widths tall, so ww 333 gives 999 / 2 = 499
                // px.
                param = new LinearLayout.LayoutParams(ww, ww * 3 / 2);
                menuItem.setLayoutParams(param);
                rightColumn.addView(menuItem);

            }
            // A spacer one margin tall sits between the two fixed-height tiles of this column.
            needVerticalMargin(margin, (w - margin * 3) / 2, rightColumn);
            // fota column

            {
                DisplayMetrics dm2 = getContext().getResources().getDisplayMetrics();
                int w2 = dm2.widthPixels;
                int h2 = dm2.heightPixels;
                int margin2 = UiUtils.dpToPx(getContext(), 6);

                int size = (int) (w2 * 326 / 2048 * MetroMainAct.getScale());
                ClickableLinelayout menuItem = new ClickableLinelayout(getContext(), fotaColor, fotaPressedColor);
                menuItem.setGravity(Gravity.CENTER);
                menuItem.setOrientation(LinearLayout.VERTICAL);
                menuItem.setOnClickListener(this);

                ImageView logo = new ImageView(getContext());

                MenuIcons.setIcon(logo, MenuIcons.IconType.fota.ordinal());
                logo.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                menuItem.addView(logo);

                fotaLabel = new TextView(getContext());
                fotaLabel.setText(DeviceConfig.getString2(getContext(), R.string.fota));

                styleMenuLabel(fotaLabel);

                menuItem.addView(fotaLabel);

                fotaButton = menuItem;
                int ww = (w - margin2 * 3) / 2;
                // The width is MATCH_PARENT, so this tile fills the column. ww only sets the
                // height, 3/2 of it as for the wifi disk tile.
                param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ww * 3 / 2);
                fotaButton.setLayoutParams(param);
                rightColumn.addView(fotaButton);
            }
            needVerticalMargin(margin, (w - margin * 3) / 2, rightColumn);

            // setting
            {
                DisplayMetrics dm2 = getContext().getResources().getDisplayMetrics();
                int w2 = dm2.widthPixels;
                int h2 = dm2.heightPixels;
                int margin2 = UiUtils.dpToPx(getContext(), 6);

                int size = (int) (w2 * 326 / 2048 * MetroMainAct.getScale());
                // The setting tile reuses the user color pair, including any themed replacement.
                ClickableLinelayout menuItem = new ClickableLinelayout(getContext(), userColor, userPressedColor);
                menuItem.setGravity(Gravity.CENTER);
                menuItem.setOrientation(LinearLayout.VERTICAL);
                menuItem.setOnClickListener(this);

                ImageView logo = new ImageView(getContext());

                MenuIcons.setIcon(logo, MenuIcons.IconType.setting.ordinal());
                logo.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                menuItem.addView(logo);

                settingLabel = new TextView(getContext());
                settingLabel.setText(DeviceConfig.getString2(getContext(), R.string.leftmenu_setting));

                styleMenuLabel(settingLabel);

                menuItem.addView(settingLabel);

                settingButton = menuItem;
                int ww = (w - margin2 * 3) / 2;
                // As the only weighted child of the right column, this tile gets all height left
                // after the two fixed tiles and spacers. If those already exceed the column
                // height, it gets none.
                param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.5f);
                settingButton.setLayoutParams(param);
                rightColumn.addView(settingButton);
            }

            this.addView(rightColumn);
        }
        // Allows this layout to take focus while the device is in touch mode.
        this.setFocusableInTouchMode(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes every touch that reaches this layout itself, meaning one no tile
        // handled, so this layout's parents do not receive it.
        return true;
    }

    /**
     * Not static because the scale factor needs the context: 12 sp is multiplied by
     * MetroMainAct.getHeightScale before it is applied.
     */
    private void styleMenuLabel(TextView label) {
        label.setTextColor(0xFFFFFFFF);
        label.setTextSize(12.0f * MetroMainAct.getHeightScale(getContext()));
        label.setGravity(Gravity.CENTER);
    }

    // Adds an empty spacer of the given width and height below the last tile.
    private void needVerticalMargin(int margin, int width, LinearLayout column) {
        OccupyView fillerView = new OccupyView(getContext());
        // The spacer is one margin tall and one tile width wide, so it only adds a fixed gap in
        // the column.
        fillerView.setLayoutParams(new LinearLayout.LayoutParams(width, margin));
        column.addView(fillerView);
    }

    /**
     * The context must be a MetroMainAct. The about and fota tiles open their pages as the
     * quick-access items of those types do.
     */
    @Override
    public void onClick(View v) {
        // The two quick-access tiles pass an ordinal of QuickAccessLayout.ItemType, so the order
        // of that enum decides which page they open. Any view that is not a tile falls through
        // without a call.
        if (v == userButton) {
            ((MetroMainAct) this.getContext()).startLogin();
        } else if (v == statusButton) {
            ((MetroMainAct) this.getContext()).openStatusPage();
        } else if (v == connectionButton) {
            ((MetroMainAct) this.getContext()).openMobileSettings();
        } else if (v == wifiDiskButton) {
            ((MetroMainAct) this.getContext()).openFileBrowser();
        } else if (v == settingButton) {
            ((MetroMainAct) this.getContext()).openQuickSetup();
        } else if (v == aboutButton) {
            ((MetroMainAct) this.getContext()).openQuickAccess(QuickAccessLayout.ItemType.about.ordinal());
        } else if (v == fotaButton) {
            ((MetroMainAct) this.getContext()).openQuickAccess(QuickAccessLayout.ItemType.fota.ordinal());
        }
    }

    /**
     * Maps the flag to 0 or 1 and rewrites the label only when that differs from loginState. For
     * example, a first call with true writes the logout string and stores 1, and a second call
     * with true does nothing.
     */
    public final void setLoggedIn(boolean loggedIn) {
        int state = 0;
        if (loggedIn) {
            state = 1;
        }

        if (loginState != state) {
            // Logged in shows the leftmenu_userlogout string, and logged out shows the
            // leftmenu_userlogin string.
            if (state != 0) {
                userLabel.setText(DeviceConfig.getString2(getContext(), R.string.leftmenu_userlogout));
            } else {
                userLabel.setText(DeviceConfig.getString2(getContext(), R.string.leftmenu_userlogin));
            }
            // Stored only after the label is written, so the next comparison matches the text
            // actually shown.
            loginState = state;
        }
    }

}
