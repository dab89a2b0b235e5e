/*
 * Checks the catalogue managers from OnlineManagerEngine against the server's fixed catalogue.
 * Each test calls a synchronous getter, or the asynchronous banner loader, and compares counts,
 * titles and names with the data the server holds. titles flattens songs to their titles so that
 * order can be asserted as a list. No test here signs in, which is why the music pack link request
 * ends in the non-payment error.
 */
package com.ixderex.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ixderex.music.model.Album;
import com.ixderex.music.model.AlbumList;
import com.ixderex.music.model.BaseObject;
import com.ixderex.music.model.FocusCategory;
import com.ixderex.music.model.FocusCategoryList;
import com.ixderex.music.model.FocusList;
import com.ixderex.music.model.Lyric;
import com.ixderex.music.model.Music;
import com.ixderex.music.model.Playlist;
import com.ixderex.music.model.RadioList;
import com.ixderex.music.model.RecommendMusic;
import com.ixderex.music.model.TopListDescriptionList;
import com.ixderex.music.onlinedata.AlbumManager;
import com.ixderex.music.onlinedata.ArtistManager;
import com.ixderex.music.onlinedata.FocusManager;
import com.ixderex.music.onlinedata.MusicManager;
import com.ixderex.music.onlinedata.PlaylistManager;
import com.ixderex.music.onlinedata.RecommendManager;

import org.junit.Test;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/** Catalogue jobs: albums, artists, song lists, charts, radio, banners, topics, lyrics, lists, packs. */
public class CatalogueJobsTest extends OnlineTestBase {

    /**
     * Order and duplicates are kept, so the assertions check the order the server returned as well
     * as the members.
     */
    private static List<String> titles(List<? extends Music> songs) {
        List<String> titles = new ArrayList<>();
        for (Music song : songs) {
            titles.add(song.mTitle);
        }
        return titles;
    }

    @Test
    public void albumDetailsAndListsLeaveOutPaidAlbums() {
        AlbumManager albums = engine.getAlbumManager(app);
        Album album = albums.getAlbum(app, 201);
        AlbumList newest = albums.getAlbumListSync(app, AlbumManager.NEWEST_ALBUM, 1, 20, false);

        assertEquals("晴日来信", album.mTitle);
        assertEquals("林夏", album.mArtist);
        // Album items come back in track order.
        assertEquals(List.of("晴日来信", "风过麦田"), titles(album.mItems));
        // "Gold Edition" (2019-05-20, priced) is the newest but is not listed
        assertEquals(7, newest.getItems().size());
        // With the priced album dropped, the first entry is the newest of the albums that are
        // listed.
        assertEquals("Paper Cranes", newest.getItems().get(0).mTitle);
    }

    @Test
    public void artistInfoSongsAlbumsAndArtistsByArea() {
        ArtistManager artists = engine.getArtistManager(app);

        assertEquals("Echo Lane", artists.getArtistSync(app, 102).mName);
        // Page 1 with up to 20 per page holds all three of this artist's songs, in the order
        // asserted.
        assertEquals(List.of("Neon Tides", "Night Bus", "Gold Hour"), titles(artists.getArtistMusicList(app, 102, 1, 20).getItems()));
        assertEquals(1, artists.getArtistAlbumListSync(app, 102, 1, 20).getItems().size());
        // women (2) from China (1), any genre (0)
        assertEquals("林夏", artists.getArtistListInAreaSync("2", "1", "0").getItems().get(0).mName);
        assertEquals(1, artists.getArtistListInAreaSync("2", "1", "0").getItems().size());
    }

    @Test
    public void songListCategoriesListsAndSongs() {
        PlaylistManager lists = engine.getPlayListManager(app);

        // The first category of the group supplies the id that selects the song lists inside it.
        Playlist category = lists.getPlaylistCategorySync(app, "Group_SL_Scene", false).getItems().get(0);
        assertEquals("On the move", category.getName());
        Playlist inCategory = lists.getPlaylistSync(app, String.valueOf(category.getId()), 1, 20, false);
        assertEquals("Road Trip Rock", inCategory.getItems().get(0).getTitle());
        assertEquals(2, inCategory.getItems().size());
        // The list id of the first list returns its four songs.
        assertEquals(4, lists.getPlayListInfo(app, inCategory.getItems().get(0).getListid(), false).getItems().size());
    }

    @Test
    public void chartsRankByPlays() {
        TopListDescriptionList charts = engine.getTopListManager(app).getTopListDescSync(app, 2, false);

        assertEquals("All charts", engine.getTopListManager(app).getToplistCategorySync(app, false).getItems().get(0).mTitle);
        // Three chart descriptions, each carrying a preview of its songs.
        assertEquals(3, charts.getItems().size());
        // The first chart's preview is expected in order of plays.
        assertEquals(List.of("Neon Tides", "Paper Cranes"), titles(charts.getItems().get(0).items));
        // Page 1 with a page size of 2 caps the chart at its two leading songs.
        assertEquals(List.of("Harbour Lights", "北方以北"),
                titles(engine.getTopListManager(app).getTopListSync(app, "31", 1, 2, false).getItems()));
    }

