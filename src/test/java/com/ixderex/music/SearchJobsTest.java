/*
 * Drives the SearchManager obtained from the engine through each kind of online search against the
 * server's catalogue, and checks the fields the screens read. The last two tests cover rejected
 * input, an empty or null keyword, and a missing network. In the no-network test, an unchanged
 * searchItem request count shows that nothing was sent.
 */
package com.ixderex.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixderex.music.model.BaseObject;
import com.ixderex.music.model.HotKeyword;
import com.ixderex.music.model.HotKeywordList;
import com.ixderex.music.model.SearchResult;
import com.ixderex.music.model.SearchResultEx;
import com.ixderex.music.onlinedata.SearchManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Search: songs, aggregate, albums, artists, song lists, suggestions, hot words; bad input. */
public class SearchJobsTest extends OnlineTestBase {

    private SearchManager search() {
        return engine.getSearchManager(app);
    }

    @Test
    public void songSearchByNameAndByPinyinPagesTheMatches() {
        // Page 2 with page size 1 returns only the second match, while mCount is a String that
        // still holds the total of both matches, not the page size.
        SearchResult page2 = search().searchMusic("paper boats", 2, 1, false);
        // The keyword is a romanised spelling, and the expected first hit has a title written in
        // Chinese characters, so matching must also cover pinyin.
        SearchResult byPinyin = search().searchMusic("qingri", 1, 20, false);

        // two songs of "The Paper Boats"; page 2 of size 1 is the second
        assertEquals("2", page2.mCount);
        assertEquals("Low Tide", page2.getItems().get(0).mTitle);
        assertEquals("晴日来信", byPinyin.getItems().get(0).mTitle);
        assertEquals("林夏", byPinyin.getItems().get(0).mArtist);
        // This overload takes a title, an artist and a third argument, and the test expects the
        // song with id 304 first.
        assertEquals("304", search().searchMusic("Night Bus", "Echo Lane", "N").getItems().get(0).mId);
    }

    @Test
    public void aggregateSearchFindsSongsAlbumsAndArtists() {
        // One aggregate call fills separate counts and lists per kind: one artist, three songs and
        // two albums for the same keyword.
        SearchResultEx result = search().aggregateSearchSync("echo", 1, 20, false);

        assertEquals(BaseObject.OK, result.getErrorCode());
        assertEquals(1, result.mArtistCount);
        assertEquals("Echo Lane", result.mArtists.get(0).mName);
        assertEquals(3, result.mMusicCount);
        assertEquals(2, result.mAlbumCount);
    }

    @Test
    public void albumArtistAndSongListSearches() {
        assertEquals("Harbour Lights", search().searchAlbumSync("harbour", 1, 20, false).mAlbums.get(0).mTitle);
        assertEquals("Kaito Mori", search().searchArtistSync("kaito", 1, 20, false).mArtists.get(0).mName);
        assertEquals("Road Trip Rock", search().searchPlaylistSync("road", 1, 20, false).mItems.get(0).getTitle());
        // Only checks that some avatar is found for a known name; the empty-name case further down
        // expects null instead.
        assertNotNull(search().searchArtistAvatar("Echo Lane"));
    }

    @Test
    public void suggestionsNameSongsArtistsAndAlbums() {
        // Suggestions are plain strings, so contains compares by text.
        assertTrue(search().getSearchSuggestion("neon", 1, 10).getItems().contains("Neon Tides"));
    }

    @Test
    public void hotWordsLeadToTheirSongsArtistsAndAlbums() {
        HotKeywordList words = search().getHotKeywordSync(app, 10, false);
        assertEquals("林夏", words.getItems().get(0).getName());

        // The hot word's id, not its name, selects the result, which carries four songs, the
        // artist ids as one string, and artist and album objects.
        HotKeyword first = search().getHotResultSync(app, words.getItems().get(0).getId(), 1, 20, false);
        assertEquals(4, first.getItems().size());
        assertEquals("101", first.getArtistIds());
        assertEquals("林夏", first.getArtists().get(0).mName);
        assertEquals("晴日来信", first.getAlbums().get(0).mTitle);
    }

    @Test
    public void anEmptyKeywordIsABadParameter() {
        // Both an empty keyword and a null keyword come back as an ERROR_INVALID_PARAMETER result
        // instead of throwing.
        assertEquals(BaseObject.ERROR_INVALID_PARAMETER, search().searchMusic("", 1, 20, false).getErrorCode());
        assertEquals(BaseObject.ERROR_INVALID_PARAMETER, search().aggregateSearchSync(null, 1, 20, false).getErrorCode());
        // The avatar lookup answers an empty name with null rather than an error object.
        assertNull(search().searchArtistAvatar(""));
    }

    @Test
    public void withoutANetworkNothingIsSent() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clears the active network and also marks the Wi-Fi entry disconnected, so neither view
        // of connectivity reports a link.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // Counting searchItem requests before and after shows that the ERROR_NETWORK_UNAVAILABLE
        // result is decided locally, without a request.
        int before = server.requests("searchItem");

        assertEquals(BaseObject.ERROR_NETWORK_UNAVAILABLE, search().searchMusic("tide", 1, 20, false).getErrorCode());
        assertEquals(before, server.requests("searchItem"));
    }
}
