package com.ixderex.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.ixderex.music.helper.DataAcquirer;
import com.ixderex.music.login.LoginManager;
import com.ixderex.music.model.BaseObject;
import com.ixderex.music.model.Behavior;
import com.ixderex.music.model.Music;
import com.ixderex.music.model.MusicFile;
import com.ixderex.music.model.MusicList;
import com.ixderex.music.model.PayOrder;
import com.ixderex.music.model.Songlist;
import com.ixderex.music.model.User;
import com.ixderex.music.model.VirtualObject;
import com.ixderex.music.onlinedata.BehaviorManager;
import com.ixderex.music.onlinedata.CloundManager;
import com.ixderex.music.onlinedata.MusicManager;
import com.ixderex.music.onlinedata.SearchManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** A member's jobs: play links and their rights checks, orders, behaviour, favourites, song lists; the data cache. */
public class UserJobsTest extends OnlineTestBase {

    /**
     * Runs after every test. Two tests sign in as "a8-owner", so the user is cleared from both
     * LoginManager and SDKEngine. The cache time goes back to 30 * 60 * 1000 = 1,800,000 ms
     * because the cache test lowers it to 1500 ms, and a later test would otherwise see the short
     * expiry.
     */
    @After
    public void signOut() {
        User user = LoginManager.getInstance(app).getUser();
        // The user is null when the test never signed in, and clearUser is then skipped.
        if (user != null) {
            LoginManager.getInstance(app).clearUser(user);
        }
        SDKEngine.getInstance().clearUser();
        DataAcquirer.setCacheTime(30 * 60 * 1000);
    }

    /**
     * The link takes two synchronous steps at the same 128K bitrate: the song's details are
     * fetched first, then a listen file is asked for with them. Refusals come back as an error
     * code on the MusicFile rather than as an exception.
     */
    private MusicFile playLink(long songId) {
        MusicManager music = engine.getMusicManager(app);
        Music song = music.getMusicSync(songId, MusicManager.BITRATE_128K);
        return music.getMusicFileSync(song, MusicManager.TYPE_LISTEN, MusicManager.BITRATE_128K);
    }

    @Test
    public void aFreeSongGetsAPlayLinkThatServesAudioAndIsReported() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MusicFile file = playLink(303);

