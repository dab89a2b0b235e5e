/*
 * Drives the search screen opened from the home screen's search button, with hot words and typed
 * words, and checks the song, artist and album result tabs. results scans every page the pager
 * holds for a list whose first item has the wanted type, because the child index of a given page
 * is not fixed. tab clicks the index-th view in the tab strip's first child. Each tapped result is
 * checked on the song-list screen it starts.
 */
package com.meizu.lifekit.a8.device.moting;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ixderex.music.model.Album;
import com.ixderex.music.model.Artist;
import com.ixderex.music.model.HotKeyword;
import com.ixderex.music.model.Music;
import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.Speakers;
import com.meizu.lifekit.a8.device.MusicHomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Search from the home screen's search button: hot words, typed words, the three result tabs. */
public class MotingSearchTest extends MotingTestBase {
    private MusicHomeActivity mHome;

    /**
     * Opens a new home screen each call, keeps it in mHome, and returns the search screen that its
     * search button starts.
     */
    private MotingSearchActivity search() {
        mHome = home();
        mHome.findViewById(R.id.btn_search).performClick();
        return opened(mHome, MotingSearchActivity.class);
    }

    private static void tab(MotingSearchActivity search, int index) {
        ((ViewGroup) ((ViewGroup) search.findViewById(R.id.tabstrip_moting)).getChildAt(0)).getChildAt(index).performClick();
    }

    /** The result page whose list shows items of the given type, once it has some. */
    private static ListView results(MotingSearchActivity search, Class<?> type) {
        ViewPager pages = search.findViewById(R.id.vp_motingtype);
        // A one-slot array lets the lambda hand the found list out, since a local it captures must
        // be effectively final.
        ListView[] found = new ListView[1];
        Speakers.waitFor(type.getSimpleName() + " results", () -> {
            for (int i = 0; i < pages.getChildCount(); i++) {
                ListView list = pages.getChildAt(i).findViewById(R.id.lv_type_result);
                ListAdapter adapter = list.getAdapter();
                // Matching on the first item's type skips a page that is still empty or shows
                // another type until it fills.
                if (adapter != null && adapter.getCount() > 0 && type.isInstance(adapter.getItem(0))) {
                    found[0] = list;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static boolean firstSong(ListView songs, String title) {
        // The count is checked first, so an empty list gives false instead of failing in getItem.
        return songs.getAdapter().getCount() > 0 && title.equals(((Music) songs.getAdapter().getItem(0)).mTitle);
    }

    @Test
    public void hotWordToASongAndAnArtist() {
        MotingSearchActivity search = search();
        ListView hot = search.findViewById(R.id.lv_hot);
        Speakers.waitFor("hot words", () -> hot.getAdapter() != null && hot.getAdapter().getCount() == 4);
        assertEquals("林夏", ((HotKeyword) hot.getAdapter().getItem(1)).getName());

        // Hot word 1 is searched on tap; its song results hold two songs, and the second opens a
        // one-song list.
        hot.performItemClick(null, 1, 1);
        ListView songs = results(search, Music.class);
        assertEquals(2, songs.getAdapter().getCount());
        songs.performItemClick(null, 1, 1);
        assertEquals(List.of("风过麦田"), songs(opened(search, MotingPlaylistActivity.class)));

        tab(search, 1);
        ListView artists = results(search, Artist.class);
        assertEquals("林夏", ((Artist) artists.getAdapter().getItem(0)).mName);
        artists.performItemClick(null, 0, 0);
        assertEquals(List.of("晴日来信", "风过麦田"), songs(opened(search, MotingPlaylistActivity.class)));
    }

    @Test
    public void typedWordToAnAlbum() {
        MotingSearchActivity search = search();
        ((EditText) search.findViewById(R.id.et_search)).setText("snow");
        search.findViewById(R.id.tv_search).performClick();
        ListView songs = results(search, Music.class);
        Speakers.waitFor("snow songs", () -> firstSong(songs, "Snow Signal"));

        // a word typed while the album tab shows is searched once, on the song tab
        tab(search, 2);
        ((EditText) search.findViewById(R.id.et_search)).setText("cranes");
        search.findViewById(R.id.tv_search).performClick();
        Speakers.waitFor("cranes songs", () -> firstSong(songs, "Paper Cranes"));
        // Waits over a second longer, so a reply to any second search would have had time to
        // change the list before the count is checked.
        long shown = System.currentTimeMillis();
        Speakers.waitFor("a second reply's time", () -> System.currentTimeMillis() > shown + 1000);
        assertEquals(3, songs.getAdapter().getCount());

        // Returning to the album tab now shows albums for cranes, the word already searched.
        tab(search, 2);
        ListView albums = results(search, Album.class);
        assertEquals("Paper Cranes", ((Album) albums.getAdapter().getItem(0)).mTitle);
        albums.performItemClick(null, 0, 0);

        assertEquals(List.of("Paper Cranes", "Snow Signal", "Summer Letter"), songs(opened(search, MotingPlaylistActivity.class)));
    }

    @Test
    public void anEmptyWordIsRefused() {
        MotingSearchActivity search = search();
        ((EditText) search.findViewById(R.id.et_search)).setText("  ");

        // A word of two spaces counts as empty: a toast asks for a keyword and the result area
        // stays hidden.
        search.findViewById(R.id.tv_search).performClick();

        assertEquals(search.getString(R.string.input_keyword), ShadowToast.getTextOfLatestToast());
        assertEquals(android.view.View.GONE, search.findViewById(R.id.ll_search_result).getVisibility());
    }
}
