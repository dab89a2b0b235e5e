/*
 * Loads one album cover into image views in two ways and uses the server's request count to show
 * that it is fetched only once. ImageManager renders into three views: the second is served from
 * memory, and the third, after the manager is restarted, from the disk cache. An ImageWorker
 * subclass does its own fetching and decoding, fades the first view in, and serves the second view
 * from its caches without processing again.
 */
package com.ixderex.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import com.ixderex.music.image.component.ImageCache;
import com.ixderex.music.image.component.ImageWorker;
import com.ixderex.music.manager.ImageManager;
import com.ixderex.music.net.MIMEType;
import com.ixderex.music.net.NetClient;
import com.ixderex.utils.ImageUtil;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;

/** Images into views: through ImageManager and through an ImageWorker, each with its caches. */
public class ImageJobsTest extends OnlineTestBase {
    /**
     * This is the file name whose requests the server counts; mUrl asks for the same album and
     * size.
     */
    private static final String COVER = "201-JPG-240X240-ALBUM.jpg";
    private final String mUrl = ImageUtil.createUrl("201", "album", "-JPG-240X240-");

    private static Bitmap bitmapOf(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void theManagerRendersACoverThenServesItFromMemoryAndFromDisk() throws Exception {
        // This baseline lets the final check count only the fetches made by this test.
        int fetched = server.requests(COVER);
        ImageView first = new ImageView(app);
        ImageView second = new ImageView(app);
        ImageView third = new ImageView(app);

        ImageManager.init(app);
        // Each render asks for 60 by 60.
        ImageManager.render(mUrl, first, 60, 60, 8, true, true);
        await(() -> first.getDrawable() != null);
        ImageManager.render(mUrl, second, 60, 60, 8, true, true);
        await(() -> second.getDrawable() != null);
        // a new manager has an empty memory cache and reads the file
        ImageManager.finish();
        ImageManager.init(app);
        ImageManager.render(mUrl, third, 60, 60, 8, true, true);
        await(() -> third.getDrawable() != null);
        ImageManager.finish();

        // Three renders but one fetch: the second came from memory and the third from disk.
        assertEquals(fetched + 1, server.requests(COVER));
        // Both views share one Bitmap object, which only a memory cache hit gives.
        assertSame(bitmapOf(first), bitmapOf(second));
        // The copy read from disk is decoded at the requested width of 60.
        assertEquals(60, bitmapOf(third).getWidth());
    }

    @Test
    public void anImageWorkerFadesACoverInAndServesTheNextViewFromItsCaches() throws Exception {
        File dir = new File(app.getCacheDir(), "covers");
        AtomicInteger processed = new AtomicInteger();
        // processBitmap counts its calls and returns null on any failure, so a failed fetch leaves
        // the view empty and the await times out.
        ImageWorker worker = new ImageWorker(app) {
            @Override
            protected Bitmap processBitmap(Object data) {
                processed.incrementAndGet();
                try (InputStream in = NetClient.getStreamFromUrl(app, (String) data, MIMEType.IMAGE)) {
                    return BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    return null;
                }
            }
        };
        // The disk cache lives in its own directory so its files can be counted.
        worker.setImageCache(new ImageCache.CacheParams(dir));
        ImageView first = new ImageView(app);
        ImageView second = new ImageView(app);

        worker.loadImage(mUrl, first);
        // A TransitionDrawable in the view marks the fade-in of a freshly processed bitmap.
        await(() -> first.getDrawable() instanceof TransitionDrawable);
        // There is no await after this load, so the second view must be filled before loadImage
        // returns.
        worker.loadImage(mUrl, second);

        assertNotNull(bitmapOf(second));
        // The second load did not process again.
        assertEquals(1, processed.get());
        // One file in the cache directory: the cover written once.
        assertEquals(1, dir.list().length);
    }
}
