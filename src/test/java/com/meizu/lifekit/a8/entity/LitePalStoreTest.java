/*
 * Checks that LitePal-backed models persist. A speaker row is saved, changed through a
 * where-clause update, found again after the cached database helper is thrown away, and deleted. A
 * play list is saved together with its two tracks, read back lazily and then eagerly, and its
 * deletion also removes the tracks. reopenStore resets LitePal's static helper, so the next query
 * must open the database again.
 */
package com.meizu.lifekit.a8.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

/** The models the app keeps in LitePal tables (assets/litepal.xml) are stored and found again. */
@RunWith(RobolectricTestRunner.class)
public class LitePalStoreTest {

    @Test
    public void speakerFoundByMacAfterReopen() throws Exception {
        SpeakerDevice speaker = new SpeakerDevice();
        speaker.setDeviceMac("AA:BB:CC:00:11:22");
        speaker.setIp("127.0.0.1");
        speaker.setDeviceName("Kitchen");
        // saveThrows throws when the insert fails rather than returning false, so a failed save
        // stops the test here instead of showing up later as a missing row.
        speaker.saveThrows();
        SpeakerDevice changed = new SpeakerDevice();
        changed.setIp("127.0.0.2");
        // A fresh instance with only ip set updates just that column on matching rows, which is
        // why deviceName still reads "Kitchen" at the check below; a count of 1 proves exactly one
        // row matched the mac.
        assertEquals(1, changed.updateAll("devicemac=?", "AA:BB:CC:00:11:22"));

        // Reopening makes the reads below come from the database file, not from the helper that
        // stayed open since the save.
        reopenStore();
        List<SpeakerDevice> found = DataSupport.where("devicemac=?", "AA:BB:CC:00:11:22").find(SpeakerDevice.class);
        assertEquals(1, found.size());
        assertEquals("Kitchen", found.get(0).getDeviceName());
        assertEquals("127.0.0.2", found.get(0).getIp());
        assertEquals(1, DataSupport.deleteAll(SpeakerDevice.class, "devicemac=?", "AA:BB:CC:00:11:22"));
        // An empty findAll proves no other speaker row was left behind by the save or the update.
        assertTrue(DataSupport.findAll(SpeakerDevice.class).isEmpty());
    }

    @Test
    public void playListTracksSavedAndLoadedEagerly() {
        PlayList favourites = new PlayList();
        favourites.setAlbumName("我的收藏");
        Track first = track("1", "Song one");
        favourites.getTrackList().add(first);
        favourites.getTrackList().add(track("2", "Song two"));
        // The tracks are only added to the in-memory list; one save stores the list and both
        // tracks, as the eager load below returns two.
        assertTrue(favourites.save());

        // Relies on this list being the first row in a fresh table, so it gets id 1.
        PlayList lazy = DataSupport.find(PlayList.class, 1L);
        // Without the eager flag the associated tracks are not loaded, so the list comes back
        // empty even though two are stored.
        assertTrue(lazy.getTrackList().isEmpty());
        PlayList loaded = DataSupport.find(PlayList.class, 1L, true);
        assertEquals(2, loaded.getTrackList().size());
        // The eager load keeps insertion order, so index 1 is the second track added.
        assertEquals("Song two", loaded.getTrackList().get(1).getTrackTitle());

        // Deleting one track returns one row, and the later eager findFirst sees one track left on
        // the list.
        assertEquals(1, loaded.getTrackList().get(0).delete());
        assertEquals(1, DataSupport.findFirst(PlayList.class, true).getTrackList().size());
        // deleting a list takes its songs with it
        assertEquals(1, DataSupport.deleteAll(PlayList.class, "albumName=?", "我的收藏"));
        assertTrue(DataSupport.findAll(Track.class).isEmpty());
        // find returns null, not an empty object, once no row has that id.
        assertNull(DataSupport.find(PlayList.class, 1L));
    }

    /**
     * Builds an unsaved track with a fixed cp; it gets a row only when the list that holds it is
     * saved.
     */
    private static Track track(String id, String title) {
        Track track = new Track();
        track.setTrackID(id);
        track.setTrackTitle(title);
        track.setCp("dlan_player");
        return track;
    }

    /** Drops the open database helper, as a restart of the app does. */
    private static void reopenStore() throws Exception {
        // Reaches LitePal's private static sStore field by reflection, so a library that renames
        // it makes this throw NoSuchFieldException.
        Class<?> store = Class.forName("org.litepal.crud.Store");
        Field field = store.getDeclaredField("sStore");
        field.setAccessible(true);
        ((android.database.sqlite.SQLiteOpenHelper) field.get(null)).close();
        // Clearing the field after close makes the next query build a new helper and open the file
        // again, instead of reusing the closed one.
        field.set(null, null);
    }
}
