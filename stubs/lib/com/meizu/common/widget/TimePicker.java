/*
 * Stand-in for the maker's Flyme widget com.meizu.common.widget.TimePicker (its UI library is served
 * by no registry we reach): a working 24-hour picker built from two NumberPickers, with only the
 * members the alarm screens call.
 */
package com.meizu.common.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

public class TimePicker extends LinearLayout {
    private final NumberPicker mHour;
    private final NumberPicker mMinute;
    private final TextView mSeparator;

    public TimePicker(Context context) {
        this(context, null);
    }

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        mHour = picker(context, 23);
        mSeparator = new TextView(context);
        mSeparator.setText(":");
        mMinute = picker(context, 59);
        addView(mHour);
        addView(mSeparator);
        addView(mMinute);
    }

    private static NumberPicker picker(Context context, int max) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format("%02d", value);
            }
        });
        return picker;
    }

    /** Colours of the chosen value, of the other values and of the separator. */
    public void setTextColor(int selected, int normal, int unit) {
        if (Build.VERSION.SDK_INT >= 29) {
            // NumberPicker draws every row in one colour; the others fade it, so "normal" has no place
            mHour.setTextColor(selected);
            mMinute.setTextColor(selected);
        }
        mSeparator.setTextColor(unit);
    }

    public Integer getCurrentHour() {
        return mHour.getValue();
    }

    public void setCurrentHour(Integer hour) {
        mHour.setValue(hour);
    }

    public Integer getCurrentMinute() {
        return mMinute.getValue();
    }

    public void setCurrentMinute(Integer minute) {
        mMinute.setValue(minute);
    }
}
