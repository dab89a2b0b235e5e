/*
 * Robolectric tests of MotingPlayActivity, each driving a SpeakerStandIn on its own loopback
 * address and checking what the speaker received. open stores a speaker and brings up the home
 * screen already playing a queue through MusicHomeActivityTest.homePlaying. It then taps the play
 * bar and builds the screen that was asked for. The static helpers take any now-playing activity
 * and speaker, so another now-playing screen's tests can reuse them. Screen and speaker are
 * checked through Speakers.waitFor conditions instead of immediate asserts. tearDown needs mHome,
 * mPlay and mSpeaker, so every test must set all three.
 */
package com.meizu.lifekit.a8.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.Speakers;
import com.meizu.lifekit.a8.device.moting.MotingPlayActivity;
import com.meizu.lifekit.a8.device.util.MeizuA8Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.speaker.SpeakerStandIn;

/** The now-playing screen of a speaker track, opened from the home screen's play bar. */
@RunWith(RobolectricTestRunner.class)
public class MotingPlayActivityTest {
    /**
     * Set by open or by the test itself; tearDown destroys it after the play screen.
     */
    private ActivityController<MusicHomeActivity> mHome;
    private ActivityController<MotingPlayActivity> mPlay;
    private SpeakerStandIn mSpeaker;

    @After
    public void tearDown() throws Exception {
        // Order: the play screen first, then the home screen that launched it, and the speaker
        // both screens talked to last.
        mPlay.pause().stop().destroy();
        mHome.pause().stop().destroy();
        mSpeaker.close();
    }

    private MotingPlayActivity open(String ip) throws Exception {
        // The default two-song queue starts with Harbour, the title open waits for.
        return open(ip, MusicHomeActivityTest.QUEUE);
    }

    private MotingPlayActivity open(String ip, String queue) throws Exception {
        // Speakers.stored sets up a speaker at ip that the app knows; its MAC is what the home
        // screen is opened with.
        mSpeaker = Speakers.stored(ip);
        // Any queue given must start with a song titled Harbour, since homePlaying and fromPlayBar
        // both wait for that title.
        mHome = MusicHomeActivityTest.homePlaying(mSpeaker, queue, "Harbour");
        mPlay = fromPlayBar(mHome.get(), MotingPlayActivity.class, "Harbour");
        return mPlay.get();
    }

    /** Taps the home screen's play bar and opens the now-playing screen it asks for, showing the song. */
    static <T extends Activity> ActivityController<T> fromPlayBar(MusicHomeActivity home, Class<T> screen, String song) {
        // The click only requests an activity. Robolectric records the intent instead of starting
        // it, so the intent is read back and the screen is built from it here.
        home.findViewById(R.id.rl_play_control).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The caller names which now-playing screen this track must open; any other class fails
        // here.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup runs the screen through create, start and resume with the play bar's own intent
        // and extras.
        ActivityController<T> play = Robolectric.buildActivity(screen, intent).setup();
        TextView name = play.get().findViewById(R.id.tv_music_name);
        // The title appears only once the screen has loaded the current song from the speaker.
        Speakers.waitFor("song shown", () -> song.equals(name.getText().toString()));
        return play;
    }

    /** Pause, play and a seek to the middle of the 3:00 song (90 s) reach the speaker (both now-playing screens). */
    static void pausesPlaysAndSeeks(Activity play, SpeakerStandIn speaker) {
        View button = play.findViewById(R.id.img_btn_operation);
        // the button offers the other action: pause while the speaker plays
        Speakers.waitFor("pause offered", () -> shadowOf(button.getBackground()).getCreatedFromResId() == R.drawable.ic_pause_normal);
        // The wait above proves the speaker is playing, so this click must send pause.
        button.performClick();
        Speakers.waitFor("paused", () -> "PAUSED".equals(speaker.state()));
        // The same button now offers play, so a second click resumes the speaker.
        play.findViewById(R.id.img_btn_operation).performClick();
        Speakers.waitFor("playing", () -> "STARTED".equals(speaker.state()));
        TextView end = play.findViewById(R.id.tv_end_time);
        // 03:00 is Harbour's 180 s from the queue; the 90 s seek below is half of it.
        Speakers.waitFor("duration shown", () -> "03:00".equals(end.getText().toString()));
        SeekBar seekBar = play.findViewById(R.id.seekbar_progress);
        // Progress 50 is the middle of the bar, which is 90 s of the 180 s song; the request must
        // carry it as ":90".
        seekBar.setProgress(50);
        // setProgress from code never calls onStopTrackingTouch, so the listener is called the way
        // the end of a drag would call it.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        // The wait only proves a seek was sent; the assertion then requires a seek carrying 90.
        Speakers.waitFor("seeked", () -> speaker.requests.stream().anyMatch(r -> r.startsWith("POST /Seek")));
        assertTrue(speaker.requests.stream().anyMatch(r -> r.startsWith("POST /Seek") && r.contains(":90")));
    }

