/*
 * Draws a pill-shaped progress bar with a percentage label, and while progress is strictly between
 * 0 and 100 it toggles the fill colour every 500 ms. setProgress clamps the value and restarts the
 * blinking runnable, which reposts itself only while progress stays in that range. Detaching from
 * the window cancels it.
 */
package com.meizu.lifekit.a8.device;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.meizu.lifekit.a8.R;

/**
 * 固件升级进度条：圆角底条上按百分比填充，中间显示百分比；升级中填充色闪烁
 */
public class FlikerProgressBar extends View {
    private static final int MAX = 100;
    private static final long FLIKER_INTERVAL = 500;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mProgress;
    private boolean mFlikerOn;

    private final Runnable mFliker = new Runnable() {
        @Override
        public void run() {
            mFlikerOn = !mFlikerOn;
            invalidate();
            // Reposting stops by itself once progress reaches 0 or 100.
            if (mProgress > 0 && mProgress < MAX) {
                postDelayed(this, FLIKER_INTERVAL);
            }
        }
    };

    public FlikerProgressBar(Context context) {
        this(context, null);
    }

    public FlikerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress) {
        // Out-of-range values are clamped, so 120 shows 100% and -5 shows 0%.
        mProgress = Math.max(0, Math.min(MAX, progress));
        // Removing the pending runnable first keeps a single blink loop running, however often
        // progress is set.
        removeCallbacks(mFliker);
        if (mProgress > 0 && mProgress < MAX) {
            postDelayed(mFliker, FLIKER_INTERVAL);
        }
        invalidate();
    }

    public void reset() {
        setProgress(0);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mFliker);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the height, so both ends are fully round.
        float radius = getHeight() / 2f;
        mRect.set(0, 0, getWidth(), getHeight());
        mPaint.setColor(getResources().getColor(R.color.progress_bar_bg));
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        // The fill width is proportional: at 40% on a 300 px wide bar the fill ends at 120 px.
        mRect.right = getWidth() * mProgress / (float) MAX;
        mPaint.setColor(getResources().getColor(mFlikerOn ? R.color.common_blue_light : R.color.progress_bar_blue));
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        mPaint.setColor(getResources().getColor(R.color.main_text_color));
        mPaint.setTextSize(getHeight() / 2f);
        // Ascent is negative, so (height - ascent - descent) / 2 puts the middle of the glyphs at
        // the middle of the view.
        canvas.drawText(mProgress + "%", getWidth() / 2f, (getHeight() - mPaint.ascent() - mPaint.descent()) / 2f, mPaint);
    }
}
