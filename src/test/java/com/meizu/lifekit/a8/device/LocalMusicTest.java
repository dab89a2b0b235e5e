/*
 * Exercises the local music screens end to end: the song list from LocalSongs, the song picker,
 * local play lists stored through LitePal, and playback on MediaRenderer instances through
 * DlnaService and LocalMusicService. Most tests begin with current(), which stores the favourites
 * list and a speaker, connects MusicService to it and has it play an online list. Tests that need
 * DLNA call dlnaOnWifi, which binds the service, lets LocalMusicService run and names the
 * renderers. Screens are driven by clicks and awaited with Speakers.waitFor, which also delivers
 * service commands; tearDown stops DLNA and tells bound clients.
 */
package com.meizu.lifekit.a8.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.Speakers;
import com.meizu.lifekit.a8.device.util.LocalMusicUtil;
import com.meizu.lifekit.a8.device.util.MeizuA8Utils;
import com.meizu.lifekit.a8.entity.PlayList;
import com.meizu.lifekit.a8.entity.Track;
import com.meizu.media.common.service.DlnaService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import stubs.dlna.MediaRenderer;
import stubs.speaker.SpeakerStandIn;

/** Local music: the phone's songs, local play lists and playing them on a DLNA renderer. */
@RunWith(RobolectricTestRunner.class)
public class LocalMusicTest {
    /**
     * Set only by dlnaOnWifi; when it stays null the test used no DLNA and tearDown does nothing.
     */
    private ServiceController<DlnaService> mDlna;

    @Before
    public void setUp() throws Exception {
        // Three songs are installed before every test; the pinyin test expects an order that
        // differs from the insertion order.
        LocalSongs.install();
        LocalSongs.put("Yesterday", "Beatles", 125000);
        LocalSongs.put("稻香", "周杰伦", 223000);
        LocalSongs.put("2046", "Umebayashi", 180000);
    }

    /**
     * A stored speaker that MusicService connected to (the current speaker), playing an online
     * list, and the local favourites list setup makes at first start.
     */
    private static SpeakerStandIn current(String ip) throws Exception {
        PlayList favourites = new PlayList();
        // The artist id is the string "null", and the album id and name are both 我的收藏, which later
        // tests treat as the favourites list and load as id 1.
        favourites.setArtistId("null");
        favourites.setAlbumId("我的收藏");
        favourites.setArtistName("我的收藏");
        favourites.setAlbumName("我的收藏");
        favourites.saveThrows();
        SpeakerStandIn speaker = Speakers.stored(ip);
        Bundle extras = new Bundle();
        extras.putString("IP", ip);
        // MSG 13 carries the IP and the mac; the wait requires the speaker to have received GET
        // /Reverse before the test continues.
        Speakers.command(13, new Intent().putExtras(extras).putExtra("deviceMac", speaker.mac()));
        Speakers.waitFor("connected", () -> speaker.requests.contains("GET /Reverse"));
        // MSG 14 carries a one-track online play list as JSON; waiting for STARTED means the
        // speaker is already playing before any local play.
        Speakers.command(14, new Intent().putExtra("playList", "{\"trackIndex\":0,\"playMode\":4,\"playList\":{\"albumId\":\"7\","
                + "\"albumName\":\"Road\",\"trackList\":[{\"trackID\":\"1\",\"trackTitle\":\"One\",\"duration\":120,\"cp\":\"ting_player\"}]}}"));
        Speakers.waitFor("playing a list", () -> "STARTED".equals(speaker.state()));
        return speaker;
    }

    /** The system ends the DLNA service (its native stack stops) and tells its clients. */
    @After
    public void tearDown() {
        if (mDlna != null) {
            // The service is destroyed first, then the looper is idled so posted work runs, and
            // only then are clients told of the disconnect.
            mDlna.destroy();
            shadowOf(Looper.getMainLooper()).idle();
            // Every connection that is still bound gets onServiceDisconnected, as the system would
            // deliver when the service ends.
            for (ServiceConnection connection : shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections()) {
                connection.onServiceDisconnected(null);
            }
        }
    }