    @Test
    public void radioListsAndChannels() {
        RadioList radios = engine.getRadioManager(app).getRadioListSync(false);

        // Two radio lists, the first holding three channels.
        assertEquals(2, radios.getItems().size());
        assertEquals(3, radios.getItems().get(0).getItems().size());
        assertEquals(List.of("晴日来信", "风过麦田"),
                titles(engine.getRadioManager(app).getChannelSync(56, 1, 20, false).mItems));
    }

    @Test
    public void bannersAsTheHomeScreenLoadsThemAndTopics() throws Exception {
        AtomicReference<FocusList> banners = new AtomicReference<>();
        // The banners arrive through the listener, and only onGetFocusList is used; await runs the
        // main looper, where the listener is expected to be called.
        engine.getFocusManager(app).getFocusListAsync(app, true, new FocusManager.FocusListener() {
            @Override
            public void onGetFocusCategory(FocusCategoryList focusCategoryList) {
            }

            @Override
            public void onGetFocusList(FocusList focusList) {
                banners.set(focusList);
            }

            @Override
            public void onGetFocusNode(FocusCategory focusCategory) {
            }
        });
        await(() -> banners.get() != null);

        assertEquals(4, banners.get().getItems().size());
        // The fourth banner wraps a song, which is reached through mItem.
        assertEquals("Neon Tides", banners.get().getItems().get(3).mItem.mTitle);
        assertEquals(2, engine.getTopicManager(app).getTopicListSync(app, 1, 20, false).getItems().size());
        // Topic "82" holds four items.
        assertEquals(4, engine.getTopicManager(app).getTopicSync(app, "82", false).mItems.size());
    }

    @Test
    public void lyricsAreFetchedByNameAndParsed() throws Exception {
        // The lyric is written as a file under the cache directory, and its path is returned.
        String path = engine.getLyricManager(app).getLyricFileSync("Neon Tides", "Echo Lane",
                app.getCacheDir().getAbsolutePath());
        String text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        // The assertions run straight after the constructor, so they rely on the text being parsed
        // by then; the handler's callbacks play no part in the check.
        Lyric lyric = new Lyric(text, new WeakReference<>(new Lyric.ParserHandler() {
            @Override
            public boolean onComplete(Lyric lyric) {
                return true;
            }

            @Override
            public boolean onError(int error) {
                return true;
            }

            @Override
            public boolean onInit() {
                return true;
            }
        }));

        // "[00:15.80][01:02.00]Light on the water" is two timed lines
        assertEquals(4, lyric.getLines());
        assertEquals("Pull me out to sea", lyric.getSentence(1).getContent());
        // Index 3, the last in time order, starts at 01:02.00, which is 1 × 60000 + 2 × 1000 =
        // 62000 ms.
        assertEquals(62000, lyric.getSentence(3).getFromTime());
    }

    @Test
    public void freshHotAndLosslessSongs() {
        assertEquals("Gold Hour", engine.getFreshMusicManager(app).getFreshMusicListSync(app, 0, false).getItems().get(0).mTitle);
        assertEquals("Neon Tides", engine.getFreshMusicManager(app).getHotMusicSync(app, 0, false).getItems().get(0).mTitle);
        // Song 301 offers FLAC among its bitrates and song 302 does not.
        assertTrue(engine.getLosslessManager(app).getLosslessMusic(app, 301).bitrates.contains(MusicManager.BITRATE_FLAC));
        assertFalse(engine.getLosslessManager(app).getLosslessMusic(app, 302).bitrates.contains(MusicManager.BITRATE_FLAC));
    }

    @Test
    public void musicPacksListButTheirSongsNeedAPaidPack() {
        // The pack groups and their items list without payment.
        assertEquals("Music packs", engine.getMusicPackManager().getMusicPackGroupSync(app, "MUSICPACK", 1, 20, false)
                .getItems().get(0).getCategoryName());
        assertEquals(2, engine.getMusicPackManager().getSubMusicPackItemsSync(app, "1020", 1, 20, false).getItems().size());

        // Asking for song 301's link in pack 1030 at 128K gets ERROR_NON_PAYMENT_ACCOUNT instead
        // of a link.
        assertEquals(BaseObject.ERROR_NON_PAYMENT_ACCOUNT, engine.getMusicPackManager()
                .getSubMusicPackItemUrlSync(app, "1030", "301", "Streaming", MusicManager.BITRATE_128K).getErrorCode());
    }

    @Test
    public void radioFromAnArtistLearnsFromDislikes() {
        RecommendManager recommend = engine.getRecommendManager(app);
        // The radio is seeded by artist name alone, with null as the second argument.
        assertTrue(recommend.gnCreateRadioByNameSync(new String[]{"Echo Lane"}, null));

        RecommendMusic ahead = recommend.gnLookAheadSync();
        // The first three are compared as a set, so their order is free; they are the same three
        // songs the artist's song list returns.
        assertEquals(Set.of("Neon Tides", "Night Bus", "Gold Hour"), new HashSet<>(titles(ahead.getItems()).subList(0, 3)));
        String disliked = ahead.getItems().get(0).mTitle;
        // The dislike is reported by the first song's id, and the next look-ahead must leave that
        // title out.
        recommend.gnReportEventSync(RecommendManager.EVENT_TRACK_DISLIKE, new String[]{ahead.getItems().get(0).mId});

        assertFalse(titles(recommend.gnLookAheadSync().getItems()).contains(disliked));
        // Only the presence of a recommendation list is checked, not its content.
        assertNotNull(recommend.gnRecommandSync().getItems());
    }
}