    /** The timer popup starts the speaker's sleep timer at 20 minutes, then cancels it. */
    static void setsAndCancelsSleepTimer(Activity play, SpeakerStandIn speaker) {
        play.findViewById(R.id.img_btn_clock).performClick();
        // popupView searches every shown window, so it finds views in the popup, which is not part
        // of the activity's layout.
        TextView minutes = (TextView) MusicHomeActivityTest.popupView(R.id.tv_progress);
        // The popup opens at 20 minutes, and confirming keeps that value.
        Speakers.waitFor("timer read", () -> "20".equals(minutes.getText().toString()));
        MusicHomeActivityTest.popupView(R.id.btn_confirm).performClick();
        // Any value the speaker reports above 19 × 60 = 1140 s passes, not only exactly 1200.
        Speakers.waitFor("timer set", () -> speaker.suspendSeconds() > 19 * 60);

        play.findViewById(R.id.img_btn_clock).performClick();
        Button button = (Button) MusicHomeActivityTest.popupView(R.id.btn_confirm);
        String off = play.getString(R.string.a8_off_timer);
        // With a timer running, the same confirm button reads the off-timer text, and clicking it
        // cancels the timer instead of setting one.
        Speakers.waitFor("running timer shown", () -> off.equals(button.getText().toString()));
        button.performClick();
        Speakers.waitFor("timer cancelled", () -> speaker.suspendSeconds() == 0);
    }

    /** The speaker popup switches to the other stored speaker, which the screen hands back. */
    static void switchesTo(Activity play, SpeakerStandIn other, String ip) {
        // Tapping the speaker name opens the stored speakers; the caller must have stored exactly
        // two, the current one and other.
        play.findViewById(R.id.tv_device_name).performClick();
        ListView speakers = (ListView) MusicHomeActivityTest.popupView(R.id.lv_speaker_list);
        assertEquals(2, speakers.getAdapter().getCount());
        // Position and id 1 pick the second row, which must be other, stored after the current
        // speaker.
        speakers.performItemClick(null, 1, 1);
        // The name on screen changes at once; the saved current-speaker MAC is only checked
        // through a wait.
        assertEquals(other.name(), ((TextView) play.findViewById(R.id.tv_device_name)).getText().toString());
        Speakers.waitFor("speaker switched", () -> other.mac().equals(MeizuA8Utils.getCurrentSpeakerMac(play)));
        // Back finishes the screen with a result naming the new speaker's MAC and IP.
        play.onBackPressed();
        Intent result = shadowOf(play).getResultIntent();
        assertEquals(other.mac(), result.getStringExtra("deviceMac"));
        assertEquals(ip, result.getStringExtra("IP"));
    }

    @Test
    public void playsPausesAndSeeks() throws Exception {
        pausesPlaysAndSeeks(open("127.0.0.96"), mSpeaker);
    }

    @Test
    public void speakersOwnListChangesMode() throws Exception {
        // No queue is pushed, so the speaker keeps playing its own list, and the home bar must
        // show that list's song before the play bar is tapped.
        mSpeaker = Speakers.stored("127.0.0.120");
        mHome = MusicHomeActivityTest.home(mSpeaker);
        TextView song = mHome.get().findViewById(R.id.tv_song_name);
        Speakers.waitFor("the speaker's song", () -> "开机音乐".equals(song.getText().toString()));
        mPlay = fromPlayBar(mHome.get(), MotingPlayActivity.class, "开机音乐");
        // One tap must leave the speaker in playMode 1, which the wait calls random mode.
        mPlay.get().findViewById(R.id.img_btn_play_mode).performClick();
        Speakers.waitFor("random mode", () -> mSpeaker.playMode() == 1);
    }

