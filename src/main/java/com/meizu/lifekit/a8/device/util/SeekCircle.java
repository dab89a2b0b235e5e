/*
 * Draws a grey ring with a blue arc for mProgress, and turns touches into progress by their angle
 * around the centre. Every change, whether from setProgress or a drag, goes through
 * updateProgress, which clamps the value, redraws and notifies the listener.
 */
package com.meizu.lifekit.a8.device.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 圆形拖动条(定时关机分钟数 0~120): 沿圆周拖动改变进度, 从顶部顺时针增加
 */
public class SeekCircle extends View {
    /**
     * A full circle equals 120, so each step is 3 degrees.
     */
    private static final int MAX = 120;
    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mProgress;
    private OnSeekCircleChangeListener mListener;

    public interface OnSeekCircleChangeListener {
        void onProgressChanged(SeekCircle seekCircle, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekCircle seekCircle);

        void onStopTrackingTouch(SeekCircle seekCircle);
    }

    public SeekCircle(Context context) {
        this(context, null);
    }

    public SeekCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both rings use an 8 dp stroke, converted to pixels.
        float stroke = 8 * getResources().getDisplayMetrics().density;
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(stroke);
        mTrackPaint.setColor(Color.LTGRAY);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(stroke);
        mProgressPaint.setColor(0xFF198DED);
    }

    public void setOnSeekCircleChangeListener(OnSeekCircleChangeListener listener) {
        mListener = listener;
    }

    public void setProgress(int progress) {
        updateProgress(progress, false);
    }

    public int getProgress() {
        return mProgress;
    }

    private void updateProgress(int progress, boolean fromUser) {
        // The value is clamped to 0 to 120, and an unchanged value returns early, so the listener
        // hears only real changes. Since mProgress starts at 0, setProgress(0) reports nothing.
        progress = Math.max(0, Math.min(MAX, progress));
        if (progress == mProgress) {
            return;
        }
        mProgress = progress;
        invalidate();
        if (mListener != null) {
            mListener.onProgressChanged(this, progress, fromUser);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is centred on the oval's edge, so insetting by a full stroke width keeps it
        // inside the view. The oval covers the smaller side, measured from the top-left corner.
        float inset = mTrackPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        mOval.set(inset, inset, size - inset, size - inset);
        canvas.drawArc(mOval, 0, 360, false, mTrackPaint);
        // The arc starts at -90, which is 12 o'clock, and sweeps clockwise; for example, progress
        // 30 sweeps 90 degrees to 3 o'clock.
        canvas.drawArc(mOval, -90, 360f * mProgress / MAX, false, mProgressPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
                break;
            // Lift or cancel ends tracking without moving the progress to that last point.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                return true;
            default:
                break;
        }
        // DOWN and MOVE fall through to here. atan2(dx, -dy) measures clockwise from 12 o'clock: a
        // touch right of centre gives 90 degrees and progress round(90 / 360 * 120) = 30, while a
        // touch left of centre gives -90, shifted to 270, for progress 90.
        float size = Math.min(getWidth(), getHeight());
        double angle = Math.toDegrees(Math.atan2(event.getX() - size / 2, size / 2 - event.getY()));
        if (angle < 0) {
            angle += 360;
        }
        updateProgress((int) Math.round(angle / 360 * MAX), true);
        return true;
    }
}
