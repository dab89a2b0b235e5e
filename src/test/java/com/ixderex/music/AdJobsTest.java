/*
 * Runs the ad libraries against local servers from AdServers and checks what they fetch, download,
 * store and report. The servers start once for the class and their hit counters keep counting, so
 * the tracking test reads the counters first and compares increases.
 */
package com.ixderex.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.ixderex.aliad.AdData;
import com.ixderex.aliad.AdUtil;
import com.ixderex.aliad.CacheEntry;
import com.ixderex.aliad.cache.AdContract;
import com.ixderex.aliad.cache.CacheDatabaseHelper;
import com.ixderex.tmead.ADData;
import com.ixderex.tmead.ADInfo;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubs.ads.AdServers;

/** Ads: an Ali creative fetched, cached and tracked; operations ads of a type. */
public class AdJobsTest extends OnlineTestBase {
    private static AdServers ads;

    @BeforeClass
    public static void startAdServers() throws Exception {
        ads = AdServers.start();
    }

    @Test
    public void anAliAdIsFetchedCachedAndItsImpressionAndClickAreTracked() throws Exception {
        // The cache directory is set under the app's files dir before any ad is fetched.
        AdUtil.setCacheDir(app, new File(app.getFilesDir(), "ads").getPath());
        AdData data = AdData.getInstance(app);
        AtomicReference<CacheEntry> got = new AtomicReference<>();
        // Impressions are counted across both the imp and pv endpoints.
        int impressions = ads.hits("imp") + ads.hits("pv");
        int clicks = ads.hits("ck");

        // The fetch is asynchronous; its callback stores the entry, and the test waits until the
        // entry appears.
        data.getAdsAsync(AdData.ADID_BEFORE, "home", 0, 0, "Neon Tides", null, null, (adId, entry) -> got.set(entry));
        await(() -> got.get() != null);
        CacheEntry entry = got.get();
        data.onImpressionAd(entry);
        data.onClickAd(entry);
        // One impression is expected to add two hits across imp and pv, and one click to add one
        // hit on ck.
        await(() -> ads.hits("imp") + ads.hits("pv") == impressions + 2 && ads.hits("ck") == clicks + 1);

        assertEquals("http://www.adlink.example/albumid=201", entry.getUrl());
        assertEquals(4, entry.getPlayTime());
        // The big picture and the mp3 must have been downloaded to non-empty files.
        assertTrue(new File(entry.getBigPic(app)).length() > 0);
        assertTrue(new File(entry.getMp3(app)).length() > 0);
        // The cache database must hold exactly one row for this ad id.
        try (Cursor rows = CacheDatabaseHelper.getInstance(app, "TingAd.db", 2).query(
                AdContract.CacheTable.getContentUri(), null, "aid=?", new String[]{"66270492"}, null)) {
            assertEquals(1, rows.getCount());
        }
    }

    @Test
    public void operationsAdsOfATypeAreFetched() throws Exception {
        AtomicReference<List<ADInfo>> got = new AtomicReference<>();

        // Requests operations ads of type "1"; the callback stores the list for the wait below.
        ADData.requestAdDataAsync(app, "1", (code, message, infos) -> got.set(infos));
        await(() -> got.get() != null);

        assertEquals("Summer songs", got.get().get(0).getTitle());
        assertEquals("http://www.adlink.example/playlistid=1", got.get().get(0).getAdUrl());
    }
}
