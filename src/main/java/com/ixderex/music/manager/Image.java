/*
 * Wraps a Bitmap with an optional digest and a count of ImageViews currently tagged with this
 * Image. renderTo sets the bitmap, tags the view and increments the count, releasing whichever
 * Image the tag held before. recycle clears the bitmap at once only when no view holds it;
 * otherwise it marks the request, and release finishes it when the count reaches zero. Parceling
 * writes digest, count, recycled flag and bitmap, and CREATOR reads them back in that same order.
 */
package com.ixderex.music.manager;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixderex.music.Re;
import com.ixderex.utils.ImageUtil;
import com.ixderex.utils.LogUtil;
import com.ixderex.utils.TextUtil;

public class Image implements Parcelable {

	private static final String TAG = "ImageClass";
	
	private Bitmap mBitmap;
	private String mDigest;
	
	/**
	 * Set by recycle so that later release calls complete a recycle that views were still
	 * blocking.
	 */
	private boolean mNeedRecycle;
	private boolean mRecycled;
	/**
	 * Number of views tagged with this Image; -1 after finalize, which renderTo treats as
	 * released.
	 */
	private int mReferenceCount;
	
	public static final Parcelable.Creator<Image> CREATOR =
			new Parcelable.Creator<Image> () {
				@Override
				public Image[] newArray(int size) {
					return new Image[size];
				}
				@Override
				public Image createFromParcel(Parcel source) {
					String digest = source.readString();
					int referenceCount = source.readInt();
					boolean recycled = (source.readInt() == 1);
					Bitmap bitmap = source.readParcelable(Image.class.getClassLoader());
					// Yields null when the parcelled bitmap is null or recycled, in which case the
					// count and flag read above are discarded.
					Image image = Image.create(bitmap, digest);
					if (image != null) {
						image.mReferenceCount = referenceCount;
						image.mRecycled = recycled;
					}
					return image;
				}
			};
			
	private Image (Bitmap bitmap) {
		this.mBitmap = bitmap;
	}
	
	private Image (Bitmap bitmap, String digest) {
		this.mBitmap = bitmap;
		mDigest = digest;
	}
	
