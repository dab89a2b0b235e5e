/*
 * A GridView with no behaviour of its own in this code: both constructors only pass their
 * arguments on to GridView.
 */
package com.meizu.lifekit.a8.device.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 播放列表宫格, 长按进入多选删除(choice mode)
 */
public class PlayListGridView extends GridView {

    public PlayListGridView(Context context) {
        super(context);
    }

    public PlayListGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
