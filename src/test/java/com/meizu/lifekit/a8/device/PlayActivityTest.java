package com.meizu.lifekit.a8.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.Speakers;
import com.meizu.lifekit.a8.entity.PlayList;
import com.meizu.lifekit.a8.entity.Track;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.speaker.SpeakerStandIn;

/**
 * The now-playing screen of a local track, opened from the home screen's play bar. The local
 * music service plays the tracks on the speaker over DLNA; the screen is checked by the commands
 * it starts that service with.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {
    /**
     * trackIndex marks the playing track; nowPlays rewrites it. The three tracks have durations of
     * 180, 100 and 100 and local file paths.
     */
    private static final String LOCAL = "{\"trackIndex\":0,\"playMode\":4,\"playList\":{\"trackList\":["
            + "{\"trackID\":\"31\",\"trackTitle\":\"River\",\"artistName\":\"Lake\",\"duration\":180,\"cp\":\"dlan_player\",\"playUrl\":\"/sdcard/Music/river.mp3\"},"
            + "{\"trackID\":\"32\",\"trackTitle\":\"Rain\",\"artistName\":\"Lake\",\"duration\":100,\"cp\":\"dlan_player\",\"playUrl\":\"/sdcard/Music/rain.mp3\"},"
            + "{\"trackID\":\"33\",\"trackTitle\":\"Snow\",\"artistName\":\"Lake\",\"duration\":100,\"cp\":\"dlan_player\",\"playUrl\":\"/sdcard/Music/snow.mp3\"}]}}";
    /**
     * Each test calls `open`, which sets these fields, and tearDown relies on that.
     */
    private ActivityController<MusicHomeActivity> mHome;
    private ActivityController<PlayActivity> mPlay;
    private SpeakerStandIn mSpeaker;

    @After
    public void tearDown() throws Exception {
        // Both screens are destroyed before the speaker closes. The static track list and position
        // are then reset so the next test starts without them.
        mPlay.pause().stop().destroy();
        mHome.pause().stop().destroy();
        mSpeaker.close();
        LocalMusicService.trackList = null;
        LocalMusicService.curpositon = -1;
    }

    /**
     * The favourites list is saved before any other list. addsSongToNewPlayList expects it to be
     * the only list shown, and favouritesAndUnfavouritesTheLocalSong reads it back as id 1.
     */
    private PlayActivity open(String ip) throws Exception {
        mSpeaker = Speakers.stored(ip);
        // the favourites list that setup stores first
        PlayList favourites = new PlayList();
        favourites.setAlbumName("我的收藏");
        favourites.save();
        // the local music service plays the first of these tracks on the speaker
        List<Track> tracks = new Gson().fromJson(JsonParser.parseString(LOCAL).getAsJsonObject()
                .getAsJsonObject("playList").get("trackList"), new TypeToken<List<Track>>() {
        }.getType());
        // The service's list is a separate ArrayList copy of the parsed tracks.
        LocalMusicService.trackList = new ArrayList<>(tracks);
        LocalMusicService.curpositon = 0;
        mHome = MusicHomeActivityTest.homePlaying(mSpeaker, LOCAL, "River");
        mPlay = MotingPlayActivityTest.fromPlayBar(mHome.get(), PlayActivity.class, "River");
        return mPlay.get();
    }

    /** The command the screen has just started the local music service with. */
    private static Intent localCommand() {
        // getNextStartedService removes the intent it returns. Each call therefore consumes one
        // command, and the calls must follow the clicks in the same order.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LocalMusicService.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void playsPausesSeeksAndChangesMode() throws Exception {
        PlayActivity play = open("127.0.0.102");
        MotingPlayActivityTest.pausesPlaysAndSeeks(play, mSpeaker);
        play.findViewById(R.id.img_btn_next).performClick();
        // Next sends key_command 1, previous sends 2 and the play-mode button sends 3. From
        // LOCAL's mode, the mode button asks for PLAY_MODE_RANDOM.
        assertEquals(1, localCommand().getIntExtra("key_command", -1));
        play.findViewById(R.id.img_btn_pre).performClick();
        assertEquals(2, localCommand().getIntExtra("key_command", -1));
        play.findViewById(R.id.img_btn_play_mode).performClick();
        Intent mode = localCommand();
        assertEquals(3, mode.getIntExtra("key_command", -1));
        assertEquals(LocalMusicService.PLAY_MODE_RANDOM, mode.getIntExtra("key_change_mode", -1));
    }

    @Test
    public void playListShowsPlaysAndDeletes() throws Exception {
        PlayActivity play = open("127.0.0.103");
        // This keeps the list set in `open`. After a delete, the service field points at a new,
        // shorter list while this one stays unchanged.
        List<Track> localTab = LocalMusicService.trackList;
        play.findViewById(R.id.img_btn_play_list).performClick();
        ListView list = (ListView) MusicHomeActivityTest.popupView(R.id.lv_play_list);
        assertEquals(3, list.getAdapter().getCount());
        // 删除 with nothing ticked: the screen still follows the song played next
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        play.findViewById(R.id.ll_delete_song).performClick();
        list.performItemClick(null, 1, 1);
        Intent start = localCommand();
        assertEquals(0, start.getIntExtra("key_command", -1));
        assertEquals(1, start.getIntExtra("key_postiont", -1));
        nowPlays(play, 1, "Rain");

        // River, before the playing Rain, goes from the service's list; Rain keeps playing at its new place
        Speakers.localCommands.clear();
        // River is row 0 and Rain, at index 1, is playing. Removing the row before it moves Rain
        // to index 1 - 1 = 0, so the command is a position change to 0, not a restart.
        Intent position = deleteSong(play, list, 0);
        assertEquals("[Rain, Snow]", titles(LocalMusicService.trackList));
        assertEquals("the phone still holds it", "[River, Rain, Snow]", titles(localTab));
        assertEquals(LocalMusicService.VALUE_COMMAND_CHANGE_POSITION, position.getIntExtra("key_command", -1));
        assertEquals(0, position.getIntExtra("key_postiont", -1));
        // This sets the service position to match Rain's new index, so the next delete sees Rain
        // as the playing row 0.
        LocalMusicService.curpositon = 0;

        // the playing Rain goes: the next song, Snow, starts
        Intent next = deleteSong(play, list, 0);
        assertEquals("[Snow]", titles(LocalMusicService.trackList));
        // Deleting the playing track starts the next one: command 0 at position 0, where Snow now
        // sits.
        assertEquals(0, next.getIntExtra("key_command", -1));
        assertEquals(0, next.getIntExtra("key_postiont", -1));
        // Deleting local tracks never sent a play-list update to the speaker.
        assertFalse(mSpeaker.requests.stream().anyMatch(r -> r.startsWith("POST /UpdatePlayList")));
    }

    /** The local music service moves to the song at index and the speaker, rendering it, reports it. */
    private static void nowPlays(PlayActivity play, int index, String title) {
        // The position is set first, then the speaker reports LOCAL with trackIndex replaced;
        // index 1 gives "trackIndex":1. The replace only matches "trackIndex":0, so LOCAL must
        // keep index 0.
        LocalMusicService.curpositon = index;
        Speakers.command(14, new Intent().putExtra("playList", LOCAL.replace("\"trackIndex\":0", "\"trackIndex\":" + index)));
        TextView song = play.findViewById(R.id.tv_music_name);
        Speakers.waitFor(title + " shown", () -> title.equals(song.getText().toString()));
    }

    /** Ticks one row of the play list, deletes it and returns the command it gave the local music service. */
    private static Intent deleteSong(PlayActivity play, ListView list, int row) {
        // Counting rows first lets the wait detect the one-row shrink. Commands are removed oldest
        // first, so the caller clears localCommands before its first delete.
        int count = list.getAdapter().getCount();
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        list.performItemClick(null, row, row);
        play.findViewById(R.id.ll_delete_song).performClick();
        Speakers.waitFor("list shrunk", () -> list.getAdapter().getCount() == count - 1 && !Speakers.localCommands.isEmpty());
        return Speakers.localCommands.remove(0);
    }

    /**
     * Counts the play-status broadcasts sent so far. Taking a count before an action and waiting
     * for it to grow detects a new one.
     */
    private static long statuses() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(sent -> "com.meizu.ifekit.update_play_status.action_china".equals(sent.getAction())).count();
    }

    /**
     * Gives the List form, such as "[River, Rain]", which the assertions compare as strings.
     */
    private static String titles(List<Track> tracks) {
        List<String> titles = new ArrayList<>();
        for (Track track : tracks) {
            titles.add(track.getTrackTitle());
        }
        return titles.toString();
    }

    @Test
    public void favouritesAndUnfavouritesTheLocalSong() throws Exception {
        PlayActivity play = open("127.0.0.108");
        play.findViewById(R.id.cv_collect_song).performClick();
        assertEquals(play.getString(R.string.a8_add_favourite_success), ShadowToast.getTextOfLatestToast());
        assertEquals("River", DataSupport.find(PlayList.class, 1L, true).getTrackList().get(0).getTrackTitle());
        // the heart follows the next song: Rain is added, then taken out again
        nowPlays(play, 1, "Rain");
        // the speaker's status, River first in its list, leaves the heart on the playing Rain
        long statuses = statuses();
        Speakers.command(11, null);
        Speakers.waitFor("status", () -> statuses() > statuses);
        // Idling the main looper runs the work posted by the status before the heart is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        play.findViewById(R.id.cv_collect_song).performClick();
        assertEquals("[River, Rain]", titles(DataSupport.find(PlayList.class, 1L, true).getTrackList()));
        play.findViewById(R.id.cv_collect_song).performClick();
        assertEquals(play.getString(R.string.a8_remove_favourite_success), ShadowToast.getTextOfLatestToast());
        assertEquals("[River]", titles(DataSupport.find(PlayList.class, 1L, true).getTrackList()));
    }

    @Test
    public void sleepTimerSetsAndCancels() throws Exception {
        MotingPlayActivityTest.setsAndCancelsSleepTimer(open("127.0.0.104"), mSpeaker);
    }

    @Test
    public void switchesToAnotherStoredSpeaker() throws Exception {
        PlayActivity play = open("127.0.0.105");
        try (SpeakerStandIn other = Speakers.stored("127.0.0.106")) {
            MotingPlayActivityTest.switchesTo(play, other, "127.0.0.106");
        }
    }

    @Test
    public void addsSongToNewPlayList() throws Exception {
        PlayActivity play = open("127.0.0.107");
        play.findViewById(R.id.img_btn_add).performClick();
        // The one list shown is the favourites list saved in `open`.
        assertEquals(1, ((ListView) MusicHomeActivityTest.popupView(R.id.lv_playlist_name)).getAdapter().getCount());
        MusicHomeActivityTest.popupView(R.id.btn_create_playlist).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String done = play.getString(R.string.a8_update_song_list_success);
        Speakers.waitFor("told", () -> done.equals(ShadowToast.getTextOfLatestToast()));
        // Accepting the dialog unchanged gives the new list the name 歌单1. Passing true to find
        // loads its tracks along with it.
        List<PlayList> added = DataSupport.where("albumname=?", "歌单1").find(PlayList.class, true);
        assertEquals("River", added.get(0).getTrackList().get(0).getTrackTitle());
        assertEquals("31", added.get(0).getTrackList().get(0).getTrackID());
    }
}
