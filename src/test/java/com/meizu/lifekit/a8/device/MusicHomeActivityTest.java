/*
 * Robolectric tests of MusicHomeActivity, each against its own SpeakerStandIn, with VendorServers
 * started for the update offers. home builds the screen for a speaker's MAC. homePlaying also
 * waits for the app's GET /Reverse to reach the speaker, pushes a queue through Speakers.command
 * and waits for its first title. MotingPlayActivityTest reuses home, homePlaying, QUEUE and
 * popupView. Popups and dialogs are found by searching shown windows and dialogs, not the
 * activity's layout. Each test sets mController through open or openPlaying, because tearDown
 * destroys it.
 */
package com.meizu.lifekit.a8.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inspector.WindowInspector;
import android.widget.TextView;

import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.Speakers;
import com.meizu.lifekit.a8.device.config.MeizuA8ConfigActivity;
import com.meizu.lifekit.a8.device.moting.MyMotingFragment;
import com.meizu.lifekit.a8.device.setting.A8upDateActivity;
import com.meizu.lifekit.a8.device.view.MyViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubs.speaker.SpeakerStandIn;
import stubs.vendor.VendorServers;

/** The music home screen: now-playing bar, favourite, tabs, lost speaker, firmware and app updates. */
@RunWith(RobolectricTestRunner.class)
public class MusicHomeActivityTest {
    /**
     * Two-song queue at index 0: Harbour, 180 s (shown as 03:00), then Shore, 100 s, both by Tide
     * on album Road with id 7. Other tests edit this string by text replacement, so its exact
     * spelling matters.
     */
    static final String QUEUE = "{\"trackIndex\":0,\"playMode\":0,\"playList\":{\"albumId\":\"7\",\"albumName\":\"Road\",\"trackList\":["
            + "{\"trackID\":\"5\",\"trackTitle\":\"Harbour\",\"artistName\":\"Tide\",\"duration\":180,\"cp\":\"ting_player\"},"
            + "{\"trackID\":\"6\",\"trackTitle\":\"Shore\",\"artistName\":\"Tide\",\"duration\":100,\"cp\":\"ting_player\"}]}}";
    /**
     * Set by open or openPlaying; tearDown needs it non-null.
     */
    private ActivityController<MusicHomeActivity> mController;

    @After
    public void tearDown() {
        mController.pause().stop().destroy();
    }

    private MusicHomeActivity open(SpeakerStandIn speaker) {
        mController = home(speaker);
        return mController.get();
    }

    static ActivityController<MusicHomeActivity> home(SpeakerStandIn speaker) {
        // The activity learns which speaker to use from the MAC in the deviceMac extra; setup
        // takes it through to resumed.
        return Robolectric.buildActivity(MusicHomeActivity.class, new Intent().putExtra("deviceMac", speaker.mac())).setup();
    }

    /** Opens the home screen on a speaker that plays the queue, once its first song is shown. */
    static ActivityController<MusicHomeActivity> homePlaying(SpeakerStandIn speaker, String queue, String song) {
        ActivityController<MusicHomeActivity> controller = home(speaker);
        // The queue goes out only after the speaker has seen the app's GET /Reverse, the same
        // request other tests treat as the app having connected.
        Speakers.waitFor("events connected", () -> speaker.requests.contains("GET /Reverse"));
        // Command code 14 carries the queue JSON in its playList extra; the empty-list test sends
        // a new queue the same way.
        Speakers.command(14, new Intent().putExtra("playList", queue));
        TextView name = controller.get().findViewById(R.id.tv_song_name);
        // The title appears once the app has taken in the queue.
        Speakers.waitFor("song shown", () -> song.equals(name.getText().toString()));
        return controller;
    }

    private MusicHomeActivity openPlaying(SpeakerStandIn speaker) {
        mController = homePlaying(speaker, QUEUE, "Harbour");
        return mController.get();
    }

    /** A view of a popup window now showing, found among the app's windows. */
    static View popupView(int id) {
        // The first shown root holding the id wins; a root that has the id but is not shown is
        // skipped, and null means no shown window has it.
        for (View root : WindowInspector.getGlobalWindowViews()) {
            View view = root.findViewById(id);
            if (view != null && root.isShown()) {
                return view;
            }
        }
        return null;
    }