    @Test
    public void playListShowsPlaysAndDeletes() throws Exception {
        // a list played from the catalogue: it has no album id or name
        MotingPlayActivity play = open("127.0.0.97", MusicHomeActivityTest.QUEUE.replace("\"albumId\":\"7\",\"albumName\":\"Road\",", "")
                .replace("]}}", ",{\"trackID\":\"8\",\"trackTitle\":\"Bay\",\"cp\":\"ting_player\"}]}}"));
        // The queue now has three tracks: the second replace appended Bay after Harbour and Shore.
        play.findViewById(R.id.img_btn_play_list).performClick();
        ListView list = (ListView) MusicHomeActivityTest.popupView(R.id.lv_play_list);
        assertEquals(3, list.getAdapter().getCount());
        // 删除 with nothing ticked: the screen still follows the song played next
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        play.findViewById(R.id.ll_delete_song).performClick();
        // A row click then plays that row: row 1 is Shore, so the speaker moves to index 1.
        list.performItemClick(null, 1, 1);
        TextView song = play.findViewById(R.id.tv_music_name);
        Speakers.waitFor("second song playing", () -> "Shore".equals(song.getText().toString()));
        assertEquals(1, mSpeaker.trackIndex());

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // This time row 0, Harbour, is ticked before deleting.
        list.performItemClick(null, 0, 0);
        play.findViewById(R.id.ll_delete_song).performClick();
        // lastRequest reads the newest UpdatePlayList request, so an earlier one cannot satisfy
        // the checks; it must keep Shore and drop Harbour.
        Speakers.waitFor("speaker's queue updated", () -> mSpeaker.requests.stream().anyMatch(r -> r.startsWith("POST /UpdatePlayList")));
        assertTrue(lastRequest("POST /UpdatePlayList").contains("Shore"));
        assertTrue(!lastRequest("POST /UpdatePlayList").contains("Harbour"));
        // Three rows minus Harbour leaves two.
        Speakers.waitFor("list shrunk", () -> list.getAdapter().getCount() == 2);
        assertEquals("Shore", song.getText().toString());
        // Removing the track before the playing one shifts Shore from index 1 to 0 on the speaker,
        // while it keeps playing.
        assertEquals("the speaker plays Shore on", 0, mSpeaker.trackIndex());
    }

    @Test
    public void sleepTimerSetsAndCancels() throws Exception {
        setsAndCancelsSleepTimer(open("127.0.0.98"), mSpeaker);
    }

    @Test
    public void switchesToAnotherStoredSpeaker() throws Exception {
        MotingPlayActivity play = open("127.0.0.99");
        try (SpeakerStandIn other = Speakers.stored("127.0.0.100")) {
            switchesTo(play, other, "127.0.0.100");
        }
    }

    @Test
    public void addsSongToNewUserPlayListRefusingEmptyName() throws Exception {
        MotingPlayActivity play = open("127.0.0.101");
        AlertDialog dialog = newPlayListDialog(play);
        ((EditText) dialog.findViewById(R.id.et_input)).setText("  ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the queued work, so the toast exists before its text is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(play.getString(R.string.play_list_cannot_be_empty), ShadowToast.getTextOfLatestToast());

        dialog = newPlayListDialog(play);
        // The reopened dialog proposes a default name, which is confirmed unchanged.
        assertEquals("歌单1", ((EditText) dialog.findViewById(R.id.et_input)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The new list reaches the speaker with the current song, Harbour, as its only track.
        Speakers.waitFor("play list added", () -> mSpeaker.userPlayLists().size() == 1);
        JsonObject list = mSpeaker.userPlayLists().get(0).getAsJsonObject();
        assertEquals("歌单1", list.get("albumName").getAsString());
        assertEquals("Harbour", list.getAsJsonArray("trackList").get(0).getAsJsonObject().get("trackTitle").getAsString());
        String done = play.getString(R.string.a8_update_song_list_success);
        Speakers.waitFor("told", () -> done.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens "add to play list", waits for the speaker's lists, then "new play list". */
    private static AlertDialog newPlayListDialog(MotingPlayActivity play) {
        play.findViewById(R.id.img_btn_add).performClick();
        ListView lists = (ListView) MusicHomeActivityTest.popupView(R.id.lv_playlist_name);
        Speakers.waitFor("play lists read", () -> lists.getAdapter() != null && lists.getAdapter().getCount() > 0);
        MusicHomeActivityTest.popupView(R.id.btn_create_playlist).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private String lastRequest(String prefix) {
        String last = null;
        // toArray takes a snapshot of the requests in arrival order; the loop keeps the last one
        // starting with prefix, or null when none matches.
        for (String request : mSpeaker.requests.toArray(new String[0])) {
            if (request.startsWith(prefix)) {
                last = request;
            }
        }
        return last;
    }
}
