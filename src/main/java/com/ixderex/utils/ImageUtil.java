/*
 * Turns server-relative image paths or ids into full image-server addresses, and prepares bitmaps
 * by decoding files with power-of-two subsampling, scaling, rotating, desaturating, rounding
 * corners, adding a fading reflection, copying and saving. Both revise methods finish with the
 * private round helper when corners are asked for. The file variant decodes first and can return
 * null. Every helper is static and keeps no state apart from the log tag.
 */
package com.ixderex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;

import com.ixderex.music.onlinedata.ApiEndpoints;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

/**
 * 图片工具: 由服务器给出的相对路径或资源 id 生成图片服务器上的地址; 图片的解码、缩放、圆角、复制与保存
 */
public class ImageUtil {
    private static final String TAG = ImageUtil.class.getSimpleName();

    /**
     * 相对路径加上图片服务器地址; 已是完整地址的原样返回, 空的返回 null
     */
    public static String createImageUrl(String path) {
        if (TextUtil.isEmpty(path)) {
            return null;
        }
        // Paths that already carry a scheme skip the host, so full addresses from the server are
        // used as they are; only lowercase http and https prefixes are recognised.
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        // A slash is inserted only when the path lacks one, so "a.jpg" and "/a.jpg" both become
        // host + "/a.jpg".
        return ApiEndpoints.getInstance().imageHost + (path.startsWith("/") ? "" : "/") + path;
    }

    /**
     * 按 id、类型 ("album"/"artist") 和尺寸标记 (如 "-JPG-240X240-") 生成图片地址, 例如
     * imageHost/album/{id}-JPG-240X240-ALBUM.jpg
     */
    public static String createUrl(String id, String type, String sizeTag) {
        if (TextUtil.isEmpty(id) || TextUtil.isEmpty(type)) {
            return null;
        }
        // sizeTag is appended exactly as given, so the caller supplies its dashes: id 7, type
        // "album" and tag "-JPG-240X240-" give album/7-JPG-240X240-ALBUM.jpg before createImageUrl
        // adds the host. Locale.US keeps the upper-casing independent of the device language.
        return createImageUrl(type + "/" + id + sizeTag + type.toUpperCase(Locale.US) + ".jpg");
    }

    /**
     * 缓存文件名: 图片地址的 MD5, 后缀由调用者另加
     */
    public static String getImageNameFromUrl(String url, String postfix) {
        // Equal urls always give the same name, so a cached file can be found again from its
        // address alone.
        return MD5Util.encode(url);
    }