    @Test
    public void playBarShowsAndDrivesSpeaker() throws Exception {
        try (SpeakerStandIn speaker = Speakers.stored("127.0.0.90")) {
            MusicHomeActivity home = openPlaying(speaker);
            assertEquals("Tide", ((TextView) home.findViewById(R.id.tv_artist_name)).getText().toString());
            // rl_music_play toggles: the first click pauses the playing speaker, the second
            // resumes it.
            home.findViewById(R.id.rl_music_play).performClick();
            Speakers.waitFor("paused", () -> "PAUSED".equals(speaker.state()));
            home.findViewById(R.id.rl_music_play).performClick();
            Speakers.waitFor("playing again", () -> "STARTED".equals(speaker.state()));
            // Next moves from Harbour to Shore, the second queue entry.
            home.findViewById(R.id.rl_music_next).performClick();
            TextView song = home.findViewById(R.id.tv_song_name);
            Speakers.waitFor("next song", () -> "Shore".equals(song.getText().toString()));
        }
    }

    @Test
    public void favouriteAndUnfavouriteCurrentSong() throws Exception {
        try (SpeakerStandIn speaker = Speakers.stored("127.0.0.91")) {
            MusicHomeActivity home = openPlaying(speaker);
            // One click favourites the current song and a second removes it; after each, the
            // speaker's list and the latest toast are checked.
            home.findViewById(R.id.rl_collect_song).performClick();
            Speakers.waitFor("favourite", () -> speaker.favourites().size() == 1);
            String added = home.getString(R.string.a8_add_favourite_success);
            Speakers.waitFor("told", () -> added.equals(ShadowToast.getTextOfLatestToast()));
            // The stored trackID is the JSON string "5", Harbour's id in QUEUE; toString keeps the
            // quotes.
            assertEquals("\"5\"", speaker.favourites().get(0).getAsJsonObject().get("trackID").toString());
            home.findViewById(R.id.rl_collect_song).performClick();
            Speakers.waitFor("unfavourite", () -> speaker.favourites().size() == 0);
            String removed = home.getString(R.string.a8_remove_favourite_success);
            Speakers.waitFor("told", () -> removed.equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void aPlayListEmptiedOnTheSpeakerLeavesTheBarWorking() throws Exception {
        try (SpeakerStandIn speaker = Speakers.stored("127.0.0.161")) {
            MusicHomeActivity home = openPlaying(speaker);
            // This queue's trackList is empty, and the speaker stops on it.
            Speakers.command(14, new Intent().putExtra("playList",
                    "{\"trackIndex\":0,\"playMode\":0,\"playList\":{\"albumId\":\"8\",\"albumName\":\"Empty\",\"trackList\":[]}}"));
            Speakers.waitFor("list emptied", () -> "STOPPED".equals(speaker.state()));
            // Command 11 is then sent with no intent; afterwards the screen must report no current
            // song.
            Speakers.command(11, null);
            Speakers.waitFor("empty list shown", () -> home.getCurrentPlaySong() == null);
            // With no song, both taps must pass without an exception, and the favourite tap must
            // add nothing to the speaker.
            home.findViewById(R.id.rl_collect_song).performClick();
            home.findViewById(R.id.rl_play_control).performClick();
            assertEquals(0, speaker.favourites().size());
        }
    }

    @Test
    public void tabsSwitchPages() throws Exception {
        try (SpeakerStandIn speaker = Speakers.stored("127.0.0.92")) {
            MusicHomeActivity home = open(speaker);
            MyViewPager pager = home.findViewById(R.id.vw_pager);
            // The my-music tab is pager page 1, with search hidden and MyMotingFragment under the
            // tag mymotingfragment; the other tab is page 0 with search shown.
            home.findViewById(R.id.rl_my_music).performClick();
            assertEquals(1, pager.getCurrentItem());
            assertEquals(View.GONE, home.findViewById(R.id.btn_search).getVisibility());
            assertTrue(home.getSupportFragmentManager().findFragmentByTag("mymotingfragment") instanceof MyMotingFragment);
            home.findViewById(R.id.rl_xiami_music).performClick();
            assertEquals(0, pager.getCurrentItem());
            assertEquals(View.VISIBLE, home.findViewById(R.id.btn_search).getVisibility());
        }
    }

    @Test
    public void lostSpeakerPopupLeadsToSetup() throws Exception {
        // Storing and then closing gives the app a known speaker that no longer answers at its
        // address.
        SpeakerStandIn gone = Speakers.stored("127.0.0.93");
        gone.close();
        // the phone is on the Wi-Fi, but the speaker does not answer there
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI)).setConnectionStatus(NetworkInfo.State.CONNECTED);
        MusicHomeActivity home = open(gone);
        // The popup is found among the shown windows; the home background must be visible under
        // it.
        Speakers.waitFor("popup", () -> popupView(R.id.tv_a8_confirm) != null);
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_music_home_bg).getVisibility());
        popupView(R.id.tv_a8_confirm).performClick();
        // Confirming starts MeizuA8ConfigActivity with CONFIG_NEW true and finishes the home
        // screen.
        Intent setup = shadowOf(home).getNextStartedActivity();
        assertEquals(MeizuA8ConfigActivity.class.getName(), setup.getComponent().getClassName());
        assertTrue(setup.getBooleanExtra("CONFIG_NEW", false));
        assertTrue(home.isFinishing());
        // the speaker comes back, so MusicService stops trying to reconnect
        try (SpeakerStandIn back = SpeakerStandIn.start("127.0.0.93")) {
            Speakers.waitFor("reconnected", () -> back.requests.contains("GET /Reverse"));
        }
    }

    @Test
    public void firmwareCheckOpensUpdateScreen() throws Exception {
        // VendorServers answers the update checks; the firmware and app offers can both appear.
        VendorServers.start();
        try (SpeakerStandIn speaker = Speakers.stored("127.0.0.94")) {
            MusicHomeActivity home = open(speaker);
            String title = home.getString(R.string.activity_home_firmupdate);
            // the app's own update offer may show over it
            Speakers.waitFor("update offered", () -> shownDialog(R.id.tv_dialog_title) != null);
            // shownDialog returns the first showing dialog with a tv_dialog_title view, so the
            // firmware dialog is found even with the app's offer also open.
            Dialog dialog = shownDialog(R.id.tv_dialog_title);
            assertEquals(title, ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
            TextView confirm = dialog.findViewById(R.id.tv_confirm);
            assertEquals(home.getString(R.string.confirm), confirm.getText().toString());
            confirm.performClick();
            // The update screen gets the offered and current versions, size, the speaker's IP and
            // MAC, and the raw update JSON.
            Intent update = shadowOf(home).getNextStartedActivity();
            assertEquals(A8upDateActivity.class.getName(), update.getComponent().getClassName());
            assertTrue(update.getBooleanExtra("needUpdate", false));
            assertEquals("1.3.0", update.getStringExtra("NewVersion"));
            assertEquals("18.4MB", update.getStringExtra("NewVersionSize"));
            assertEquals("1.2.0", update.getStringExtra("NowVersion"));
            assertEquals("127.0.0.94", update.getStringExtra("IP"));
            assertEquals(speaker.mac(), update.getStringExtra("deviceMac"));
            assertTrue(update.getStringExtra("UPDATE_JSON_DATA").contains("\"versionCode\":130"));
        }
    }

    @Test
    public void appUpdateDownloadsNewPackage() throws Exception {
        VendorServers.start();
        try (SpeakerStandIn speaker = Speakers.stored("127.0.0.95")) {
            MusicHomeActivity home = open(speaker);
            Speakers.waitFor("new app offered", () -> shownDialog(R.id.tv_desc_update) != null);
            Dialog dialog = shownDialog(R.id.tv_desc_update);
            assertEquals("修复闹钟编辑后音量变化的问题；优化固件升级进度显示",
                    ((TextView) dialog.findViewById(R.id.tv_desc_update)).getText().toString());
            dialog.findViewById(R.id.tv_confirm).performClick();
            // The progress bar is visible right after confirm, before any download finishes.
            assertEquals(View.VISIBLE, dialog.findViewById(R.id.update_progress).getVisibility());
            // peek leaves the intent queued for getNextStartedActivity below, and only a VIEW
            // intent ends the wait.
            Speakers.waitFor("installer opened", () -> shadowOf(home).peekNextStartedActivity() != null
                    && Intent.ACTION_VIEW.equals(shadowOf(home).peekNextStartedActivity().getAction()));
            Intent install = shadowOf(home).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The file behind the install URI must hold exactly 262144 bytes.
            assertEquals(262144, new File(install.getData().getPath()).length());
            assertEquals(home.getString(R.string.a8_app_downloading), ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
            // Speed text is digits followed by " kb/s", e.g. "512 kb/s".
            assertTrue(((TextView) dialog.findViewById(R.id.tv_speed)).getText().toString().matches("\\d+ kb/s"));
        }
    }

    private static Dialog shownDialog(int id) {
        // The first dialog that is showing and contains the id wins; null when none does.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog;
            }
        }
        return null;
    }
}
