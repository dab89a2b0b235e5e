/*
 * Draws a circular progress indicator: a background bitmap is painted, then the canvas is clipped
 * to a pie-shaped sector and a foreground bitmap is painted inside it. init stores the two
 * drawable ids and registers a pre-draw listener. On the first pre-draw, the view resizes itself
 * to a square that fits its parent, decodes both bitmaps scaled to that square, sets the ready
 * flag and unregisters. Until then onDraw paints nothing, so init must be called before anything
 * appears.
 */
package com.meizu.lifekit.a8.device.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class CycleProgressView extends  View implements  ViewTreeObserver.OnPreDrawListener{
	//bitmap
	private boolean mIsViewMeasuedOk = false;
	//bitmap资源索引
	private int mBgResId = 0;
	private int mFgResId = 0;
	private Bitmap mBgBitmap = null;
	private Bitmap mFgBitmap = null;
	/**
	 * Degrees as Canvas and Path measure them: 0 points to the right, and values grow clockwise
	 * because y grows downward.
	 */
	private int mStartAngle = 0; //角度[0,360]
	//[0, 360]
	private int mSweepAngle = 0;
	public boolean mIsClockwise = true; //true: 顺时针, false: 逆时针
	RectF canvasRect=new RectF(); 
	private Paint mPaint =new Paint();//画笔
	/**
	 * Reused on every draw and rebuilt by setSectorClip, so no path is allocated per frame.
	 */
	Path mClicp = new Path();
	
	public CycleProgressView(Context context) {
		super(context);
	}

	public CycleProgressView(Context context,
                             AttributeSet attrs) {
		super(context, attrs);
	}

	public CycleProgressView(Context context,
                             AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		} 
	public void init(int bgResId,int fgResId)
	{
		mPaint.setAntiAlias(true);//设置抗锯齿
		mPaint.setDither(false);
		
		mBgResId=bgResId;
		mFgResId=fgResId;
		ViewTreeObserver vto=getViewTreeObserver();
		vto.addOnPreDrawListener(this);  
	}
	/**
	 * 
	 * @param isClockwise true: 顺时针, false: 逆时针
	 */
	public void setmIsClockwise(boolean isClockwise) {
		this.mIsClockwise = isClockwise;
	}
	/**
	 * 
	 * @param startDegree 起始角度[0, 360]
	 */
	public void setStartAngle(int startDegree) {
		this.mStartAngle = startDegree;
	}
	/**
	 * 
	 * @param sweepAngle [0, 360]
	 */
	public void setSweepAngle(int sweepAngle) {
		// Redraws only when the value changes, so repeated equal updates cost nothing.
		if (this.mSweepAngle != sweepAngle) {
			this.mSweepAngle = sweepAngle;
			this.invalidate();
		}
		
	}

	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		if(!mIsViewMeasuedOk)
		{
			return;
		}
		canvas.save();
		//画背景图
		if(mBgBitmap!=null)
			canvas.drawBitmap(mBgBitmap, 0, 0, mPaint);
		//扇形裁
		int w=canvas.getWidth();
		int h=canvas.getHeight();
		canvasRect.set(0, 0, w, h);
		int sweepAngle = 0;
		if (mIsClockwise) {
			sweepAngle = mSweepAngle;
		} else {
			// A negative sweep makes Path.addArc run counterclockwise from the start angle.
			sweepAngle = 0 - mSweepAngle;
		}
		// The sector is widened by half a degree at the start edge. For example, start 270 with a
		// clockwise sweep of 90 clips from 269.5 to 360.
		setSectorClip( canvasRect, mStartAngle-0.5f, sweepAngle + 0.5f);
		
		// The clip is applied after the background is drawn and is undone by restore, so it limits
		// only the foreground.
		canvas.clipPath(mClicp);
		//画前景图
		if(mFgBitmap!=null)
			canvas.drawBitmap(mFgBitmap, 0, 0, mPaint);
		
		canvas.restore();
	}
	/**
	 * Decodes in two passes: bounds only, then a subsampled decode, then an exact scale to w by h.
	 * Returns null when the id is not positive, when either size is below 1, or when any step
	 * throws, because the exception is caught and printed.
	 */
	private Bitmap createScaledBitmap(int bgResId,int w,int h) {
		Bitmap scledBitmap=null;
		if(bgResId>0&&w>=1&&h>=1)
		{
			 try {
					BitmapFactory.Options opts =new BitmapFactory.Options();  
					opts.inJustDecodeBounds = true;
					BitmapFactory. decodeResource(getResources(), bgResId, opts);
					opts.inSampleSize = calculateInSampleSize(opts , w, h);
					opts.inJustDecodeBounds = false;
					Bitmap tmp = BitmapFactory.decodeResource(getResources(),bgResId, opts);
					scledBitmap = Bitmap.createScaledBitmap(tmp,w,h,true);
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		 
		 return scledBitmap;
		
	}
	/**
	 * Picks the smaller of the rounded height and width ratios, then raises it until the decoded
	 * pixel count is at most twice the requested count. For a 1000x4000 image into 500x500, the
	 * ratios are 2 and 8, so it starts at 2; 4,000,000/4 exceeds 500,000, so it tries 3, where
	 * 444,444 fits.
	 */
	private static  int calculateInSampleSize(BitmapFactory.Options opts,int reqWidth, int reqHeight) 
	{    
	// 源图片的高度和宽度         
		final int height = opts.outHeight;        
		final int  width = opts.outWidth;         
		int inSampleSize =  1;          
		if( height > reqHeight || width >  reqWidth) 
		{              
			// Calculate ratios of height and width to requested height and width           
			final int heightRatio = Math.round((float) height /  (float) reqHeight);             
			final int widthRatio = Math.round((float) width / (float) reqWidth);              
			// Choose the smallest ratio as inSampleSize value, this will guarantee    
			// a final image with both dimensions larger than or equal to the requested height and width.         
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;          
			//调整比率，避免影像褫失
			float imageRatio = width * height;
			float reqRatio = 2 * reqWidth * reqHeight;
			while (imageRatio / (inSampleSize * inSampleSize) > reqRatio)
				inSampleSize++;
		}     
		return  inSampleSize;
	}
	@Override
	public boolean onPreDraw() {
		// The parent is cast to ViewGroup, and its measured size is read, so this runs only once
		// the parent has been measured.
		ViewGroup viewParent=(ViewGroup) getParent();
		int pw=viewParent.getMeasuredWidth();
		int ph=viewParent.getMeasuredHeight();
		//得到修改后的w,h为正方形
		ViewGroup.LayoutParams lp=getLayoutParams();
		// The side of the square is the smaller of the parent's width and height.
		lp.width=lp.height=Math.min(pw, ph);
		setLayoutParams(lp);
		int viewWidth=lp.width;
		int viewHeight=lp.height;
		//生成bitmap
		mBgBitmap=createScaledBitmap(mBgResId, viewWidth, viewHeight);
		mFgBitmap=createScaledBitmap(mFgResId, viewWidth, viewHeight);
		mIsViewMeasuedOk=true;
		ViewTreeObserver vto=getViewTreeObserver();
		// Unregisters so that decoding and relayout happen only once; returning true lets the
		// current draw go ahead.
		vto.removeOnPreDrawListener(this);  
		return true;
	}
	/**
	 * Builds two contours: a triangle from the center to the two arc end points, and the arc
	 * itself, which close() joins along its chord. The radius is half the smaller side, truncated
	 * to an int.
	 */
	private void setSectorClip(RectF rc, float startAngle, float sweepAngle)  {
		float center_x = (float)rc.width()/2;
		float center_y = (float)rc.height()/2;
		int r = (int)(Math.min(rc.width(), rc.height()) / 2);
		mClicp.reset();
		mClicp.moveTo( center_x,  center_y);
		mClicp.lineTo( (float)(center_x + r * Math.cos( startAngle  * Math.PI / 180 )), (float)(center_y + r * Math.sin( startAngle * Math.PI / 180 )));  
		mClicp.lineTo( (float)(center_x + r * Math.cos( (startAngle + sweepAngle) * Math.PI / 180)), (float)(center_y + r * Math.sin( (startAngle + sweepAngle) * Math.PI / 180)));  		
		RectF _container = new RectF(center_x - r, center_y - r, center_x + r, center_y + r);
		mClicp.addArc( _container, startAngle, sweepAngle);
		mClicp.close();
	}
}