    /**
     * 从文件解码图片, 按请求的宽高取样
     *
     * @param newSize   true 时缩放到 width x height
     * @param keepRatio 缩放时保持宽高比 (放入 width x height 之内)
     * @param radius    大于 0 时切圆角
     * @return 文件不存在或无法解码时返回 null
     */
    public static Bitmap revise(String path, int width, int height, int radius, boolean newSize, boolean keepRatio) {
        // Returns null before any decoding when the path is empty or does not name a regular file,
        // so directories are rejected too.
        if (TextUtil.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into outWidth and outHeight, without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // inSampleSize doubles while the next power of two still leaves both sides at least as
        // large as the request, so subsampling alone never takes a side below it. A 1000x800 file
        // asked for 200x200 goes 1, 2 (500x400), 4 (250x200) and stops, since 125x100 would be too
        // small. A zero or negative width or height keeps the sample size at 1.
        while (width > 0 && height > 0 && options.outWidth / (options.inSampleSize * 2) >= width
                && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        // The second pass decodes the pixels with the chosen sample size.
        options.inJustDecodeBounds = false;
        Bitmap bitmap;
        try {
            // Running out of memory while decoding is logged and turned into a null result instead
            // of reaching the caller.
            bitmap = BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            LogUtil.e(TAG, "decode " + path + ": " + e);
            return null;
        }
        // After subsampling the size is only approximate, so an exact size needs this extra
        // scaling step.
        if (bitmap != null && newSize && width > 0 && height > 0) {
            float scaleX = (float) width / bitmap.getWidth();
            float scaleY = (float) height / bitmap.getHeight();
            if (keepRatio) {
                // With keepRatio the smaller factor is used on both axes, so the result fits
                // inside width x height: a 250x200 bitmap asked for 200x200 gets factor 0.8 and
                // becomes 200x160.
                scaleX = scaleY = Math.min(scaleX, scaleY);
            }
            // Math.max keeps each side at least one pixel, because a tiny factor could round to
            // zero, which createScaledBitmap rejects.
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scaleX)),
                    Math.max(1, Math.round(bitmap.getHeight() * scaleY)), true);
        }
        // The radius is in pixels of the final bitmap; zero or less returns the bitmap without
        // rounding.
        return bitmap != null && radius > 0 ? round(bitmap, radius) : bitmap;
    }

    /**
     * 缩放 (宽高大于 0 时)、旋转、去色、圆角、倒影; 没有任何改变时返回原图
     */
    public static Bitmap revise(Bitmap src, int newWidth, int newHeight, int degrees, boolean reflection,
            boolean gray, boolean roundCorner) {
        Matrix matrix = new Matrix();
        if (newWidth > 0 && newHeight > 0) {
            // Scale factors come from the source size, so before rotation the result is exactly
            // newWidth x newHeight; a rotation that is not a multiple of 90 degrees enlarges the
            // bounds.
            matrix.postScale((float) newWidth / src.getWidth(), (float) newHeight / src.getHeight());
        }
        matrix.postRotate(degrees);
        Bitmap bitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        if (gray) {
            Bitmap grayed = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            ColorMatrix colors = new ColorMatrix();
            // Saturation 0 maps every colour to grey, and the grey copy is drawn through that
            // filter onto a new ARGB_8888 bitmap of the same size.
            colors.setSaturation(0);
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(colors));
            new Canvas(grayed).drawBitmap(bitmap, 0, 0, paint);
            bitmap = grayed;
        }
        if (roundCorner) {
            // The corner radius is a tenth of the shorter side, for example 20 px on a 300x200
            // image.
            bitmap = round(bitmap, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 10f);
        }
        if (reflection) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            Matrix flip = new Matrix();
            flip.preScale(1, -1);
            // Takes the lower half of the image (the larger half, h - h/2 rows, when h is odd) and
            // flips it vertically, so it reads as a mirror image below the original.
            Bitmap mirror = Bitmap.createBitmap(bitmap, 0, h / 2, w, h - h / 2, flip, false);
            // The output height is the original height plus the mirror height, and the mirror
            // starts at row h.
            Bitmap out = Bitmap.createBitmap(w, h + mirror.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(out);
            canvas.drawBitmap(bitmap, 0, 0, null);
            canvas.drawBitmap(mirror, 0, h, null);
            Paint fade = new Paint();
            // The gradient runs from partly opaque white at the seam to fully transparent at the
            // bottom.
            fade.setShader(new LinearGradient(0, h, 0, out.getHeight(), 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP));
            // DST_IN applies only the gradient's alpha to the mirror already drawn, so the
            // reflection fades out downward.
            fade.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawRect(0, h, w, out.getHeight(), fade);
            bitmap = out;
        }
        return bitmap;
    }

    /**
     * Paints src through a clamped BitmapShader into a same-size rounded rectangle on a new
     * transparent ARGB_8888 bitmap, so the corners outside the arcs stay transparent; src itself
     * is not recycled.
     */
    private static Bitmap round(Bitmap src, float radius) {
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawRoundRect(new RectF(0, 0, src.getWidth(), src.getHeight()), radius, radius, paint);
        return out;
    }

    /**
     * 回收图片
     */
    public static void clear(Bitmap bitmap) {
        // Null and already recycled bitmaps are ignored, so calling this twice is harmless.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public static Bitmap copy(Bitmap bitmap) {
        // getConfig can be null for some bitmaps, and then ARGB_8888 is used; the copy is
        // immutable.
        return bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, false);
    }

    /**
     * 保存为 JPEG (quality 0-100) 或 PNG
     */
    public static boolean writeToFile(Bitmap bitmap, String path, int quality, boolean png) {
        File file = new File(path);
        // Parent directories are created first so that the stream can open a path in a new folder.
        FileUtil.createNewDirectory(file.getParentFile());
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores quality. The stream is closed by try-with-resources even
            // when compress fails.
            return bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            LogUtil.e(TAG, e);
            return false;
        }
    }
}