	public static Image create (Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			return new Image(bitmap);
		}
		return null;
	}
	
	public static Image create (Bitmap bitmap, String digest) {
		if (bitmap != null && !bitmap.isRecycled()) {
			return new Image(bitmap, digest);
		}
		return null;
	}
	
	/**
	 * Returns null for a null argument, when no descendant carries the tag, or when the tagged
	 * view is not an ImageView.
	 */
	private ImageView getImageViewByTag (ViewGroup viewGroup, Object tag) {
		ImageView iv = null;
		if (viewGroup == null || tag == null) {
			return iv;
		}
		try {
			 iv = (ImageView) viewGroup.findViewWithTag(tag);
		} catch (ClassCastException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iv;
	}
	
	/**
	 * Reads the tag stored under key; returns null if it is absent or not an Image.
	 */
	private Image getTagImage (ImageView iv, int key) {
		Image image = null;
		if (iv == null) {
			return image;
		}
		Object tagObj = iv.getTag(key);
		if (tagObj == null) {
			return image;
		}
		try {
			image = (Image) tagObj;
		} catch (ClassCastException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	protected void finalize() throws Throwable {
		ImageUtil.clear(mBitmap);
		mReferenceCount = -1;	// 标记为释放
		mRecycled = true;
		super.finalize();
	}
	
	public Bitmap getBitmap () {
		return this.mBitmap;
	}
	
	public String getDigest () {
		return this.mDigest;
	}
	
	public int getHeight () {
		if (mBitmap != null && !mBitmap.isRecycled()) {
			return mBitmap.getHeight();
		}
		return 0;
	}
	
	public int getWidth () {
		if (mBitmap != null && !mBitmap.isRecycled()) {
			return mBitmap.getWidth();
		}
		return 0;
	}
	
	public boolean isRecycled () {
		return this.mRecycled;
	}
	
	/**
	 * Example: shown in two views, count 2. recycle only marks; the first release leaves 1, so
	 * nothing is cleared; the second leaves 0 and clears the bitmap.
	 */
	public synchronized void recycle () {
		mNeedRecycle = true;
		if (mReferenceCount <= 0 && mBitmap != null) {
			ImageUtil.clear(mBitmap);
			mRecycled = true;
		}
		LogUtil.d(TAG, " recycle mReferenceCount = " + mReferenceCount + " " + mBitmap);
	}
	
	/**
	 * The count never drops below 0, so extra releases are harmless; a pending recycle is retried
	 * on each call.
	 */
	public synchronized void release () {
		if (mReferenceCount > 0) {
			mReferenceCount--;
		}
		if (mNeedRecycle) {
			recycle();
		}
		LogUtil.d(TAG, "release mReferenceCount = " + mReferenceCount + " " + mBitmap);
	}
	
	public synchronized void renderTo (ImageView iv) {
		renderTo(iv, Re.id.img_tag);
	}
	
	public synchronized void renderTo (ImageView iv, int key) {
		LogUtil.d(TAG, " iv == null : " + (iv == null));
		LogUtil.d(TAG, " mReferenceCount < 0 : " + (mReferenceCount < 0));
		LogUtil.d(TAG, " mRecycled : " + (mRecycled));
		if (iv == null || mReferenceCount < 0 || mRecycled) {
			return;
		}
		Image tagImage = getTagImage(iv, key);
		LogUtil.d(TAG, mBitmap + " renderTo : " + iv);
		// Re-rendering into a view that already holds this Image resets the bitmap without
		// counting the view twice.
		if (tagImage == this) {
			LogUtil.d(TAG, "already rendered : " + tagImage);
			iv.setImageBitmap(mBitmap);
		} else {
			if (tagImage != null) {
				// Drops the previous Image's claim on this view, which may complete that Image's
				// pending recycle.
				tagImage.release();
			}
			iv.setImageBitmap(mBitmap);
			iv.setTag(key, this);
			mReferenceCount++;
			LogUtil.d(TAG, "render mReferenceCount = " + mReferenceCount + " " + mBitmap);
		}
	}
	
	/**
	 * Finds the descendant carrying tag and renders with the same default key that
	 * renderTo(ImageView) uses; does nothing if no ImageView matches.
	 */
	public synchronized void renderToListView (ViewGroup container, Object tag) {
		if (container == null || tag == null) {
			return;
		}
		ImageView iv = getImageViewByTag(container, tag);
		renderTo(iv, Re.id.img_tag);
	}
	
	public synchronized void renderToListView (ViewGroup container, Object tag, int key) {
		if (container == null || tag == null) {
			return;
		}
		ImageView iv = getImageViewByTag(container, tag);
		renderTo(iv, key);
	}
	
	/**
	 * Always yields an Image with its own bitmap, never this one's, so recycling either leaves the
	 * other intact. The result has no digest and a zero count. Null comes back when this bitmap is
	 * null or recycled, or when the revised bitmap cannot be wrapped.
	 */
	public Image revise (int newWidth, int newHeight, int degrees, boolean reflection, boolean gray, boolean roundCorner) {
		LogUtil.d(TAG, "revise (mBitmap == null) : " + (mBitmap == null));
		if (mBitmap != null) {
			LogUtil.d(TAG, "revise mBitmap.isRecycled() : " + mBitmap.isRecycled());
		}
		Image image = null;
		if (mBitmap != null && !mBitmap.isRecycled()) {
			LogUtil.d(TAG, "revise to width : " + newWidth + " height : " + newHeight);
			Bitmap bitmap = ImageUtil.revise(
					mBitmap, newWidth, newHeight, degrees, reflection, gray, roundCorner);
			if (bitmap == mBitmap) {	// 未改变图片
				bitmap = ImageUtil.copy(mBitmap);	// 生成新图
			}
			image = Image.create(bitmap);
		}
		return image;
	}
	
	/**
	 * Does nothing when the bitmap is gone or the path is empty.
	 */
	public void save (String filePath) {
		if (mBitmap != null && !mBitmap.isRecycled() && !TextUtil.isEmpty(filePath)) {
			ImageUtil.writeToFile(mBitmap, filePath, 80, false);
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mDigest);
		// The count travels with the parcel, so the rebuilt Image starts with the sender's count
		// even though no views on its side are tagged with it.
		dest.writeInt(mReferenceCount);
		dest.writeInt(mRecycled ? 1 : 0);
		dest.writeParcelable(mBitmap, flags);
		
	}
	
}
