/*
 * Draws a rounded horizontal bar filled to mCurPercent, and can advance that value one point per
 * timer tick posted on the view's own queue. autoIncreasePercent resets to 0 and posts mRunnable,
 * which re-posts itself until it reaches 99, or 100 when asked to finish. Every change, timed or
 * manual, passes through setCurrentPercent, which clamps to 0..100, redraws and notifies the
 * progress listener. cancel and onDestroy both remove the pending tick; only cancel reports the
 * last value.
 */
package com.meizu.lifekit.utils.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.meizu.lifekit.utils.R;
import com.meizu.lifekit.utils.common.DensityUtil;

/**
 * 自定义进度条
 * <pre>
 *     1.手动改变进度{@link #setCurrentPercent(float)},单位:百分比
 *
 *     2.自动增长进度{@link #autoIncreasePercent(long, boolean)},预计时间和结束标识
 *
 *     3.关闭当前View，建议Activity onDestroy之时调用{@link #onDestroy()}
 *
 *     4.强制停止当前运动，停止之后会回调{@link OnCancelListener}
 *
 *     5.进度有变化回调{@link #setOnProgressListener(OnProgressListener)}
 *
 * </pre>
 */
public class ProgressView extends View
{
    private static final float TOTAL_PERCENT = 100f;
    private static final long DEFAULT_TOTAL_TIME = 40000L;

    /**
     * Inset of both line ends; init replaces this with 5dp converted to pixels.
     */
    private int mPadding = 5;               //进度条左右padding

    private Paint mProgressPaint;                //进度条画笔
    private Paint mBgPaint;                      //进度条背景画笔

    private int mBarWidth;
    private int mBarHeight;

    /**
     * Starts at 1, so the bar shows a sliver of fill before any call.
     */
    private float mCurPercent = 1f;          //实际进度量

    /**
     * Delay between ticks; autoIncreasePercent sets it to a hundredth of the total time.
     */
    private long mGapTime = 400L;              //自增间隔时间
    /**
     * True lets the timer run to 100; false caps it at 99.
     */
    private boolean mAnimOver = false;             //自动增长是否走到100%

    private OnProgressListener mOnProgressListener;
    private OnCancelListener mOnCancelListener;

    private Runnable mRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Trace with mAnimOver false: at 97 the next value 98 is below 99, so another tick is
            // posted; at 98 the value 99 is not, so 99 is set and the chain stops.
            float temp = mCurPercent + 1;
            float totalPercent = TOTAL_PERCENT;
            if(!mAnimOver)
            {
                totalPercent = 99f;
            }

            if(temp < totalPercent)
            {
                long delay;
                if(mAnimOver)
                {
                    delay = mGapTime;
                }
                else
                {
                    // When capped at 99, points past 75 wait twice as long, e.g. 400 ms becomes
                    // 800 ms with the default 40000 ms total.
                    if(mCurPercent < 75f)
                    {
                        delay = mGapTime;
                    }
                    else
                    {
                        delay = mGapTime * 2;
                    }
                }
                ProgressView.this.postDelayed(this,delay);
            }

