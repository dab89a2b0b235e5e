/*
 * Stand-in for the maker's Flyme widget com.meizu.common.widget.EmptyView (served by no registry we
 * reach): the empty-list placeholder a layout holds; the app only looks it up, so a plain frame.
 */
package com.meizu.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class EmptyView extends FrameLayout {
    public EmptyView(Context context) {
        super(context);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
