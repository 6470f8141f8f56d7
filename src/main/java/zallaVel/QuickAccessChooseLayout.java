/*
 * Builds a two-by-two grid of tappable slots that lets the user put one chosen quick-access entry,
 * identified by choiceId, into one of four positions. The constructor builds the buttons and their
 * icon and text views, and records each slot's views in slots in the same order as button0 to
 * button3. It then loads each position's saved type from the "quick_access" preferences. onClick
 * maps the tapped button to its slot index and hands the index and choiceId to the metro
 * activity's addQuickAccessItem. It asks for confirmation first when the slot is not empty, and
 * runs callback only after an item is actually added.
 */
package zallaVel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.DeviceConfig;
import com.sydalia.ui.Main.App;
import com.sydalia.ui.OccupyView;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.common.DialogHelper;

import java.util.ArrayList;

/**
 * A horizontal row holding two vertical columns; slots are numbered top-left 0, bottom-left 1,
 * top-right 2, bottom-right 3, matching the order they are added to slots.
 */
public class QuickAccessChooseLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Index i in this list must stay the slot wired to button i, because onClick and the
     * preference loading both address slots by position; the capacity of 4 matches the four add
     * calls in the constructor.
     */
    ArrayList<QuickAccessLayout.QuickAccessItem> slots = new ArrayList<>(4);

    /**
     * Each branch compares the slot's type with Default's ordinal. A Default slot is filled at
     * once; any other value means the slot is occupied, so the add goes through the confirmation
     * dialog. A tap on a view that is none of the four buttons does nothing.
     */
    @Override
    public void onClick(View view) {
        // The activity is taken from the application object at tap time rather than stored, and it
        // is captured by the dialog lambdas below, so the add runs against the same activity even
        // if confirmation comes later.
        MetroMainAct metroActivity = ((App) getContext().getApplicationContext()).getMetroActivity();
        if (view == button0) {
            if (slots.get(0).type == QuickAccessLayout.ItemType.Default.ordinal()) {
                metroActivity.addQuickAccessItem(0, choiceId);
                callback.run();

            } else {
                // If the user cancels, neither addQuickAccessItem nor callback runs, so the caller
                // is not told anything changed.
                priAlert((dialog, which) -> {
                    metroActivity.addQuickAccessItem(0, choiceId);
                    callback.run();

                });

            }
        } else if (view == button1) {
            if (slots.get(1).type == QuickAccessLayout.ItemType.Default.ordinal()) {
                metroActivity.addQuickAccessItem(1, choiceId);
                callback.run();

            } else {
                priAlert((dialog, which) -> {
                    metroActivity.addQuickAccessItem(1, choiceId);
                    callback.run();

                });

            }
        } else if (view == button2) {
            if (slots.get(2).type == QuickAccessLayout.ItemType.Default.ordinal()) {
                metroActivity.addQuickAccessItem(2, choiceId);
                callback.run();
            } else {
                priAlert((dialog, which) -> {
                    metroActivity.addQuickAccessItem(2, choiceId);
                    callback.run();

                });

            }
        } else if (view == button3) {
            if (slots.get(3).type == QuickAccessLayout.ItemType.Default.ordinal()) {
                metroActivity.addQuickAccessItem(3, choiceId);
                callback.run();

            } else {
                priAlert((dialog, which) -> {
                    metroActivity.addQuickAccessItem(3, choiceId);
                    callback.run();
                });

            }


        }
    }


    /**
     * Shows a confirm/cancel dialog before an occupied slot is replaced. Only the positive button
     * runs l; the negative handler is empty, so cancel just closes the dialog.
     */
    private void priAlert(DialogInterface.OnClickListener l) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setPositiveButton(R.string.confirm, l)
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                });
        AlertDialog dialog = builder.create();
        // The message is set on the created dialog instead of the builder, loading the string
        // through DeviceConfig.getString2 with this view's context.
        dialog.setMessage(DeviceConfig.getString2(getContext(), R.string.shortcutreplacewarning));
        dialog.show();
    }


    LinearLayout column0;
    LinearLayout column1;

    ImageView icon0;
    TextView title0;
    TextView subtitle0;

    ImageView icon1;
    TextView title1;
    TextView subtitle1;

    ImageView icon2;
    TextView title2;
    TextView subtitle2;

    ImageView icon3;
    TextView title3;
    TextView subtitle3;

    /**
     * Identifier of the entry being placed; it is passed unchanged to addQuickAccessItem for
     * whichever slot is tapped.
     */
    int choiceId;
    ClickableLinelayout button0, button1, button2, button3;
    /**
     * Run after a successful add, either straight away for an empty slot or from the dialog's
     * confirm button.
     */
    Runnable callback;

    int itemLimit =12;
    /**
     * Construction order matters: all four slots must be added before the preference block at the
     * end calls slots.get(0) to get(3), or those calls would throw IndexOutOfBoundsException.
     */
    public QuickAccessChooseLayout(Context context, int choiceId, Runnable callback) {
        super(context);
        this.callback = callback;
        this.choiceId = choiceId;
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();

        itemLimit=DialogHelper.fitTextSizeBold(getContext(),itemLimit,dm.widthPixels-UiUtils.dpToPx(getContext(),18),"Click to add components");

        // Horizontal orientation puts column0 on the left and column1 on the right.
        this.setOrientation(HORIZONTAL);
        {
            column0 = new LinearLayout(getContext());
            column0.setOrientation(LinearLayout.VERTICAL);
            DisplayMetrics dm1 = getContext().getResources().getDisplayMetrics();

            int widthPixels = dm1.widthPixels;
            int heightPixels = dm1.heightPixels;
            int paddingBetweenButton= UiUtils.dpToPx(getContext(),6);

            // Width 0 with weight 0.5 gives each column half the row.
            LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 0.5f);
            // The outer margin is 6dp and the inner edge is 3dp, so the two columns' inner margins
            // add up to a 6dp gap. That matches the 6dp spacer placed between the buttons in each
            // column.
            lp.setMargins(paddingBetweenButton, paddingBetweenButton, UiUtils.dpToPx(getContext(),3), paddingBetweenButton);

            column0.setLayoutParams(lp);

            {
                DisplayMetrics dm2 = getContext().getResources().getDisplayMetrics();
                int widthPixels2 = dm2.widthPixels;
                int heightPixels2 = dm2.heightPixels;

                int outPadding= UiUtils.dpToPx(getContext(),6);

                // Each button takes a fill colour and a pressed colour; slots 0 and 3 share the
                // user pair, while slots 1 and 2 use their own pairs.
                ClickableLinelayout mainLayout_00 = new ClickableLinelayout(getContext(),MainMetro_Cpy.userColor,MainMetro_Cpy.userPressedColor);
                mainLayout_00.setGravity(Gravity.CENTER);

                mainLayout_00.setOrientation(LinearLayout.VERTICAL);
                mainLayout_00.setOnClickListener(this);

                {
                    TextView textView3 = new TextView(getContext());
                    styleText(textView3);
                    mainLayout_00.addView(textView3);

                }
                {
                    // Icon side scales with screen width as 326/2048 of it, multiplying before
                    // dividing so integer division loses little. For example, a 1080 px wide
                    // screen gives 1080 * 326 / 2048 = 171 px, truncated from 171.9.
                    int rectWidth = (widthPixels2) * 326 / 2048;

                    icon0= new ImageView(getContext());
                    icon0.setLayoutParams(new LayoutParams(rectWidth,rectWidth));

                    mainLayout_00.addView(icon0);

                }

                {
                    title0= new TextView(getContext());
                    styleText(title0);
                    mainLayout_00.addView(title0);

                }
                subtitle0= new TextView(getContext());
                styleText(subtitle0);
                mainLayout_00.addView(subtitle0);
                // Bundles this slot's icon, title and subtitle views so the slot's setType call
                // can reach them; the views are also kept in the icon0/title0/subtitle0 fields.
                QuickAccessLayout.QuickAccessItem a00= new QuickAccessLayout.QuickAccessItem();
                a00.titleView=title0;
                a00.subtitleView=subtitle0;
                a00.iconView=icon0;
                slots.add(a00);

                button0 = mainLayout_00;
                // Height 0 with weight 0.5 makes the two buttons in a column split whatever height
                // is left after the 6dp spacer equally.
                button0.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.5f));
                column0.addView(mainLayout_00);
            }
            // Fixed-height spacer separating the top and bottom buttons of the left column by
            // paddingBetweenButton.
            OccupyView ov5 = new OccupyView(getContext());
            ov5.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, paddingBetweenButton));
            column0.addView(ov5);
            {
                DisplayMetrics dm2 = getContext().getResources().getDisplayMetrics();
                int widthPixels2 = dm2.widthPixels;
                int heightPixels2 = dm2.heightPixels;

                int outPadding= UiUtils.dpToPx(getContext(),6);

                ClickableLinelayout mainLayout_10 = new ClickableLinelayout(getContext(),MainMetro_Cpy.statusColor,MainMetro_Cpy.pressedColor);

                mainLayout_10.setGravity(Gravity.CENTER);
                mainLayout_10.setOrientation(LinearLayout.VERTICAL);
                mainLayout_10.setOnClickListener(this);

                {
                    TextView textView4 = new TextView(getContext());
                    styleText(textView4);
                    mainLayout_10.addView(textView4);

                }
                {
                    int rectWidth = (widthPixels2) * 326 / 2048;

                    icon1 = new ImageView(getContext());
                    icon1.setLayoutParams(new LayoutParams(rectWidth,rectWidth));

                    mainLayout_10.addView(icon1);

                }
                {
                    title1= new TextView(getContext());
                    styleText(title1);
                    mainLayout_10.addView(title1);

                }
                subtitle1= new TextView(getContext());
                styleText(subtitle1);
                mainLayout_10.addView(subtitle1);

                QuickAccessLayout.QuickAccessItem a10 = new QuickAccessLayout.QuickAccessItem();
                a10.titleView=title1;
                a10.subtitleView=subtitle1;
                a10.iconView=icon1;
                slots.add(a10);

                button1=mainLayout_10;

                mainLayout_10.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.5f));

                column0.addView(mainLayout_10);
            }
            // column0 is added before column1 is built, which fixes it as the left column.
            this.addView(column0);

        }


        {
            column1 = new LinearLayout(getContext());
            column1.setOrientation(LinearLayout.VERTICAL);
            DisplayMetrics dm1 = getContext().getResources().getDisplayMetrics();

            int widthPixels = dm1.widthPixels;
            int heightPixels = dm1.heightPixels;
            int paddingBetweenButton= UiUtils.dpToPx(getContext(),6);

            LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 0.5f);
            // Mirror of column0's margins: 3dp on the inner left edge and 6dp on the outer right
            // edge.
            lp.setMargins(UiUtils.dpToPx(getContext(),3), paddingBetweenButton, paddingBetweenButton, paddingBetweenButton);

            column1.setLayoutParams(lp);

            {
                DisplayMetrics dm2 = getContext().getResources().getDisplayMetrics();
                int widthPixels2 = dm2.widthPixels;
                int heightPixels2 = dm2.heightPixels;

                int outPadding= UiUtils.dpToPx(getContext(),6);

                ClickableLinelayout mainLayout_20 = new ClickableLinelayout(getContext(),MainMetro_Cpy.wifiDiskColor,MainMetro_Cpy.wifiDiskPressedColor);


                mainLayout_20.setGravity(Gravity.CENTER);

                mainLayout_20.setOrientation(LinearLayout.VERTICAL);
                mainLayout_20.setOnClickListener(this);

                {
                    TextView textView3 = new TextView(getContext());
                    styleText(textView3);
                    mainLayout_20.addView(textView3);

                }
                {
                    int rectWidth = (widthPixels2) * 326 / 2048;

                    icon2 = new ImageView(getContext());
                    icon2.setLayoutParams(new LayoutParams(rectWidth, rectWidth));

                    mainLayout_20.addView(icon2);

                }

                {
                    title2 = new TextView(getContext());
                    styleText(title2);
                    mainLayout_20.addView(title2);

                }
                subtitle2 = new TextView(getContext());
                styleText(subtitle2);
                mainLayout_20.addView(subtitle2);
                QuickAccessLayout.QuickAccessItem a20 = new QuickAccessLayout.QuickAccessItem();
                a20.titleView = title2;
                a20.subtitleView = subtitle2;
                a20.iconView = icon2;
                slots.add(a20);

                // This top-right button is button2, so taps on it address slot index 2, the third
                // entry added to slots.
                button2 = mainLayout_20;
                button2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.5f));


                column1.addView(button2);
            }
            // Same 6dp spacer as in column0, keeping the right column's buttons aligned with the
            // left column's.
            OccupyView ov0 = new OccupyView(getContext());
            ov0.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, paddingBetweenButton));
            column1.addView(ov0);
            {
                DisplayMetrics dm2 = getContext().getResources().getDisplayMetrics();
                int widthPixels2 = dm2.widthPixels;
                int heightPixels2 = dm2.heightPixels;

                int outPadding= UiUtils.dpToPx(getContext(),6);

                ClickableLinelayout mainLayout_30 = new ClickableLinelayout(getContext(),MainMetro_Cpy.userColor,MainMetro_Cpy.userPressedColor);
                mainLayout_30.setGravity(Gravity.CENTER);
                mainLayout_30.setOrientation(LinearLayout.VERTICAL);
                mainLayout_30.setOnClickListener(this);

                {
                    TextView textView4 = new TextView(getContext());
                    styleText(textView4);
                    mainLayout_30.addView(textView4);

                }
                {
                    int rectWidth = (widthPixels2) * 326 / 2048;

                    icon3 = new ImageView(getContext());
                    icon3.setLayoutParams(new LayoutParams(rectWidth,rectWidth));

                    mainLayout_30.addView(icon3);

                }
                {
                    title3 = new TextView(getContext());
                    styleText(title3);
                    mainLayout_30.addView(title3);

                }
                subtitle3 = new TextView(getContext());
                styleText(subtitle3);
                mainLayout_30.addView(subtitle3);



                QuickAccessLayout.QuickAccessItem a30 = new QuickAccessLayout.QuickAccessItem();
                a30.titleView = title3;
                a30.subtitleView = subtitle3;
                a30.iconView = icon3;
                slots.add(a30);

                // Added last, so it is button3 and slot index 3 in onClick.
                button3 = mainLayout_30;
                button3.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.5f));

                column1.addView(mainLayout_30);
            }
            this.addView(column1);

        }
        // Each position's saved type is stored under quick_N_v1; a missing key falls back to
        // Default's ordinal, so a fresh install treats all four slots as empty and onClick adds
        // without asking.
        SharedPreferences sp = getContext().getSharedPreferences("quick_access", Context.MODE_PRIVATE);
        int quick0 = sp.getInt("quick_0_v1", QuickAccessLayout.ItemType.Default.ordinal());
        int quick1 = sp.getInt("quick_1_v1", QuickAccessLayout.ItemType.Default.ordinal());
        int quick2 = sp.getInt("quick_2_v1", QuickAccessLayout.ItemType.Default.ordinal());
        int quick3 = sp.getInt("quick_3_v1", QuickAccessLayout.ItemType.Default.ordinal());

        // Index i here must line up with the same index in onClick, since onClick compares
        // slots.get(i).type with Default's ordinal to decide whether to ask for confirmation.
        slots.get(0).setType(quick0);
        slots.get(1).setType(quick1);
        slots.get(2).setType(quick2);
        slots.get(3).setType(quick3);

    }

    /**
     * Shared text style for every label in the grid: white, 12 sp, centred, so text stays centred
     * under the icon inside each vertically stacked button.
     */
    private static void styleText(TextView t) {
        t.setTextColor(Color.WHITE);
        t.setTextSize(12);
        t.setGravity(Gravity.CENTER);
    }

}
