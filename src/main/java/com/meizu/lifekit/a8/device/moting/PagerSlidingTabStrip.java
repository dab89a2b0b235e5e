/*
 * Scrollable row of text tabs tied to a ViewPager. setViewPager registers a page listener and
 * builds one TextView per adapter page. Scrolling updates the current position and offset, which
 * scroll the strip and move the indicator drawn in onDraw, while selecting a page recolours the
 * tabs. updateTabStyles reapplies layout, padding, size, background and colours to every tab, so
 * text setters call it, while setters that only change drawing just invalidate.
 */
package com.meizu.lifekit.a8.device.moting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip for a ViewPager: one text tab per page title, an indicator under the current tab that
 * follows the pager's scrolling, an optional underline across the whole strip and dividers between
 * tabs. The selected tab's text has its own colour.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    /**
     * Its children's left and right edges are used directly as drawing coordinates, since the
     * container sits at the strip's content origin.
     */
    private final LinearLayout mTabsContainer;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mPager;
    /**
     * Page index and fraction toward the next page, as last reported by the pager; onDraw
     * interpolates the indicator from the two.
     */
    private int mCurrentPosition;
    private float mCurrentOffset;
    /**
     * When true, every tab gets weight 1 and zero width, so the tabs share the strip equally;
     * otherwise each is as wide as its text plus padding.
     */
    private boolean mShouldExpand;
    private int mIndicatorColor = 0xFF666666;
    private int mIndicatorHeight;
    private int mUnderlineColor = 0x1A000000;
    private int mUnderlineHeight;
    private int mDividerColor = 0x1A000000;
    private int mDividerWidth;
    private int mTextSize;
    private int mTextColor = 0xFF666666;
    private int mSelectedTextColor = 0xFF666666;
    private int mTabBackground;
    private int mTabPadding;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // fillViewport stretches the container to at least the strip's width, so expanded tabs can
        // fill it when their total is narrower.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // A ViewGroup skips onDraw by default, and clearing this flag lets the indicator,
        // underline and dividers be painted.
        setWillNotDraw(false);
        // Default sizes are in dp and converted with the screen density, so a 3 dp indicator is 9
        // px at density 3; text uses scaledDensity so that it follows the user's font size.
        float density = getResources().getDisplayMetrics().density;
        mIndicatorHeight = (int) (3 * density);
        mUnderlineHeight = (int) (1 * density);
        mDividerWidth = (int) (1 * density);
        mTabPadding = (int) (16 * density);
        mTextSize = (int) (14 * getResources().getDisplayMetrics().scaledDensity);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds one tab per page of the pager's adapter and follows the pager from now on. The adapter
     * must be set on the pager first.
     */
    public void setViewPager(ViewPager pager) {
        mPager = pager;
        // Each scroll frame records position and offset, scrolls the strip so the tab keeps pace,
        // and redraws the indicator; tab colours change only on selection.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mCurrentPosition = position;
                mCurrentOffset = positionOffset;
                scrollToTab(position, positionOffset);
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                updateTabStyles();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The adapter's count and titles are read at this moment, so pages added later get no
        // tabs.
        buildTabs();
    }

    private void buildTabs() {
        mTabsContainer.removeAllViews();
        PagerAdapter adapter = mPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A final copy of the index is captured so that each click listener selects its own
            // page.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
            mTabsContainer.addView(tab);
        }
        // Starting from the pager's current page with no offset puts the indicator under the right
        // tab before any scroll event arrives.
        mCurrentPosition = mPager.getCurrentItem();
        mCurrentOffset = 0f;
        updateTabStyles();
    }

    private void updateTabStyles() {
        // Without a pager, -1 means no tab is highlighted.
        int selected = mPager == null ? -1 : mPager.getCurrentItem();
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) mTabsContainer.getChildAt(i);
            // Layout params are rebuilt on every style update, so toggling shouldExpand also
            // affects tabs that already exist.
            tab.setLayoutParams(mShouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            // A resource id of 0 removes any background.
            tab.setBackgroundResource(mTabBackground);
            tab.setPadding(mTabPadding, 0, mTabPadding, 0);
            // The size is applied in pixels because mTextSize has already been converted from sp.
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            tab.setTextColor(i == selected ? mSelectedTextColor : mTextColor);
        }
        invalidate();
    }

    private void scrollToTab(int position, float offset) {
        View tab = mTabsContainer.getChildAt(position);
        if (tab != null) {
            // Scrolls so that the current tab's left edge, advanced by the swipe fraction of its
            // width, sits at the strip's left: a tab at 200 px that is 100 px wide, with offset
            // 0.5, scrolls to 250. HorizontalScrollView clamps the value to the scrollable range.
            scrollTo(tab.getLeft() + (int) (offset * tab.getWidth()), 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = mTabsContainer.getChildCount();
        // Nothing is drawn in the layout editor or before tabs exist, since the indicator needs a
        // current child.
        if (isInEditMode() || count == 0) {
            return;
        }
        int height = getHeight();
        View current = mTabsContainer.getChildAt(mCurrentPosition);
        float left = current.getLeft();
        float right = current.getRight();
        // While swiping, both indicator edges move linearly toward the next tab: halfway from a
        // tab spanning 0-100 to one spanning 100-180, the indicator covers 50-140. The last tab
        // has no next tab, so the count check prevents reading a child past the end.
        if (mCurrentOffset > 0f && mCurrentPosition < count - 1) {
            View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
            left += mCurrentOffset * (next.getLeft() - left);
            right += mCurrentOffset * (next.getRight() - right);
        }
        mPaint.setColor(mIndicatorColor);
        // The indicator and underline both sit on the bottom edge, and the underline is painted
        // afterwards, so it lies over the indicator where they overlap.
        canvas.drawRect(left, height - mIndicatorHeight, right, height, mPaint);
        mPaint.setColor(mUnderlineColor);
        // The underline spans the container's full width, which may be wider than the visible
        // strip when the tabs scroll.
        canvas.drawRect(0, height - mUnderlineHeight, mTabsContainer.getWidth(), height, mPaint);
        // A transparent divider colour skips the loop entirely.
        if (mDividerColor != Color.TRANSPARENT) {
            mPaint.setColor(mDividerColor);
            for (int i = 0; i < count - 1; i++) {
                View tab = mTabsContainer.getChildAt(i);
                // A divider sits just right of every tab except the last and covers the middle
                // half of the height, so it runs from 10 to 30 on a 40 px strip.
                canvas.drawRect(tab.getRight(), height / 4, tab.getRight() + mDividerWidth, height * 3 / 4, mPaint);
            }
        }
    }

    public void setShouldExpand(boolean shouldExpand) {
        mShouldExpand = shouldExpand;
        updateTabStyles();
    }

    /**
     * These drawing-only setters just invalidate, because onDraw reads the values directly; the
     * text and layout setters below go through updateTabStyles instead.
     */
    public void setIndicatorColor(int color) {
        mIndicatorColor = color;
        invalidate();
    }

    public void setIndicatorHeight(int heightPx) {
        mIndicatorHeight = heightPx;
        invalidate();
    }

    public void setUnderlineHeight(int heightPx) {
        mUnderlineHeight = heightPx;
        invalidate();
    }

    public void setDividerColor(int color) {
        mDividerColor = color;
        invalidate();
    }

    public void setTextSize(int textSizePx) {
        mTextSize = textSizePx;
        updateTabStyles();
    }

    public void setTextColor(int color) {
        mTextColor = color;
        updateTabStyles();
    }

    public void setSelectedTextColor(int color) {
        mSelectedTextColor = color;
        updateTabStyles();
    }

    /**
     * @param resId background of every tab; 0 leaves the tabs without one
     */
    public void setTabBackground(int resId) {
        mTabBackground = resId;
        updateTabStyles();
    }

    /**
     * Applies to the left and right only; updateTabStyles always sets top and bottom padding to 0.
     */
    public void setTabPaddingLeftRight(int paddingPx) {
        mTabPadding = paddingPx;
        updateTabStyles();
    }
}