        assertEquals(BaseObject.OK, file.getErrorCode());
        assertEquals("Neon Tides", file.mTitle);
        // The returned link is opened directly to prove it serves audio. mFileSize is a string, so
        // it is parsed before being compared with the served Content-Length.
        HttpURLConnection audio = (HttpURLConnection) new URL(file.mFileLink).openConnection();
        assertEquals(200, audio.getResponseCode());
        assertEquals(Long.parseLong(file.mFileSize), audio.getContentLengthLong());
        // the listen is reported to the statistics server
        await(() -> server.reports().stream().anyMatch(r -> r.contains("cmd=\"2000012\"") && r.contains("int1=\"303\"")));
    }

    @Test
    public void paidAndVipSongsAreRefused() {
        // This baseline is compared again at the end, which proves that none of the refused links,
        // even the one after an order, reached confirmDownload.
        int links = server.requests("confirmDownload");
        assertEquals(MusicManager.DOWNLOAD_ALAKA, playLink(316).getErrorCode());
        assertEquals(MusicManager.DOWNLOAD_NOT_VIP, playLink(306).getErrorCode());

        // a signed-in member may order the song, but the order stays unpaid
        LoginManager.getInstance(app).loginByPartnerUID(app, "a8-owner");
        PayOrder order = engine.getPayManager().getMusicOrderSync("a8-owner", new String[]{"316"}, 2);
        assertTrue(order.isAvailable());
        assertNotNull(order.getOrder());
        // The order exists but the payment check does not report CODE_COMPLETE, so the song stays
        // unpaid.
        assertNotEquals(PayOrder.CODE_COMPLETE, engine.getPayManager().isPayMusicSync("a8-owner", 316).getCode());
        MusicFile refused = playLink(316);
        assertEquals("Music order error", refused.getErrorDescription());
        assertEquals(links, server.requests("confirmDownload"));
    }

    @Test
    public void listenedSongsAreReportedAndListedNewestFirst() throws Exception {
        BehaviorManager behaviour = engine.getBehaviorManager(app);
        // Each report is awaited before the next is sent, so 309 reaches the server before 311,
        // which the newest-first check depends on.
        int reported = server.requests("addBehavior");
        behaviour.playedMusicAsync(app, "309");
        await(() -> server.requests("addBehavior") == reported + 1);
        behaviour.playedMusicAsync(app, "311");
        await(() -> server.requests("addBehavior") == reported + 2);

        // The AtomicReference carries the listener's result across threads to the polling await.
        AtomicReference<MusicList> played = new AtomicReference<>();
        behaviour.getPlayedMusicAsync(app, 1, 20, new BehaviorManager.OnGetPlayedMusicListener() {
            @Override
            public void onResult(int pageIndex, int pageSize, Behavior behavior) {
            }

            @Override
            public void onResult(int pageIndex, int pageSize, MusicList musicList) {
                played.set(musicList);
            }
        });
        await(() -> played.get() != null);
        List<String> titles = new ArrayList<>();
        for (Music song : played.get().getItems()) {
            titles.add(song.mTitle);
        }
        // indexOf gives -1 for a missing title, so this one check also requires both titles to be
        // present. If 维港夜色 were missing, its -1 would fail the second comparison.
        assertTrue(titles.indexOf("Paper Cranes") >= 0 && titles.indexOf("Paper Cranes") < titles.indexOf("维港夜色"));
    }

    @Test
    public void favouriteSongsAreAddedListedAndRemoved() {
        CloundManager cloud = engine.getCloundManager(app);

        assertEquals(BaseObject.OK, cloud.addCloundSong(app, "307"));
        // isSongInClound answers with an int, 1 when the song is saved and 0 when it is not.
        assertEquals(1, cloud.isSongInClound(app, "307"));
        assertEquals("Harbour Lights", cloud.getCloundSongs(app, 1, 20, false).getItems().get(0).mTitle);
        assertEquals(BaseObject.OK, cloud.delCloundSong(app, "307"));
        assertEquals(0, cloud.isSongInClound(app, "307"));
        assertEquals(BaseObject.ERROR_FAV_FAILED, cloud.addCloundSong(app, "999"));
        // a reply that lists no object counts as not saved
        VirtualObject none = new VirtualObject();
        none.parse("{\"object_list\":[]}");
        assertEquals(0, none.isFavSong);
    }

    @Test
    public void aMemberKeepsSongListsInTheLibrary() {
        LoginManager.getInstance(app).loginByPartnerUID(app, "a8-owner");
        CloundManager cloud = engine.getCloundManager(app);

        // The new list's id is read back from the returned object. Songs are added as one
        // comma-separated id string.
        String id = cloud.addSonglist(app, "Car songs").songListId;
        assertEquals(BaseObject.OK, cloud.addSongToSonglist(app, id, "301,303"));
        Songlist listed = cloud.getPlaylistList(app, 1, 20, false).songlists.get(0);
        assertEquals("Car songs", listed.title);
        assertEquals(2, listed.songs.size());
        assertEquals("Neon Tides", cloud.getSonglistDetailSync(id, 1, 20, false).songs.get(1).mTitle);
        assertEquals(BaseObject.OK, cloud.delSonglist(app, id));
        // A count of 0 after the delete also shows that the member had no other song lists.
        assertEquals(0, cloud.getPlaylistList(app, 1, 20, false).count);
    }

    @Test
    public void aRepeatedRequestIsServedFromTheCacheUntilItExpires() throws Exception {
        // With a 1500 ms cache, two identical searches cost one request (sent + 1). After sleeping
        // 1600 ms, longer than the expiry, the third search is sent again (sent + 2).
        DataAcquirer.setCacheTime(1500);
        SearchManager search = engine.getSearchManager(app);
        int sent = server.requests("searchAlbum");

        assertEquals("Harbour Lights", search.searchAlbumSync("lights", 1, 20, true).mAlbums.get(0).mTitle);
        assertEquals("Harbour Lights", search.searchAlbumSync("lights", 1, 20, true).mAlbums.get(0).mTitle);
        assertEquals(sent + 1, server.requests("searchAlbum"));

        Thread.sleep(1600);
        search.searchAlbumSync("lights", 1, 20, true);
        assertEquals(sent + 2, server.requests("searchAlbum"));
    }
}
