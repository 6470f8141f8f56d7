/*
 * Builds a two-column tile menu and sends a tap on any tile to a page of the hosting activity. The
 * constructor lays out everything once. Each column is a vertical LinearLayout of
 * ClickableLinelayout tiles, each holding an icon loaded from assets and centered white labels,
 * with thin OccupyView spacers between tiles. Tile widths and icon sizes come from the screen
 * width in pixels, and tile heights mix fixed sizes with weights. Every tile uses this view as its
 * click listener, and onClick tells the tiles apart by comparing against the stored tile fields.
 */
package zallaVel;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalia.ui.OccupyView;
import com.sydalia.ui.UiUtils;

public class MainMetro extends LinearLayout implements View.OnClickListener {
    // Strings for status option
    public static final String[] statusNames = {"static ip disconnected", "static ip connected", "dhcp client disconnected", "dhcp client connected",
            "pppoe disconnected", "pppoe connected", "modem initializing", "modem dialing", "modem disconnected", "modem connected"};

    // Strings for connection type
    public static final String[] connectionTypeNames = {"Static IP", "DHCP Client", "PPPoE", "Mobile Network"};

    // Strings for switches' state
    public static final String[] switchStateNames = {"Off", "On", "Not exist"};

    /**
     * Tile colors are public, non-final statics, each pair giving a tile's normal and pressed
     * fill. A tile reads them only when it is constructed, so a reassignment affects tiles built
     * afterwards and not existing ones.
     */
    public static int wifiDiskColor = 0xFFF58B3D;
    public static int wifiDiskPressedColor = 0xFF9B5623;
    public static int connectionColor = 0xFF2C3D4D;
    public static int pressedColor = 0xFF1C2732;
    public static int statusColor = 0xFF807F84;
    public static int hintColor = 0xFF5D5D5F;
    public static int userColor = 0xFFC3232F;
    public static int userPressedColor = 0xFFA3242E;

    int alpha = 0xFF;

    /**
     * Tile references are kept so onClick can identify the tapped tile by identity, and the value
     * TextViews stay reachable after construction.
     */
    LinearLayout leftColumn;
    TextView userLabel;
    ClickableLinelayout userButton;

    TextView statusValue;
    ClickableLinelayout statusButton;

    TextView connectionStatusText, connectionTypeText;
    ClickableLinelayout connectionButton;

    LinearLayout rightColumn;
    TextView wifiDiskLabel;
    ClickableLinelayout wifiDiskButton;

    TextView settingLabel;
    ClickableLinelayout settingButton;

