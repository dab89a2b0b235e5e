/*
 * A ListView measured to its full content height, so it lays out all rows instead of scrolling.
 * Its touch dispatch drops move events and withholds an up or cancel that lands on a different row
 * than the down did.
 */
package com.meizu.lifekit.a8.device.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class SpeakerListView extends ListView {

	private int mPosition;

	public SpeakerListView(Context context) {
		super(context);
	}

	public SpeakerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SpeakerListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, and AT_MOST lets the
		// list report the summed height of its rows.
		int expandSpec = View.MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean re = true;
		switch (ev.getActionMasked() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
			re = super.dispatchTouchEvent(ev);
			break;
		// Moves are consumed without dispatch, so the list never scrolls or drags from touch.
		case MotionEvent.ACTION_MOVE:
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			// For example, a down on row 2 and an up on row 3 are never passed on, so no item
			// click fires; the list is set pressed and true is returned.
			if (position != mPosition) {
				setPressed(true);
				invalidate();
				return re;
			}
			// A matching up or cancel is dispatched once.
			re = super.dispatchTouchEvent(ev);
			break;
		default:
			re = super.dispatchTouchEvent(ev);
			break;
		}
		return re;
	}
}
