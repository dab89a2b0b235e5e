/*
 * An image view that shows ad pictures decoded from files, subsampled to roughly fit a requested
 * size. Both public setters decode through decodeSampledBitmapFromDescriptor, which reads the
 * image bounds, asks calculateInSampleSize for a sample factor, and then decodes the pixels.
 * calculateInSampleSize also sets frameHeight as a side effect. setSmallPicPath relies on that
 * value, right after decoding, to cut a vertical strip of frames into a looping animation. A
 * missing or unreadable file yields no bitmap, and the view is left as it was.
 */
package com.ixderex.aliad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

@Keep public class AdView extends ImageView {
    private static final String TAG = AdView.class.getSimpleName();

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Height of one animation frame in the small picture strip. calculateInSampleSize divides
     * it by the sample factor into frameHeight each time it runs.
     */
    private int SMALL_HEIGHT = 100;
    /**
     * Display time of each small-animation frame, in milliseconds.
     */
    private int SMALL_DURATION = 500;
    private int frameHeight = SMALL_HEIGHT;

    /**
     * Example: a 400x1000 strip with a requested 100x100 gives ratios 10 and 4, so it starts at 4.
     * The area 400000/16 = 25000 is above the cap of 20000, so it goes to 5, where 16000 fits. The
     * result is 5, and frameHeight becomes 100/5 = 20.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // Reset first, so the early return below leaves full-height frames.
        frameHeight = SMALL_HEIGHT;
        if (reqWidth == 0 && reqHeight == 0)
            return inSampleSize;

        final int height = options.outHeight;
        final int width = options.outWidth;
        if (height > reqHeight || width > reqWidth) {
            // Integer division already truncates the ratios, so Math.round receives whole numbers.
            // When only one side is oversized, the smaller ratio can be 0; the loop then divides a
            // float by zero, gets infinity, and raises the factor to 1.
            final int heightRatio = Math.round(height / reqHeight);
            final int widthRatio = Math.round(width / reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
            final float totalPixels = width * height;
            // Allows the decoded image up to twice the requested pixel count.
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        // Keeps frameHeight at least 1 so the division in setSmallPicPath never divides by zero.
        frameHeight = Math.max(1, SMALL_HEIGHT / inSampleSize);
        return inSampleSize;
    }

    private Bitmap decodeSampledBitmapFromDescriptor(String path, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;

        File file = new File(path);
        // Returns null for a missing file; both setters treat null as "leave the view unchanged".
        if (!file.exists()) {
            return bitmap;
        }
        FileDescriptor fileDescriptor = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            fileDescriptor = fis.getFD();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
        if (fileDescriptor != null) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // The bounds-only pass fills outWidth and outHeight without allocating pixels, which
            // the sample calculation needs.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        }
        // The stream is closed whether or not decoding worked, and close failures are ignored.
        if (fis != null) {
            try {
                fis.close();
            } catch (IOException e) {
            }
        }
        return bitmap;
    }

    public void setBigPicPath(String path, int reqWidth, int reqHeight) {
        Bitmap bitmap = decodeSampledBitmapFromDescriptor(path, reqWidth, reqHeight);
        if (bitmap != null) {
            this.setScaleType(ScaleType.FIT_CENTER);
            this.setImageBitmap(bitmap);
        }
    }

    public void setSmallPicPath(String path, int reqWidth, int reqHeight) {
        Bitmap bitmap = decodeSampledBitmapFromDescriptor(path, reqWidth, reqHeight);
        if (bitmap != null) {
            this.setScaleType(ScaleType.FIT_CENTER);
            AnimationDrawable anim = new AnimationDrawable();
            // The frames repeat endlessly rather than stopping after one pass.
            anim.setOneShot(false);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Rows left over below the last whole frame are dropped; a decoded height under
            // frameHeight gives zero frames and an empty animation.
            int times = height / frameHeight;
            for (int i = 0; i < times; i++) {
                Bitmap temp = Bitmap.createBitmap(bitmap, 0, frameHeight * i, width,
                    frameHeight, null, false);
                anim.addFrame(new BitmapDrawable(temp), SMALL_DURATION);
            }

            this.setImageDrawable(anim);
            anim.start();
        }
    }
}
