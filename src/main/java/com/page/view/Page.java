/*
 * Abstract base for setting pages, carrying an enabled flag and static helpers that fill row views
 * by fixed child index. Index 0 is the label, 1 is a spinner or plain edit, 2 is a password edit
 * and 3 is helper text. Subclasses supply getEdts and getIgnore.
 */
package com.page.view;

import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.pages.other.utils.WdgLinearLayout;
import com.sydalia.cn.nubia.m3z.R;
import com.zennora.set.SpinnerTextAdapter;

import java.util.ArrayList;

public abstract class Page extends WdgLinearLayout {
    /**
     * Defaults to true. Subclasses may clear it in their constructor, as both views in this
     * package do, and getEnabled reports it.
     */
    protected boolean enabled = true;
    public OpResult actions;

    public Page(Context context) {
        super(context);
    }

    public final boolean getEnabled() {
        return enabled;
    }

    protected static Spinner createPinSpinner(View view) {
        // A null item list leaves the spinner's existing adapter in place.
        return createSpinner(view, R.string.title_pin_operation, null);
    }

    protected static Spinner createSpinnerFromArray(View view, int labelId, int arrayId) {
        Context context = view.getContext();
        ArrayList<String> texts = new ArrayList<String>();
        // An arrayId of 0 means no resource. An empty list is then passed on as null, so
        // createSpinner keeps the current adapter.
        if (0 != arrayId) {
            String[] arrays = context.getResources().getStringArray(arrayId);
            for (int i = 0; i < arrays.length; i++) {
                texts.add(arrays[i]);
            }
        }

        return createSpinner(view, labelId, texts.size() > 0 ? texts : null);
    }

    protected static Spinner createSpinner(View view, int labelId, ArrayList<String> items) {
        ViewGroup group1 = (ViewGroup) view;
        ((TextView) group1.getChildAt(0)).setText(labelId);

        Spinner spinner = (Spinner) group1.getChildAt(1);
        if (null != items) {
            // A non-null list replaces the adapter with text items at size 16.
            spinner.setAdapter(new SpinnerTextAdapter(items, 16f, spinner.getContext()));
        }

        return spinner;
    }

    protected static EditText createEditRow(View view, int labelId, boolean dualPassword) {
        ViewGroup group1 = (ViewGroup) view;
        ((TextView) group1.getChildAt(0)).setText(labelId);
        EditText editText = null;
        // The helper text at index 3 starts hidden; setHelperText shows it.
        group1.getChildAt(3).setVisibility(View.GONE);
        // true selects the field at index 2 and hides index 1. Otherwise index 1 is used, limited
        // to 32 characters, and index 2 is hidden. The index-2 field gets no length limit.
        if (dualPassword) {
            group1.getChildAt(1).setVisibility(View.GONE);
            editText = (EditText) group1.getChildAt(2);
        } else {
            group1.getChildAt(2).setVisibility(View.GONE);
            editText = (EditText) group1.getChildAt(1);

            // Set EDT text limitation
            editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(32) });
        }

        // Whichever field was chosen gets the same key listener before it is returned.
        setPrintableKeyListener(editText);
        return editText;
    }

    protected static TextView getLabelView(EditText edt) {
        // Assumes the field sits in a row laid out as createEditRow expects, with the label at
        // index 0.
        ViewGroup parent = (ViewGroup) edt.getParent();
        return (TextView) parent.getChildAt(0);
    }

    protected static void setHelperText(EditText edt, int tipId) {
        Context context = edt.getContext();

        // getText keeps any styling in the string resource, unlike getString.
        CharSequence text = context.getResources().getText(tipId);

        ViewGroup parent = (ViewGroup) edt.getParent();
        TextView tv = (TextView) parent.getChildAt(3);
        tv.setVisibility(View.VISIBLE);
        tv.setText(text);
    }

    public abstract EditText[] getEdts();

    public abstract View[] getIgnore();

}