    public MainMetro(Context context) {
        super(context);
        this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.setOrientation(LinearLayout.HORIZONTAL);

        // w is the full screen width in pixels, not the measured width of this view, so every tile
        // width below assumes the menu spans the whole screen.
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int w = dm.widthPixels;
        int h = dm.heightPixels;

        {
            // Six dp converted to pixels is the gap used around and between tiles.
            int margin = UiUtils.dpToPx(getContext(), 6);

            leftColumn = new LinearLayout(getContext());
            leftColumn.setOrientation(LinearLayout.VERTICAL);
            // Zero width with weight 0.5 in both columns splits the horizontal space evenly after
            // margins.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 0.5f);
            // The inner edge gets a third of the margin, and the right column adds half a margin,
            // forming the center gap: with margin 18 px that is 6 + 9 = 15 px.
            param.setMargins(margin, margin, margin / 3, margin);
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
                ImageView logo = new ImageView(getContext());

                // The icon edge is 326/2048 of the screen width, multiplied before dividing so
                // integer math keeps precision: 1080 px gives 352080 / 2048 = 171 px.
                int size = w1 * 326 / 2048;
                UiUtils.setBackgroundCompat(logo, UiUtils.loadAssetDrawableScaled(getContext(), "res/smartfren_haier/Personal change small.png", size, size));
                logo.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                menuItem.addView(logo);

                // The user label is given no text here, so it shows nothing until some other call
                // sets it.
                userLabel = new TextView(getContext());
                styleMenuLabel(userLabel);
                menuItem.addView(userLabel);
                userButton = menuItem;
                // Half of the width left after three margins (left, middle, right): width 1080 and
                // m 18 give (1080 - 54) / 2 = 513, so the tile is 513 by 342 px.
                int ww = (w - m * 3) / 2;
                param = new LinearLayout.LayoutParams(ww, ww * 2 / 3);
                menuItem.setLayoutParams(param);
                leftColumn.addView(menuItem);
            }
            // A spacer one margin tall separates the fixed-height user tile from the weighted
            // tiles below it.
            needVerticalMargin(margin, (w - margin * 3) / 2, leftColumn);

            // status column
            {
                DisplayMetrics dm1 = getContext().getResources().getDisplayMetrics();
                int w1 = dm1.widthPixels;
                int h1 = dm1.heightPixels;
                int m = UiUtils.dpToPx(getContext(), 6);

                int size = w1 * 326 / 2048;
                ClickableLinelayout menuItem = new ClickableLinelayout(getContext(), statusColor, pressedColor);
                menuItem.setGravity(Gravity.CENTER);
                menuItem.setOrientation(LinearLayout.VERTICAL);
                menuItem.setOnClickListener(this);

                ImageView icon = new ImageView(getContext());
                UiUtils.setBackgroundCompat(icon,	UiUtils.loadAssetDrawableScaled(getContext(), "res/smartfren_haier/status.png", size, size));
                icon.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                menuItem.addView(icon);

                TextView label = new TextView(getContext());
                label.setText("STATUS");
                styleMenuLabel(label);
                menuItem.addView(label);

                statusValue = new TextView(getContext());
                statusValue.setText("");
                styleMenuLabel(statusValue);
                menuItem.addView(statusValue);
                // While GONE, the value line takes no space, so the tile shows only icon and
                // label.
                statusValue.setVisibility(GONE);

                statusButton = menuItem;
                int ww = (w - m * 3) / 2;
                // Height 0 with weight 0.5 makes the status and connection tiles share equally
                // whatever column height the user tile and spacers leave.
                param = new LinearLayout.LayoutParams(ww, 0, 0.5f);
                menuItem.setLayoutParams(param);
                leftColumn.addView(menuItem);
            }
            needVerticalMargin(margin, (w - margin * 3) / 2, leftColumn);

            // connection type column
            {
                DisplayMetrics dm1 = getContext().getResources().getDisplayMetrics();
                int w1 = dm1.widthPixels;
                int h1 = dm1.heightPixels;
                int size = w1 * 326 / 2048;
                int m = UiUtils.dpToPx(getContext(), 6);
                int ww = (w - m * 3) / 2;

                ClickableLinelayout menuItem = new ClickableLinelayout(getContext(), connectionColor, pressedColor);
                menuItem.setGravity(Gravity.CENTER);
                menuItem.setOrientation(LinearLayout.VERTICAL);
                menuItem.setOnClickListener(this);

                ImageView icon = new ImageView(getContext());
                UiUtils.setBackgroundCompat(icon,	UiUtils.loadAssetDrawableScaled(getContext(), "res/smartfren_haier/connection.png", size, size));
                icon.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                menuItem.addView(icon);

                TextView label = new TextView(getContext());
                label.setText("CONNECTION");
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

                // Both value lines start empty and GONE, so the icon and label alone are centered
                // in the tile.
                connectionStatusText.setVisibility(GONE);
                connectionTypeText.setVisibility(GONE);

                connectionButton = menuItem;
                param = new LinearLayout.LayoutParams(ww, 0, 0.5f);
                menuItem.setLayoutParams(param);
                leftColumn.addView(menuItem);
            }

            // The left column is added first, so it sits on the left side of the horizontal
            // layout.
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
            // Half a margin on the inner edge pairs with the left column's third of a margin to
            // form the center gap.
            param.setMargins(margin / 2, margin, margin, margin);
            rightColumn.setLayoutParams(param);

            // wifi disk
            {
                DisplayMetrics dm2 = getContext().getResources().getDisplayMetrics();
                int w2 = dm2.widthPixels;
                int h2 = dm2.heightPixels;
                int size = w2 * 326 / 2048;
                int m = UiUtils.dpToPx(getContext(), 6);

                ClickableLinelayout menuItem = new ClickableLinelayout(getContext(), wifiDiskColor, wifiDiskPressedColor);
                menuItem.setGravity(Gravity.CENTER);
                menuItem.setOrientation(LinearLayout.VERTICAL);
                menuItem.setOnClickListener(this);
                ImageView logo = new ImageView(getContext());
                UiUtils.setBackgroundCompat(logo, UiUtils.loadAssetDrawableScaled(getContext(), "res/smartfren_haier/wifi_disk chang.png", size, size));
                logo.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                menuItem.addView(logo);

                wifiDiskLabel = new TextView(getContext());
                wifiDiskLabel.setText("WIFI DISK");
                styleMenuLabel(wifiDiskLabel);
                menuItem.addView(wifiDiskLabel);

                wifiDiskButton = menuItem;
                int ww = (w - m * 3) / 2;
                // A square tile ww by ww, which is 513 px tall in the example above.
                param = new LinearLayout.LayoutParams(ww, ww);
                menuItem.setLayoutParams(param);
                rightColumn.addView(menuItem);

            }

            needVerticalMargin(margin, (w - margin * 3) / 2, rightColumn);

            // setting
            {
                DisplayMetrics dm2 = getContext().getResources().getDisplayMetrics();
                int w2 = dm2.widthPixels;
                int h2 = dm2.heightPixels;
                int margin2 = UiUtils.dpToPx(getContext(), 6);

                int size = w2 * 326 / 2048;
                // The setting tile reuses the user color pair, so both tiles pick up any
                // reassignment of those statics made before construction.
                ClickableLinelayout menuItem = new ClickableLinelayout(getContext(), userColor, userPressedColor);
                menuItem.setGravity(Gravity.CENTER);
                menuItem.setOrientation(LinearLayout.VERTICAL);
                menuItem.setOnClickListener(this);

                ImageView logo = new ImageView(getContext());
                UiUtils.setBackgroundCompat(logo, UiUtils.loadAssetDrawableScaled(getContext(), "res/smartfren_haier/setting.png", size, size));
                logo.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                menuItem.addView(logo);

                settingLabel = new TextView(getContext());
                settingLabel.setText("SETTING");
                styleMenuLabel(settingLabel);
                menuItem.addView(settingLabel);

                settingButton = menuItem;
                int ww = (w - margin2 * 3) / 2;
                // As the only weighted child of the right column, this tile takes all height left
                // after the square tile and spacer. The weight value itself has no effect while no
                // sibling carries weight.
                param = new LinearLayout.LayoutParams(ww, 0, 1.0f);
                menuItem.setLayoutParams(param);
                rightColumn.addView(menuItem);
            }

            this.addView(rightColumn);
        }
    }

    /**
     * Opaque white, 12 scaled pixels and centered; setTextSize(float) uses sp, so the size follows
     * the system font scale.
     */
    private static void styleMenuLabel(TextView label) {
        label.setTextColor(0xFFFFFFFF);
        label.setTextSize(12.0f);
        label.setGravity(Gravity.CENTER);
    }

    // Adds an empty spacer of the given width and height below the last tile.
    private void needVerticalMargin(int margin, int width, LinearLayout column) {
        OccupyView fillerView = new OccupyView(getContext());
        // The spacer is one margin tall and one tile width wide, so in a vertical column it only
        // adds a fixed gap.
        fillerView.setLayoutParams(new LinearLayout.LayoutParams(width, margin));
        column.addView(fillerView);
    }

    @Override
    public void onClick(View v) {
        // Each branch casts the context to MetroMainAct, so a MainMetro built with any other
        // context throws ClassCastException on the first tap. A view that is none of the five
        // tiles is ignored.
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
        }
    }

}
