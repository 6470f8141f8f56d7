// Stand-in for com.bigkoo.pickerview (not served by a registry): only the members this app calls.
package com.bigkoo.pickerview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Date/time picker: a wheel each for year, month, day, hour, minute and second, the ones the
 * builder shows. Built by b_2.a; a(Calendar) turns the wheels to a date, c() shows it, and OK
 * reports the date, kept within the builder's range, to b_2.b.
 */
public class b_2 extends PickerDialog {

    public interface b {
        void a(Date date);
    }

    public static class a {

        private final Context context;
        private final b listener;
        private boolean[] type = {true, true, true, true, true, true};
        private String[] labels = {"", "", "", "", "", ""};
        private boolean cyclic;
        private boolean outsideCancelable;
        private boolean centered;
        private Calendar start;
        private Calendar end;
        private int cancelColor = Color.BLACK;
        private int confirmColor = Color.BLACK;
        /** The date the picker opens on; null opens on today. */
        public Calendar a;

        public a(Context context, b listener) {
            this.context = context;
            this.listener = listener;
            start = Calendar.getInstance();
            start.set(1900, 0, 1, 0, 0, 0);
            end = Calendar.getInstance();
            end.set(2100, 11, 31, 23, 59, 59);
        }

        /** Which wheels show: year, month, day, hour, minute, second. */
        public a a(boolean[] type) {
            this.type = type;
            return this;
        }

        /** Text after the number on each wheel, in the same order. */
        public a a(String year, String month, String day, String hours, String minutes, String seconds) {
            labels = new String[] {year, month, day, hours, minutes, seconds};
            return this;
        }

        /** The wheels wrap around from their last value to their first. */
        public a c() {
            cyclic = true;
            return this;
        }

        /** A touch outside the dialog closes it. */
        public a b() {
            outsideCancelable = true;
            return this;
        }

        /** The dialog shows in the middle of the screen instead of at the bottom. */
        public a a() {
            centered = true;
            return this;
        }

        public a a(Calendar start, Calendar end) {
            this.start = start;
            this.end = end;
            return this;
        }

        /** Colour of the Cancel button. */
        public a a(int color) {
            cancelColor = color;
            return this;
        }

        /** Colour of the OK button. */
        public a b(int color) {
            confirmColor = color;
            return this;
        }

        public b_2 d() {
            return new b_2(this);
        }
    }

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final b listener;
    private final Calendar start;
    private final Calendar end;
    private final boolean cyclic;
    private final NumberPicker[] wheels = new NumberPicker[6];

    b_2(a builder) {
        super(builder.context);
        listener = builder.listener;
        start = builder.start;
        end = builder.end;
        cyclic = builder.cyclic;

        // Only the year follows the range; the library also narrows month, day and time at its
        // ends. Here, picks outside the range are clamped on OK.
        int[] min = {start.get(Calendar.YEAR), 1, 1, 0, 0, 0};
        int[] max = {end.get(Calendar.YEAR), 12, 31, 23, 59, 59};
        LinearLayout row = new LinearLayout(builder.context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < wheels.length; i++) {
            final String label = builder.labels[i];
            NumberPicker wheel = wheel(builder.context);
            wheel.setMinValue(min[i]);
            wheel.setMaxValue(max[i]);
            wheel.setWrapSelectorWheel(cyclic);
            wheel.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    return value + label;
                }
            });
            wheel.setVisibility(builder.type[i] ? View.VISIBLE : View.GONE);
            row.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            wheels[i] = wheel;
        }
        // The day wheel follows the length of the chosen month.
        NumberPicker.OnValueChangeListener monthChanged = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fitDays();
            }
        };
        wheels[0].setOnValueChangedListener(monthChanged);
        wheels[1].setOnValueChangedListener(monthChanged);
        addWheels(row);

        dialog.setCanceledOnTouchOutside(builder.outsideCancelable);
        if (builder.centered) {
            dialog.getWindow().setGravity(Gravity.CENTER);
        }
        cancel.setTextColor(builder.cancelColor);
        confirm.setTextColor(builder.confirmColor);
        a(builder.a == null ? Calendar.getInstance() : builder.a);
    }

    private void fitDays() {
        Calendar month = Calendar.getInstance();
        month.clear();
        month.set(wheels[0].getValue(), wheels[1].getValue() - 1, 1);
        wheels[2].setMaxValue(month.getActualMaximum(Calendar.DAY_OF_MONTH));
        wheels[2].setWrapSelectorWheel(cyclic);
    }

    public void a(Calendar date) {
        wheels[0].setValue(date.get(Calendar.YEAR));
        wheels[1].setValue(date.get(Calendar.MONTH) + 1);
        fitDays();
        for (int i = 2; i < wheels.length; i++) {
            wheels[i].setValue(date.get(FIELDS[i]));
        }
    }

    @Override
    void onConfirm() {
        Calendar picked = Calendar.getInstance();
        picked.clear();
        picked.set(wheels[0].getValue(), wheels[1].getValue() - 1, wheels[2].getValue(),
                wheels[3].getValue(), wheels[4].getValue(), wheels[5].getValue());
        if (picked.before(start)) {
            picked = start;
        } else if (picked.after(end)) {
            picked = end;
        }
        listener.a(picked.getTime());
    }
}