            // A value of 100 is kept only when finishing; otherwise, e.g. after a manual
            // setCurrentPercent(99), it is pulled back to 99.
            if (temp == TOTAL_PERCENT)
            {
                totalPercent = 99f;
                if(mAnimOver)
                {
                    totalPercent = TOTAL_PERCENT;
                }
                temp = totalPercent;
            }
            ProgressView.this.setCurrentPercent(temp);
        }
    };

    public ProgressView(Context context)
    {
        super(context);
        init();
    }

    public ProgressView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 设置进度变化监听器
     * @param listener 进度监听
     * @see #setCurrentPercent(float)
     */
    public void setOnProgressListener(OnProgressListener listener)
    {
        mOnProgressListener = listener;
    }

    /**
     * 设置取消监听
     * @param onCancelListener 监听
     * @see #cancel()
     */
    public void setOnCancelListener(OnCancelListener onCancelListener)
    {
        this.mOnCancelListener = onCancelListener;
    }

    /**
     * 自动增长,以{@link #DEFAULT_TOTAL_TIME}为总时间增长到99%
     * @see #autoIncreasePercent(long, boolean)
     */
    public void autoIncreasePercent()
    {
        autoIncreasePercent(DEFAULT_TOTAL_TIME,false);
    }

    /**
     * 自动增长,以totalTime为总时间增长，开始时会回调{@link OnProgressListener#onAutoIncrease()}
     * @param totalTime 总时间
     * @param innerParam 为true时增长到100%，否则停在99%
     * @see #autoIncreasePercent()
     */
    public void autoIncreasePercent(long totalTime,boolean innerParam)
    {
        mAnimOver = innerParam;
        // Integer division: 40000 ms gives 400 ms per point, while totals under 100 ms give a 0
        // delay.
        mGapTime = totalTime / (long)TOTAL_PERCENT;
        // Drops any tick already pending, so repeated calls never run two chains at once.
        this.removeCallbacks(mRunnable);
        // Resets to 0 and reports it before onAutoIncrease fires; the first tick follows one gap
        // later.
        this.setCurrentPercent(0);
        this.postDelayed(mRunnable,mGapTime);

        if(null != mOnProgressListener)
        {
            this.mOnProgressListener.onAutoIncrease();
        }
    }

    /**
     * 直接改变当前进度
     * @param percent 进度百分数0~100
     */
    public void setCurrentPercent(float percent)
    {
        // Clamps, e.g. 120 becomes 100 and -5 becomes 0, so listeners and onDraw only see 0..100.
        if(percent < 0)
        {
            percent = 0;
        }
        else if(percent > 100)
        {
            percent = 100;
        }
        mCurPercent = percent;
        invalidate();
        if(null != mOnProgressListener)
        {
            this.mOnProgressListener.onProgress(mCurPercent);
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        float percent = mCurPercent / TOTAL_PERCENT;

        //绘制背景
        canvas.drawLine(0 + mPadding,mBarHeight >> 1,mBarWidth - mPadding,mBarHeight >> 1,mBgPaint);

        // The fill ends at mPadding plus the inner width times the fraction, e.g. width 300,
        // padding 15 and 50% end at 15 + 270 * 0.5 = 150.
        canvas.drawLine(0 + mPadding,mBarHeight >> 1,mPadding + (mBarWidth - (mPadding * 2)) * percent,mBarHeight >> 1,mProgressPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The measured height becomes the stroke width, so the line drawn at half the height fills
        // the view vertically.
        mBarHeight = getDefaultSize(getSuggestedMinimumHeight(),heightMeasureSpec);
        mBarWidth = getDefaultSize(getSuggestedMinimumWidth(),widthMeasureSpec);

        mProgressPaint.setStrokeWidth(mBarHeight);
        mBgPaint.setStrokeWidth(mBarHeight);
    }

    private void init()
    {
        mProgressPaint = new Paint();
        mProgressPaint.setAntiAlias(true);
        mProgressPaint.setColor(getResources().getColor(R.color.progress_bar_blue));
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        mBgPaint = new Paint();
        mBgPaint.setAntiAlias(true);
        mBgPaint.setColor(getResources().getColor(R.color.progress_bar_bg));
        mBgPaint.setStrokeCap(Paint.Cap.ROUND);
        mBgPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        mPadding = DensityUtil.dip2px(getContext(),5);
    }

    /**
     * 资源回收，Activity destroy时建议调用此方法
     */
    public void onDestroy()
    {
        // Clears both listeners without reporting, so later setCurrentPercent calls notify no one.
        this.removeCallbacks(mRunnable);
        this.mOnProgressListener = null;
        this.mOnCancelListener = null;
    }

    /**
     * 强制停止调用这个方法，停止之后会通过{@link OnCancelListener}回调最后的进度
     * @see OnCancelListener#onCancel(float)
     */
    public void cancel()
    {
        // Keeps mCurPercent and the listeners, so a later autoIncreasePercent can restart from 0.
        this.removeCallbacks(mRunnable);
        if(null != mOnCancelListener)
        {
            this.mOnCancelListener.onCancel(mCurPercent);
        }
    }

    /**
     * 进度变化监听
     */
    public interface OnProgressListener
    {
        void onProgress(float percent);
        void onAutoIncrease();
    }

    /**
     * 强制停止运行时监听
     * @see #cancel()
     */
    public interface OnCancelListener
    {
        void onCancel(float curPercent);
    }
}
