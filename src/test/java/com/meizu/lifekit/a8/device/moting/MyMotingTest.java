package com.meizu.lifekit.a8.device.moting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;

import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.Speakers;
import com.meizu.lifekit.a8.device.MusicHomeActivity;
import com.meizu.lifekit.a8.entity.PlayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** "My music": the speaker's user play lists, listed, created, deleted, opened and renamed. */
public class MyMotingTest extends MotingTestBase {
    /**
     * Set by myMusic and read by every other helper and test, so myMusic must run first in each
     * test.
     */
    private MusicHomeActivity mHome;
    private GridView mGrid;

    /** Opens the home screen's "my music" tab and waits for the named lists (and the add cell). */
    private void myMusic(String... names) {
        mHome = home();
        mHome.findViewById(R.id.rl_my_music).performClick();
        mGrid = mHome.findViewById(R.id.gv_my_playlist);
        shows(names);
    }

    private void shows(String... names) {
        List<String> expected = List.of(names);
        // Speakers.waitFor keeps polling, so an adapter that a later speaker reply fills is still
        // seen; comparing lists also checks their order.
        Speakers.waitFor("lists " + expected, () -> expected.equals(names(mGrid)));
    }

    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        // Stops one short of the count so the trailing add cell, which holds no PlayList, is never
        // cast; with no adapter yet the result is empty and the wait keeps polling.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount() - 1; i++) {
            names.add(((PlayList) grid.getAdapter().getItem(i)).getAlbumName());
        }
        return names;
    }

    private static void enter(String name) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_input)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the positive button posted, so the next check sees
        // the dialog's outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void createsAListAndRefusesATakenName() {
        myMusic("我的收藏");
        // With one list shown the count is 2, so position 1 is the add cell, which raises the name
        // dialog.
        mGrid.performItemClick(null, 1, 1);
        enter("Road songs");
        shows("我的收藏", "Road songs");

        // Two lists are shown now, so the add cell has moved to position 2.
        mGrid.performItemClick(null, 2, 2);
        enter("Road songs");

        assertEquals(mHome.getString(R.string.play_list_cannot_be_repeat), ShadowToast.getTextOfLatestToast());
        // Only the created list is counted: the fixed first cell is not among the speaker's user
        // play lists, and the duplicate name never reached the speaker.
        assertEquals(1, mSpeaker.userPlayLists().size());
    }

    @Test
    public void deletesAList() throws Exception {
        userPlayList("Road", "Harbour Lights");
        userPlayList("Night", "Night Bus");
        myMusic("我的收藏", "Road", "Night");

        // Position 1 is "Road", the first user list after the fixed one; the long click puts the
        // grid in the mode where rl_delete removes it.
        mGrid.getOnItemLongClickListener().onItemLongClick(mGrid, null, 1, 1);
        mHome.findViewById(R.id.rl_delete).performClick();

        shows("我的收藏", "Night");
        Speakers.waitFor("list deleted on the speaker", () -> mSpeaker.userPlayLists().size() == 1);
        assertEquals("Night", mSpeaker.userPlayLists().get(0).getAsJsonObject().get("albumName").getAsString());
    }

    @Test
    public void opensAListAndRenamesIt() throws Exception {
        userPlayList("Road", "Harbour Lights", "Low Tide");
        myMusic("我的收藏", "Road");

        mGrid.performItemClick(null, 1, 1);
        MotingPlaylistActivity list = opened(mHome, MotingPlaylistActivity.class);
        assertEquals(List.of("Harbour Lights", "Low Tide"), songs(list));
        list.findViewById(R.id.iv_change_name).performClick();
        enter("Coast");

        Speakers.waitFor("renamed on the speaker", () -> "Coast".equals(
                mSpeaker.userPlayLists().get(0).getAsJsonObject().get("albumName").getAsString()));
        // A track count of 2 shows that the rename kept the list's songs.
        assertEquals(2, mSpeaker.userPlayLists().get(0).getAsJsonObject().getAsJsonArray("trackList").size());
    }
}