    /** The phone on Wi-Fi; the system binds the DLNA service (and holds it) and runs LocalMusicService. */
    private void dlnaOnWifi(String renderers) {
        Application app = RuntimeEnvironment.getApplication();
        // Wi-Fi is marked connected before the DLNA service is created.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        mDlna = Robolectric.buildService(DlnaService.class).create();
        // Registers the binder from onBind(null) for DlnaService's component, so a bindService
        // call from the app receives this instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DlnaService.class), mDlna.get().onBind(null));
        Speakers.runLocalMusicService();
        // dlna.renderers holds the renderer locations as one comma-separated string, as the tests
        // build it.
        System.setProperty("dlna.renderers", renderers);
    }

    private static int position(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Track rows match by title and any other row by String.valueOf, so renderer rows
            // match by their text.
            if (text.equals(item instanceof Track ? ((Track) item).getTrackTitle() : String.valueOf(item))) {
                return i;
            }
        }
        // Failing here, instead of returning -1, stops a later click on a wrong row.
        throw new AssertionError(text + " not listed");
    }

    /** Types a name into the dialog shown last and confirms it. */
    private static void enter(String name) {
        // Takes the most recent AlertDialog, so it must be called right after the click that opens
        // the name dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_input)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the positive button posted before the test checks toasts or started
        // activities.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean sent(SpeakerStandIn speaker, String request, String text) {
        // Streams a copy of the requests list, so requests added in the meantime do not disturb
        // the stream.
        return new ArrayList<>(speaker.requests).stream().anyMatch(r -> r.startsWith(request) && r.contains(text));
    }

    private static void waitForRows(String what, AdapterView<?> list, int rows) {
        // The adapter may be unset until the screen's load finishes, so null counts as not ready
        // yet.
        Speakers.waitFor(what, () -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
    }

    private static String title(ListView list, int position) {
        return ((Track) list.getAdapter().getItem(position)).getTrackTitle();
    }

    @Test
    public void listsLocalSongsAndPicksThemInPinyinOrder() throws Exception {
        try (SpeakerStandIn speaker = current("127.0.0.110")) {
            LocalMusicActivity home = Robolectric.buildActivity(LocalMusicActivity.class).setup().get();
            ListView songs = home.findViewById(R.id.lv_song);
            waitForRows("local songs", songs, 3);
            // With no renderer connected, a tap on a song only shows the dlnadevice_not_found
            // toast.
            songs.performItemClick(null, 1, 1);
            assertEquals(home.getString(R.string.dlnadevice_not_found), ShadowToast.getTextOfLatestToast());

            AddSongListActivity picker = Robolectric.buildActivity(AddSongListActivity.class,
                    new Intent().putExtra("playlist_name", "Road")).setup().get();
            ListView list = picker.findViewById(R.id.lv_songs);
            waitForRows("songs to pick", list, 3);
            // The picker sorts by the pinyin of each title: the Chinese title sorts before
            // Yesterday, and the title made of digits comes last.
            assertEquals("稻香", title(list, 0));
            assertEquals("Yesterday", title(list, 1));
            assertEquals("2046", title(list, 2));
        }
    }

    @Test
    public void playsTappedSongOnPickedRendererWithNextPreviousModeAndSeek() throws Exception {
        try (SpeakerStandIn speaker = current("127.0.0.111");
                // the speaker was renamed on the device: its renderer does not bear the stored name
                MediaRenderer study = MediaRenderer.start("127.0.0.111", "Study", speaker);
                MediaRenderer tv = MediaRenderer.start("127.0.0.112", "Living room TV", null)) {
            // The TV is listed first; neither renderer bears the stored speaker name, so the
            // screen must ask which one to use.
            dlnaOnWifi(tv.location() + "," + study.location());
            LocalMusicActivity home = Robolectric.buildActivity(LocalMusicActivity.class).setup().get();
            Application app = RuntimeEnvironment.getApplication();
            Speakers.waitFor("renderers offered", () -> shadowOf(app).getLatestPopupWindow() != null
                    && shadowOf(app).getLatestPopupWindow().isShowing());
            View popup = shadowOf(app).getLatestPopupWindow().getContentView();
            ListView renderers = popup.findViewById(R.id.lv_speaker_list);
            assertEquals(2, renderers.getAdapter().getCount());
            // The row is looked up by name, so the order of the popup's list does not matter.
            renderers.performItemClick(null, position(renderers, "Study"), 0);
            popup.findViewById(R.id.tv_confirm).performClick();

            ListView songs = home.findViewById(R.id.lv_song);
            waitForRows("local songs", songs, 3);
            int yesterday = position(songs, "Yesterday");
            // Position and id are passed as the same value, as for a plain tap on that row.
            songs.performItemClick(null, yesterday, yesterday);
            Speakers.waitFor("playing on the renderer", () -> "PLAYING".equals(study.state()) && "Yesterday".equals(study.title()));
            // The renderer receives an http URL on the loopback address, so the phone serves the
            // file itself.
            assertTrue(study.requests.stream().anyMatch(r -> r.startsWith("SetAVTransportURI InstanceID=0 CurrentURI=http://127.0.0.1:")));
            TextView song = home.findViewById(R.id.tv_song_name);
            Speakers.waitFor("speaker shows the song", () -> "Yesterday".equals(song.getText().toString()));
            // The renderer that was not chosen received no requests at all.
            assertEquals(0, tv.requests.size());

            home.findViewById(R.id.rl_music_next).performClick();
            // Next wraps around: with three rows, (yesterday + 1) % 3 is 0 when Yesterday is the
            // last row.
            String next = title(songs, (yesterday + 1) % 3);
            Speakers.waitFor("next", () -> "PLAYING".equals(study.state()) && next.equals(study.title()));
            app.startService(new Intent(app, LocalMusicService.class).putExtra("key_command", 2));
            // key_command 2 goes straight to LocalMusicService, and the wait expects the previous
            // song, Yesterday, to play again.
            Speakers.waitFor("previous", () -> "PLAYING".equals(study.state()) && "Yesterday".equals(study.title()));

            // single loop, then a seek near the end: the song plays again when it ends
            app.startService(new Intent(app, LocalMusicService.class).putExtra("key_command", 3)
                    .putExtra("key_change_mode", LocalMusicService.PLAY_MODE_SINGLE_LOOP));
            // Play requests are counted before the seek, so a later higher count shows the song
            // was restarted.
            long plays = study.requests.stream().filter(r -> r.startsWith("Play")).count();
            // MSG 7 with currentPosition 123 goes through MusicService, and the wait reads the
            // renderer's position in seconds.
            Speakers.command(7, new Intent().putExtra("currentPosition", 123));
            Speakers.waitFor("seek", () -> study.positionSeconds() >= 123);
            Speakers.waitFor("played again", () -> study.requests.stream().filter(r -> r.startsWith("Play")).count() > plays
                    && "PLAYING".equals(study.state()));
            assertEquals("Yesterday", study.title());

            // Wi-Fi drops: the DLNA stack stops and the screen offers a new scan
            app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                            true, NetworkInfo.State.DISCONNECTED)));
            // The scan button's text returning to scan_device shows that the screen noticed the
            // disconnected broadcast.
            TextView scan = home.findViewById(R.id.btn_scan);
            Speakers.waitFor("disconnected", () -> home.getString(R.string.scan_device).equals(scan.getText().toString()));
        }
    }

    @Test
    public void createsOpensAndDeletesLocalPlayLists() throws Exception {
        try (SpeakerStandIn speaker = current("127.0.0.113")) {
            // an earlier scan found no local songs; this one finds three
            SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("APPSETTING", 0);
            // hasLocalMusic is set false before the screen opens, and the wait below requires the
            // screen's scan to set it true.
            settings.edit().putBoolean("hasLocalMusic", false).apply();
            ActivityController<LocalMusicActivity> controller = Robolectric.buildActivity(LocalMusicActivity.class).setup();
            LocalMusicActivity home = controller.get();
            Speakers.waitFor("scan recorded", () -> settings.getBoolean("hasLocalMusic", false));
            home.findViewById(R.id.rl_my_music).performClick();
            GridView lists = home.findViewById(R.id.gv_my_playlist);
            // The two tiles are the favourites list from current() and the new-list tile at
            // position 1.
            waitForRows("favourites and the new-list tile", lists, 2);

            lists.performItemClick(null, 1, 1);
            // The name of an existing list, 我的收藏, is refused with a toast, and no picker starts.
            enter("我的收藏");
            assertEquals(home.getString(R.string.play_list_cannot_be_repeat), ShadowToast.getTextOfLatestToast());
            lists.performItemClick(null, 1, 1);
            enter("Road");
            // A new name starts AddSongListActivity with playlist_name, and the picker is built
            // from that same intent.
            Intent pick = shadowOf(home).getNextStartedActivity();
            assertEquals("Road", pick.getStringExtra("playlist_name"));
            AddSongListActivity picker = Robolectric.buildActivity(AddSongListActivity.class, pick).setup().get();
            ListView songs = picker.findViewById(R.id.lv_songs);
            waitForRows("songs to pick", songs, 3);
            // Rows 0 and 1 are picked, and complete saves them and finishes the picker.
            songs.performItemClick(null, 0, 0);
            songs.performItemClick(null, 1, 1);
            picker.findViewById(R.id.ll_complete).performClick();
            assertTrue(picker.isFinishing());

            // pause and resume make the home screen reload, giving three tiles: favourites, the
            // new list at position 1, and the new-list tile.
            controller.pause().resume();
            Speakers.waitFor("new list shown", () -> lists.getAdapter().getCount() == 3);
            lists.performItemClick(null, 1, 1);
            // Tapping a list starts its screen with the PlayList as a Serializable extra under
            // playlist_songs.
            PlayList road = (PlayList) shadowOf(home).getNextStartedActivity().getSerializableExtra("playlist_songs");
            assertEquals("Road", road.getAlbumName());
            assertEquals(2, road.getTrackList().size());

            // A long press on position 1 selects Road for deletion, and rl_delete removes it; the
            // database query confirms the row is gone, not just hidden.
            lists.getOnItemLongClickListener().onItemLongClick(lists, null, 1, 1);
            home.findViewById(R.id.rl_delete).performClick();
            Speakers.waitFor("list deleted", () -> lists.getAdapter().getCount() == 2);
            assertTrue(DataSupport.where("albumName=?", "Road").find(PlayList.class).isEmpty());
        }
    }

    @Test
    public void playsRenamesAndEditsAPlayListsSongsAndFavouritesOne() throws Exception {
        try (SpeakerStandIn speaker = current("127.0.0.114");
                MediaRenderer renderer = MediaRenderer.start("127.0.0.114", speaker.name(), speaker)) {
            // Scans the installed songs into Track objects, so storedRoad can save the first two
            // of them.
            ArrayList<Track> tracks = LocalMusicUtil.scanAllAudioFiles(RuntimeEnvironment.getApplication());
            PlayList road = storedRoad(tracks);
            // the renderer bears the speaker's name: the local music screen connects to it by itself
            dlnaOnWifi(renderer.location());
            // The home screen is opened so that it connects to the renderer, which the wait below
            // confirms through the button text.
            LocalMusicActivity home = Robolectric.buildActivity(LocalMusicActivity.class).setup().get();
            ListView local = home.findViewById(R.id.lv_song);
            Speakers.waitFor("renderer connected", () -> local.getAdapter() != null && ((TextView) home.findViewById(R.id.btn_scan))
                    .getText().toString().contains(home.getString(R.string.dlna_connected)));

            // Opens Road for the speaker's IP, passed under DEVICE_IP_CONDITION.
            Intent open = new Intent().putExtra("playlist_songs", road).putExtra(MeizuA8Utils.DEVICE_IP_CONDITION, "127.0.0.114");
            PlaylistSongsActivity list = Robolectric.buildActivity(PlaylistSongsActivity.class, open).setup().get();
            ListView songs = list.findViewById(R.id.lv_playlist_songs);
            String second = tracks.get(1).getTrackTitle();
            // a tap plays once the speaker reports Wi-Fi play
            Speakers.waitFor("played", () -> {
                // Row 2 is tapped on each round until LocalMusicService holds the two-track list,
                // so an early tap that is ignored is retried; row 0 is a header, so row 2 is the
                // second song.
                if (LocalMusicService.trackList.size() != 2) {
                    songs.performItemClick(null, 2, 2);
                }
                return second.equals(renderer.title()) && "PLAYING".equals(renderer.state());
            });
            Speakers.waitFor("the speaker shows it", () -> second.equals(((TextView) list.findViewById(R.id.tv_song_name)).getText().toString()));
            // Collect adds the playing song to favourites, id 1, as that list's first track.
            list.findViewById(R.id.rl_collect_song).performClick();
            assertEquals(list.getString(R.string.a8_add_favourite_success), ShadowToast.getTextOfLatestToast());
            assertEquals(second, DataSupport.find(PlayList.class, 1L, true).getTrackList().get(0).getTrackTitle());

            // A long press starts editing, tapping row 1 selects the first song, and ll_bottom
            // saves the change, leaving Road with one track.
            songs.getOnItemLongClickListener().onItemLongClick(songs, null, 1, 1);
            songs.performItemClick(null, 1, 1);
            list.findViewById(R.id.ll_bottom).performClick();
            assertEquals(list.getString(R.string.a8_update_song_list_success), ShadowToast.getTextOfLatestToast());
            assertEquals(1, DataSupport.where("albumName=?", "Road").find(PlayList.class, true).get(0).getTrackList().size());

            list.findViewById(R.id.iv_change_name).performClick();
            // The rename shows in the title at once and is also posted to the speaker as
            // UpdateUserPlayList with the new albumName.
            enter("Road trip");
            assertEquals("Road trip", ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
            Speakers.waitFor("renamed on the speaker", () -> sent(speaker, "POST /UpdateUserPlayList", "\"albumName\":\"Road trip\""));

            // 我的收藏 opened while the song plays (the speaker's list of it has no album id)
            open = new Intent().putExtra("playlist_songs", DataSupport.find(PlayList.class, 1L, true))
                    .putExtra(MeizuA8Utils.DEVICE_IP_CONDITION, "127.0.0.114");
            PlaylistSongsActivity favourites = Robolectric.buildActivity(PlaylistSongsActivity.class, open).setup().get();
            // The favourites screen must show the playing song, even though the speaker's record
            // of that list carries no album id.
            Speakers.waitFor("it shows the song", () -> second.equals(((TextView) favourites.findViewById(R.id.tv_song_name)).getText().toString()));
        }
    }

    /** A stored play list "Road" of the first two local songs. */
    private static PlayList storedRoad(ArrayList<Track> tracks) {
        PlayList road = new PlayList();
        road.setAlbumId("null");
        road.setAlbumName("Road");
        // Copies the first two tracks into a new list; this needs at least two scanned songs,
        // which setUp provides.
        road.setTrackList(new ArrayList<>(tracks.subList(0, 2)));
        road.saveThrows();
        for (Track track : road.getTrackList()) {
            // Each track is saved on its own, after the list itself, so both tracks are stored as
            // rows.
            track.saveThrows();
        }
        return road;
    }

    @Test
    public void aPlayListKeepsItsSongsWhenItsScreenComesBack() throws Exception {
        // Needs no speaker or DLNA: only the stored list and the screen's lifecycle are tested.
        PlayList road = storedRoad(LocalMusicUtil.scanAllAudioFiles(RuntimeEnvironment.getApplication()));
        ActivityController<PlaylistSongsActivity> screen = Robolectric.buildActivity(PlaylistSongsActivity.class,
                new Intent().putExtra("playlist_songs", road)).setup();
        screen.pause().resume();
        ListView songs = screen.get().findViewById(R.id.lv_playlist_songs);
        // Header rows are subtracted, so 2 counts only the songs; pause and resume must neither
        // drop nor duplicate them.
        assertEquals(2, songs.getAdapter().getCount() - songs.getHeaderViewsCount());
    }

    @Test
    public void emptyFavouritesOfferAddingLocalSongs() throws Exception {
        try (SpeakerStandIn speaker = current("127.0.0.115")) {
            LocalMusicActivity home = Robolectric.buildActivity(LocalMusicActivity.class).setup().get();
            GridView lists = home.findViewById(R.id.gv_my_playlist);
            waitForRows("favourites", lists, 2);
            // Favourites have no tracks yet, so tapping that tile opens EmptySongsActivity.
            lists.performItemClick(null, 0, 0);
            EmptySongsActivity empty = Robolectric.buildActivity(EmptySongsActivity.class,
                    shadowOf(home).getNextStartedActivity()).setup().get();
            empty.findViewById(R.id.btn_add_songs).performClick();
            AddSongListActivity picker = Robolectric.buildActivity(AddSongListActivity.class,
                    shadowOf(empty).getNextStartedActivity()).setup().get();
            ListView songs = picker.findViewById(R.id.lv_songs);
            waitForRows("songs to pick", songs, 3);
            // Row 1 in the picker's pinyin order is Yesterday, which becomes the first track of
            // favourites.
            songs.performItemClick(null, 1, 1);
            picker.findViewById(R.id.ll_complete).performClick();
            assertEquals("Yesterday", DataSupport.find(PlayList.class, 1L, true).getTrackList().get(0).getTrackTitle());
        }
    }

    /** The song picker opened from the speaker's play lists (the online music screens) saves to the speaker. */
    @Test
    public void addsSongsToTheSpeakersPlayListsAndFavourites() throws Exception {
        try (SpeakerStandIn speaker = current("127.0.0.116")) {
            // A one-track JSON list with a local file path; MSG 21 sends it, and the wait expects
            // the speaker to hold exactly one favourite.
            String yesterday = "{\"trackList\":[{\"trackID\":\"/media/0\",\"trackTitle\":\"Yesterday\",\"artistName\":\"Beatles\","
                    + "\"duration\":125,\"playUrl\":\"/sdcard/Yesterday.mp3\",\"cp\":\"dlan_player\"}]}";
            Speakers.command(21, new Intent().putExtra("trackList", yesterday));
            Speakers.waitFor("a favourite on the speaker", () -> speaker.favourites().size() == 1);
            // The same flow runs for a named list and for favourites; with is_from_moting the
            // picker lists the speaker's songs, one row, and saves to the speaker.
            for (String name : new String[]{"Road", "我的收藏"}) {
                AddSongListActivity picker = Robolectric.buildActivity(AddSongListActivity.class,
                        new Intent().putExtra("is_from_moting", true).putExtra("playlist_name", name)).setup().get();
                ListView songs = picker.findViewById(R.id.lv_songs);
                waitForRows("the speaker's songs", songs, 1);
                songs.performItemClick(null, 0, 0);
                picker.findViewById(R.id.ll_complete).performClick();
                Speakers.waitFor("saved", picker::isFinishing);
            }
            // Road arrives on the speaker as a user play list, and 我的收藏 as an AddFavourite request
            // naming the song.
            assertEquals("Road", speaker.userPlayLists().get(0).getAsJsonObject().get("albumName").getAsString());
            assertTrue(sent(speaker, "POST /AddFavourite", "Yesterday"));
        }
    }
}
