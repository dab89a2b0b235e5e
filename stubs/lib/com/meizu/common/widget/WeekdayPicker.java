/*
 * Stand-in for the maker's Flyme widget com.meizu.common.widget.WeekdayPicker (served by no registry
 * we reach): a working row of seven day toggles, Monday first, with only the members the alarm
 * screens call. The selection is a bit mask, bit 0 = Monday ... bit 6 = Sunday.
 */
package com.meizu.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import java.text.DateFormatSymbols;
import java.util.Calendar;

public class WeekdayPicker extends LinearLayout {
    private static final int[] DAYS = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
            Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};

    public WeekdayPicker(Context context) {
        this(context, null);
    }

    public WeekdayPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        String[] names = new DateFormatSymbols().getShortWeekdays();
        for (int day : DAYS) {
            ToggleButton toggle = new ToggleButton(context);
            toggle.setTextOn(names[day]);
            toggle.setTextOff(names[day]);
            toggle.setChecked(false);
            addView(toggle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public int getSelectedDays() {
        int days = 0;
        for (int i = 0; i < DAYS.length; i++) {
            if (((ToggleButton) getChildAt(i)).isChecked()) {
                days |= 1 << i;
            }
        }
        return days;
    }

    public void setSelectedDays(int days) {
        for (int i = 0; i < DAYS.length; i++) {
            ((ToggleButton) getChildAt(i)).setChecked((days & (1 << i)) != 0);
        }
    }
}
