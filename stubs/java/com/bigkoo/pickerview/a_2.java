// Stand-in for com.bigkoo.pickerview (not served by a registry): only the members this app calls.
package com.bigkoo.pickerview;

import android.content.Context;

import android.widget.NumberPicker;

import java.util.List;

/**
 * Options picker: one wheel of items. Built by a_2.a; a(List) sets the items, a(int) turns the
 * wheel to an index, c() shows it, and OK reports the index to a_2.b.
 */
public class a_2<T> extends PickerDialog {

    public interface b {
        void a(int options1);
    }

    public static class a {

        private final Context context;
        private final b listener;

        public a(Context context, b listener) {
            this.context = context;
            this.listener = listener;
        }

        public a_2 a() {
            return new a_2(context, listener);
        }
    }

    private final b listener;
    private final NumberPicker wheel;

    a_2(Context context, b listener) {
        super(context);
        this.listener = listener;
        wheel = wheel(context);
        addWheels(wheel);
    }

    public void a(List<T> items) {
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = String.valueOf(items.get(i));
        }
        // Displayed values are cleared first: NumberPicker refuses a range longer than them.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(names.length - 1);
        wheel.setDisplayedValues(names);
    }

    public void a(int index) {
        wheel.setValue(index);
    }

    @Override
    void onConfirm() {
        listener.a(wheel.getValue());
    }
}
