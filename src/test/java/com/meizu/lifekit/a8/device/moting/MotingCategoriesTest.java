/*
 * Drives the online tab's radio, song-list and chart entries through to a song-list screen and
 * checks what each step shows. Each test starts from a fresh home screen: entry clicks one entry
 * and hands over the screen it starts through opened. popupList reads the category picker from the
 * latest popup window. titles and name read grid cells through the adapter's getView, so they see
 * what a cell renders rather than the bound items.
 */
package com.meizu.lifekit.a8.device.moting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.ixderex.music.model.Channel;
import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.Speakers;
import com.meizu.lifekit.a8.device.MusicHomeActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Radio, song-list and chart categories, reached from the "online" tab's entries. */
public class MotingCategoriesTest extends MotingTestBase {

    /**
     * Clicks the view with the given id on a new home screen and returns the screen it started;
     * opened fails the test if the started class is not screen.
     */
    private <T extends A8BaseReceiverActivity> T entry(int id, Class<T> screen) {
        MusicHomeActivity home = home();
        home.findViewById(id).performClick();
        return opened(home, screen);
    }

    /** The latest popup's grid or list, once the category reply has filled it. */
    private AdapterView<?> popupList() {
        // The popup comes from the application shadow's latest window, so this must be called
        // right after the click that opens the picker, or a later popup would be read instead.
        AdapterView<?> list = shadowOf(mApp).getLatestPopupWindow().getContentView().findViewById(R.id.lv_category);
        // The list is returned only once its adapter holds at least one item, so an empty reply
        // keeps the wait going.
        Speakers.waitFor("categories", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /** A cell's name, or null for the loading cell. */
    private static String name(GridView grid, int position) {
        // Builds the cell's view fresh, with no recycled view; a cell whose layout has no
        // tv_collect_name, such as the loading cell, gives null.
        TextView name = grid.getAdapter().getView(position, null, grid).findViewById(R.id.tv_collect_name);
        return name == null ? null : name.getText().toString();
    }

    private static List<String> titles(GridView grid, int count) {
        // Waits for exactly count cells, so a page that is still growing, or one with an extra
        // loading cell, does not pass with the wrong count.
        Speakers.waitFor(count + " cells", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == count);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            titles.add(name(grid, i));
        }
        return titles;
    }

    @Test
    public void radioCategoryToAChannelsSongs() {
        MotingRadioCategoryActivity radio = entry(R.id.tv_radio, MotingRadioCategoryActivity.class);
        GridView channels = radio.findViewById(R.id.gv_playlist);
        assertEquals(List.of("Pop radio", "Rock radio", "Electronic radio"), titles(channels, 3));

        radio.findViewById(R.id.tv_category_select).performClick();
        AdapterView<?> categories = popupList();
        assertEquals("Artist radio", categories.getAdapter().getItem(0));
        // Position 0 is the artist category, and it reloads the same grid, so the wait below
        // watches the first channel's name change.
        categories.performItemClick(null, 0, 0);
        Speakers.waitFor("artist channels", () -> "Echo Lane radio".equals(((Channel) channels.getAdapter().getItem(0)).mName));
        // Position 1 opens the second artist channel, whose songs are checked on the song-list
        // screen it starts.
        channels.performItemClick(null, 1, 1);

        assertEquals(List.of("晴日来信", "风过麦田"), songs(opened(radio, MotingPlaylistActivity.class)));
    }

    @Test
    public void songListCategoriesPageAndSwitch() {
        MotingPlayListCategyActivity lists = entry(R.id.tv_playlist, MotingPlayListCategyActivity.class);
        GridView grid = lists.findViewById(R.id.gv_playlist);
        // a full first page of 21 and the loading cell; scrolling to the end asks for the next page
        List<String> firstPage = titles(grid, 22);
        assertEquals("Morning Pop", firstPage.get(0));
        assertNull(firstPage.get(21));
        // Ten half-height scrolls carry the grid well past its end, so its end-of-list handling
        // asks for the next page.
        for (int i = 0; i < 10; i++) {
            grid.scrollListBy(grid.getHeight() / 2);
        }
        // The count stays 22 but position 21 now has a name: the loading cell gave way to one more
        // list and no new loading cell follows.
        Speakers.waitFor("second page", () -> grid.getAdapter().getCount() == 22 && name(grid, 21) != null);
        assertEquals("Daily mix 17", name(grid, 21));

        lists.findViewById(R.id.tv_category_select).performClick();
        ExpandableListView groups = (ExpandableListView) popupList();
        assertEquals(5, groups.getExpandableListAdapter().getGroupCount());
        // Builds group 4's first child directly through getChildView, without expanding the group;
        // it holds a grid of genres whose item 0 is Rock.
        GridView genres = groups.getExpandableListAdapter().getChildView(4, 0, true, null, groups).findViewById(R.id.gv_category);
        assertEquals("Rock", genres.getAdapter().getItem(0));
        genres.performItemClick(null, 0, 0);
        // Picking Rock replaces the grid's contents with a single list and no loading cell, as
        // titles waits for exactly one cell.
        assertEquals(List.of("Road Trip Rock"), titles(grid, 1));

        grid.performItemClick(null, 0, 0);
        assertEquals(List.of("Harbour Lights", "Low Tide", "北方以北", "铁轨与雪"), songs(opened(lists, MotingPlaylistActivity.class)));
    }

    @Test
    public void chartToItsSongs() {
        MotingTopCategyActivity charts = entry(R.id.tv_rank, MotingTopCategyActivity.class);
        GridView grid = charts.findViewById(R.id.gv_playlist);
        Speakers.waitFor("charts", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);

        // Position 2 is the third chart, and the song-list screen then shows its title as Rock
        // chart.
        grid.performItemClick(null, 2, 2);

        MotingPlaylistActivity chart = opened(charts, MotingPlaylistActivity.class);
        assertEquals(List.of("Harbour Lights", "北方以北", "Low Tide", "铁轨与雪"), songs(chart));
        // the chart shows its name and is added to the speaker's lists under it
        assertEquals("Rock chart", ((TextView) chart.findViewById(R.id.tv_title)).getText().toString());
        // The change-name icon adds the chart to the speaker, which then holds exactly one user
        // list named after the chart.
        chart.findViewById(R.id.iv_change_name).performClick();
        Speakers.waitFor("added", () -> mSpeaker.userPlayLists().size() == 1);
        assertEquals("Rock chart", mSpeaker.userPlayLists().get(0).getAsJsonObject().get("albumName").getAsString());
    }
}
