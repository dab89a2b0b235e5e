/*
 * Stand-in for the maker's EmptyView widget (com.meizu.common.widget, part of the maker's own UI
 * library, not to be had): only what the app calls. A centred summary text with the id
 * empty_summary, as the widget's own layout names it.
 */
package com.meizu.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.lifekit.a8.R;

public class EmptyView extends LinearLayout {
    private final TextView mSummary;

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mSummary = new TextView(context);
        mSummary.setId(R.id.empty_summary);
        addView(mSummary);
    }

    public void setSummary(CharSequence summary) {
        mSummary.setText(summary);
    }
}
