package com.pages.other.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.sydalia.cn.nubia.m3z.R;

import n2018.util.ScreenInfo;

/**
 * Builds the rows of the settings forms. Each add method appends one row to parent and returns
 * the view the caller works with; the row itself is that view's parent.
 */
public final class ViewFactory {

    /**
     * Rows and buttons are all added with LinearLayout params, so weights only work when parent is
     * a LinearLayout.
     */
    private static final int MATCH = LinearLayout.LayoutParams.MATCH_PARENT;
    private static final int WRAP = LinearLayout.LayoutParams.WRAP_CONTENT;

    /**
     * Input row: child 0 the label, child 1 the field, child 2 a red warning that starts
     * invisible.
     */
    public static EditText addInputField(ViewGroup parent, String label, int maxLength, boolean password) {
        Context context = parent.getContext();
        LinearLayout row = addRow(parent, LinearLayout.VERTICAL);
        row.addView(createText(context, label, R.color.menu_row_text, 16));
        EditText edit = new EditText(context);
        // Single line first: setSingleLine after a password input type would unmask the text.
        edit.setSingleLine(true);
        if (password) {
            edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // setFilters replaces any filters already on the field. The cap holds for typing and
        // pasting alike, and a maxLength of 0 accepts no text.
        edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
        row.addView(edit, new LinearLayout.LayoutParams(MATCH, WRAP));
        // INVISIBLE rather than GONE keeps the line's height reserved, so showing a warning later
        // doesn't push the rows below down. It starts empty; the caller sets its text.
        TextView warning = createText(context, "", R.color.red, 14);
        warning.setVisibility(View.INVISIBLE);
        row.addView(warning);
        return edit;
    }

    /**
     * Spinner row: child 0 the label, child 1 the spinner, which has no adapter yet.
     */
    public static Spinner addSpinner(ViewGroup parent, String label) {
        Context context = parent.getContext();
        LinearLayout row = addRow(parent, LinearLayout.VERTICAL);
        row.addView(createText(context, label, R.color.menu_row_text, 16));
        // The caller must set an adapter; until then the spinner shows nothing.
        Spinner spinner = new Spinner(context);
        row.addView(spinner, new LinearLayout.LayoutParams(MATCH, WRAP));
        return spinner;
    }

    /**
     * Radio row: the label above a horizontal group that holds one RadioButton per option, in
     * order.
     */
    public static RadioGroup addRadioGroup(ViewGroup parent, String label, String[] options) {
        Context context = parent.getContext();
        LinearLayout row = addRow(parent, LinearLayout.VERTICAL);
        row.addView(createText(context, label, R.color.menu_row_text, 16));
        // No button starts checked and none gets an id here, so read the choice by its index
        // within the group.
        RadioGroup group = createRadioGroup(context, options);
        row.addView(group, new LinearLayout.LayoutParams(MATCH, WRAP));
        return group;
    }

    /**
     * Key on the left, value on the right; returns the value view.
     */
    public static TextView addKeyValueRow(ViewGroup parent, String key) {
        Context context = parent.getContext();
        LinearLayout row = addRow(parent, LinearLayout.HORIZONTAL);
        // Zero width with weight 1 gives the key all the room the value doesn't need, pushing the
        // value to the right edge.
        row.addView(createText(context, key, R.color.menu_row_text, 16),
                new LinearLayout.LayoutParams(0, WRAP, 1));
        TextView value = createText(context, "", R.color.main_gray, 16);
        value.setGravity(Gravity.RIGHT);
        row.addView(value);
        return value;
    }

    public static Button addButton(ViewGroup parent, String text) {
        // Same as the three-argument form with a top margin of 0.
        return addButton(parent, 0, text);
    }

    /**
     * Full width button with the given top margin.
     */
    public static Button addButton(ViewGroup parent, int topMargin, String text) {
        Context context = parent.getContext();
        ScreenInfo si = ScreenInfo.get(context);
        Button button = new Button(context);
        button.setText(text);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(MATCH, WRAP);
        // topMargin is in pixels, not dp. The side margins come from ScreenInfo.padding.
        lp.topMargin = topMargin;
        lp.leftMargin = si.padding;
        lp.rightMargin = si.padding;
        parent.addView(button, lp);
        return button;
    }

    /**
     * Clickable icon and text: child 0 the icon, child 1 the text. The container gets
     * LinearLayout params with the two margins.
     */
    public static View addIconButton(ViewGroup parent, int topMargin, int leftMargin, String text, int iconRes,
            View.OnClickListener listener) {
        Context context = parent.getContext();
        ScreenInfo si = ScreenInfo.get(context);
        LinearLayout button = new LinearLayout(context);
        button.setOrientation(LinearLayout.HORIZONTAL);
        button.setGravity(Gravity.CENTER_VERTICAL);
        button.setClickable(true);
        // The listener is on the container, so a tap on either the icon or the text fires it.
        button.setOnClickListener(listener);
        ImageView icon = new ImageView(context);
        icon.setImageResource(iconRes);
        button.addView(icon, new LinearLayout.LayoutParams(si.iconSize, si.iconSize));
        TextView label = createText(context, text, R.color.menu_row_text, 14);
        // Left padding only: it is the gap between the icon and the text.
        label.setPadding(si.smallPadding, 0, 0, 0);
        button.addView(label);
        // Unlike the rows, this is wrap-sized and gets no padding, so leftMargin alone sets its
        // inset.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(WRAP, WRAP);
        lp.topMargin = topMargin;
        lp.leftMargin = leftMargin;
        parent.addView(button, lp);
        return button;
    }

    /**
     * Gray help text.
     */
    public static TextView addCaption(ViewGroup parent, String text) {
        Context context = parent.getContext();
        ScreenInfo si = ScreenInfo.get(context);
        TextView caption = createText(context, text, R.color.main_gray, 14);
        // Padded directly because it isn't wrapped in one of addRow's padded rows.
        caption.setPadding(si.padding, si.smallPadding, si.padding, si.smallPadding);
        parent.addView(caption, new LinearLayout.LayoutParams(MATCH, WRAP));
        return caption;
    }

    /**
     * Bold title text.
     */
    public static TextView addHeading(ViewGroup parent, String text) {
        Context context = parent.getContext();
        ScreenInfo si = ScreenInfo.get(context);
        TextView heading = createText(context, text, R.color.menu_row_text, 18);
        heading.setTypeface(Typeface.DEFAULT_BOLD);
        heading.setPadding(si.padding, si.smallPadding, si.padding, si.smallPadding);
        parent.addView(heading, new LinearLayout.LayoutParams(MATCH, WRAP));
        return heading;
    }

    /**
     * Check box with the label, the warning shown below it.
     */
    public static CheckBox addCheckBoxRow(ViewGroup parent, String label, String warning) {
        Context context = parent.getContext();
        LinearLayout row = addRow(parent, LinearLayout.VERTICAL);
        CheckBox checkBox = new CheckBox(context);
        checkBox.setText(label);
        row.addView(checkBox);
        // Always visible, unlike the warning in addInputField, which starts invisible.
        row.addView(createText(context, warning, R.color.main_gray, 14));
        return checkBox;
    }

    /**
     * Label, then an ImageView with id 201 and a TextView with id 202; returns the row.
     */
    public static View addStatusRow(ViewGroup parent, String label) {
        Context context = parent.getContext();
        ScreenInfo si = ScreenInfo.get(context);
        LinearLayout row = addRow(parent, LinearLayout.HORIZONTAL);
        row.addView(createText(context, label, R.color.menu_row_text, 16),
                new LinearLayout.LayoutParams(0, WRAP, 1));
        ImageView image = new ImageView(context);
        // The same fixed ids repeat in every status row. Look them up through the returned row,
        // because in parent or the activity the first match wins.
        image.setId(201);
        row.addView(image, new LinearLayout.LayoutParams(si.iconSize, si.iconSize));
        TextView value = createText(context, "", R.color.main_gray, 16);
        value.setId(202);
        value.setPadding(si.smallPadding, 0, 0, 0);
        row.addView(value);
        return row;
    }

    /**
     * Label on the left, a button on the right; returns the button, which has no text yet.
     */
    public static Button addLabelButtonRow(ViewGroup parent, String label) {
        Context context = parent.getContext();
        LinearLayout row = addRow(parent, LinearLayout.HORIZONTAL);
        row.addView(createText(context, label, R.color.menu_row_text, 16),
                new LinearLayout.LayoutParams(0, WRAP, 1));
        Button button = new Button(context);
        // Default wrap-size params; the caller sets the text.
        row.addView(button);
        return button;
    }

    /**
     * Title, a two-option group (off, on) with an apply button, and the notice when it is not
     * null. Returns {RadioGroup, Button}.
     */
    public static View[] addRadioOptionRow(ViewGroup parent, String title, String notice,
            View.OnClickListener listener, String off, String on) {
        Context context = parent.getContext();
        LinearLayout row = addRow(parent, LinearLayout.VERTICAL);
        row.addView(createText(context, title, R.color.menu_row_text, 16));
        LinearLayout line = new LinearLayout(context);
        line.setOrientation(LinearLayout.HORIZONTAL);
        line.setGravity(Gravity.CENTER_VERTICAL);
        // Child 0 is off and child 1 is on; neither starts checked.
        RadioGroup group = createRadioGroup(context, new String[] { off, on });
        // Weight 1 lets the group take the width the apply button leaves.
        line.addView(group, new LinearLayout.LayoutParams(0, WRAP, 1));
        Button button = new Button(context);
        button.setText(R.string.apply);
        button.setOnClickListener(listener);
        line.addView(button);
        row.addView(line, new LinearLayout.LayoutParams(MATCH, WRAP));
        if (notice != null) {
            row.addView(createText(context, notice, R.color.main_gray, 14));
        }
        // Callers cast by position: [0] is the RadioGroup, [1] is the Button.
        return new View[] { group, button };
    }

    /**
     * Label above a field with an apply button beside it. Returns {EditText, Button}.
     */
    public static View[] addEditRow(ViewGroup parent, String label, View.OnClickListener listener) {
        Context context = parent.getContext();
        LinearLayout row = addRow(parent, LinearLayout.VERTICAL);
        row.addView(createText(context, label, R.color.menu_row_text, 16));
        LinearLayout line = new LinearLayout(context);
        line.setOrientation(LinearLayout.HORIZONTAL);
        line.setGravity(Gravity.CENTER_VERTICAL);
        EditText edit = new EditText(context);
        // Single line only. Unlike addInputField, no length filter or input type is set.
        edit.setSingleLine(true);
        line.addView(edit, new LinearLayout.LayoutParams(0, WRAP, 1));
        Button button = new Button(context);
        button.setText(R.string.apply);
        button.setOnClickListener(listener);
        line.addView(button);
        row.addView(line, new LinearLayout.LayoutParams(MATCH, WRAP));
        // [0] is the EditText, [1] is the Button.
        return new View[] { edit, button };
    }

    /**
     * A button with its description below.
     */
    public static Button addButtonRow(ViewGroup parent, View.OnClickListener listener, String text, String description) {
        Context context = parent.getContext();
        LinearLayout row = addRow(parent, LinearLayout.VERTICAL);
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(listener);
        row.addView(button, new LinearLayout.LayoutParams(MATCH, WRAP));
        row.addView(createText(context, description, R.color.main_gray, 14));
        return button;
    }

    /**
     * Row of two texts: child 0 the title, child 1 the value, which starts empty.
     */
    public static ViewGroup addSectionHeader(ViewGroup parent, String text) {
        Context context = parent.getContext();
        LinearLayout row = addRow(parent, LinearLayout.HORIZONTAL);
        TextView title = createText(context, text, R.color.menu_row_text, 16);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        row.addView(title);
        // Weight 1 lets the value fill the width the title leaves. Callers reach it as
        // getChildAt(1).
        row.addView(createText(context, "", R.color.main_gray, 16),
                new LinearLayout.LayoutParams(0, WRAP, 1));
        return row;
    }

    /**
     * Text for the pages: style 0 a bold white title, 1 white text (both for the title bar), 2
     * dark body text.
     */
    public static TextView createStyledText(Context context, String text, int style) {
        TextView view;
        if (style == 0) {
            view = createText(context, text, R.color.white, 18);
            view.setTypeface(Typeface.DEFAULT_BOLD);
        } else if (style == 1) {
            view = createText(context, text, R.color.white, 14);
        } else {
            view = createText(context, text, R.color.menu_row_text, 14);
        }
        // Only exactly 2 stays left-aligned. For example, style 3 gets the dark body colour but is
        // still centred.
        if (style != 2) {
            view.setGravity(Gravity.CENTER);
        }
        return view;
    }

    /**
     * Each row is attached to parent before its children are added, so rows appear in call order.
     * The row has si.padding at the sides and si.smallPadding above and below.
     */
    private static LinearLayout addRow(ViewGroup parent, int orientation) {
        Context context = parent.getContext();
        ScreenInfo si = ScreenInfo.get(context);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(orientation);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(si.padding, si.smallPadding, si.padding, si.smallPadding);
        parent.addView(row, new LinearLayout.LayoutParams(MATCH, WRAP));
        return row;
    }

    /**
     * One button per option, in array order. An empty array gives an empty group; a null array
     * throws.
     */
    private static RadioGroup createRadioGroup(Context context, String[] options) {
        RadioGroup group = new RadioGroup(context);
        group.setOrientation(RadioGroup.HORIZONTAL);
        for (int i = 0; i < options.length; i++) {
            RadioButton button = new RadioButton(context);
            button.setText(options[i]);
            group.addView(button);
        }
        return group;
    }

    /**
     * setTextSize(float) reads the size as sp. The colour is resolved once here, so a later
     * resource change won't reach views already made.
     */
    private static TextView createText(Context context, String text, int colorRes, float sizeSp) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(context.getResources().getColor(colorRes));
        view.setTextSize(sizeSp);
        return view;
    }
}
