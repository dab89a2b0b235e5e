/*
 * Draws a 0..100 value as a thick horizontal line at three quarters of the view's height, with a
 * percent label near the top. setProgress clamps the value and invalidates the view. onDraw
 * derives every size from the current width and height.
 */
package com.meizu.lifekit.a8.update.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.meizu.lifekit.a8.R;

/**
 * Download progress drawn as a rope: the done part in blue, the rest in grey, with the formatted
 * progress above the point reached.
 */
public class RopeProgressBar extends View {
    private static final int MAX = 100;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ProgressFormatter mFormatter = new ProgressFormatter() {
        @Override
        public String getFormattedText(int progress, int max) {
            return progress * 100 / max + "%";
        }
    };
    private int mProgress;

    public RopeProgressBar(Context context) {
        this(context, null);
    }

    public RopeProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress) {
        // Out-of-range values are clamped, so -1 draws as 0% and 150 as 100%.
        mProgress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float line = getHeight() * 3 / 4f;
        // For example, a width of 400 at progress 25 puts the split at x = 100.
        float reached = getWidth() * mProgress / (float) MAX;
        mPaint.setStrokeWidth(getHeight() / 8f);
        mPaint.setColor(getResources().getColor(R.color.progress_bar_bg));
        // The background colour runs from the split to the end, then blue runs from the start to
        // the split.
        canvas.drawLine(reached, line, getWidth(), line, mPaint);
        mPaint.setColor(getResources().getColor(R.color.progress_bar_blue));
        canvas.drawLine(0, line, reached, line, mPaint);
        mPaint.setTextSize(getHeight() / 3f);
        String text = mFormatter.getFormattedText(mProgress, MAX);
        float half = mPaint.measureText(text) / 2;
        // With centred text, x is the label's middle; clamping it to [half, width - half] keeps
        // the label fully inside the view at 0% and 100%.
        canvas.drawText(text, Math.max(half, Math.min(getWidth() - half, reached)), getHeight() / 3f, mPaint);
    }
}
