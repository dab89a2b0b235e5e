/*
 * A ViewPager whose swipe paging is off by default: touch and intercept calls return false unless
 * setScrollble(true) was called. All three touch methods catch IllegalArgumentException and
 * ArrayIndexOutOfBoundsException thrown by the base class and report the event as unhandled
 * instead of crashing.
 */
package com.meizu.lifekit.a8.device.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ixderex.utils.LogUtil;

public class MyViewPager extends ViewPager {
    public static final String TAG = MyViewPager.class.getSimpleName();
    /**
     * False by default, so the pager ignores swipes until it is enabled.
     */
    private boolean isCanScroll = false;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return isCanScroll ? super.onTouchEvent(ev) : false;
        } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
        	e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
        	return isCanScroll ? super.onInterceptTouchEvent(ev) : false;
        } catch (IllegalArgumentException e) {
            LogUtil.e(TAG, e.getMessage());
        } catch (ArrayIndexOutOfBoundsException e) {

        }
        return false;
    }

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		try {
			return super.dispatchTouchEvent(ev);
		} catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return false;
	}

    public boolean isScrollble() {
        return isCanScroll;
    }

    public void setScrollble(boolean b) {
        this.isCanScroll = b;
    }
    
    
}
