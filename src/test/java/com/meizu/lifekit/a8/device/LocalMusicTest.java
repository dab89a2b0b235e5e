package com.meizu.lifekit.a8.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.Speakers;
import com.meizu.lifekit.a8.entity.PlayList;
import com.meizu.lifekit.a8.entity.Track;
import com.meizu.media.common.service.DlnaService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubs.dlna.MediaRenderer;
import stubs.speaker.SpeakerStandIn;

/** Local music: the phone's songs, local play lists and playing them on a DLNA renderer. */
@RunWith(RobolectricTestRunner.class)
public class LocalMusicTest {
    private DlnaService mDlna;

    @Before
    public void setUp() throws Exception {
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
        favourites.setArtistId("null");
        favourites.setArtistName("我的收藏");
        favourites.setAlbumName("我的收藏");
        favourites.saveThrows();
        SpeakerStandIn speaker = Speakers.stored(ip);
        Bundle extras = new Bundle();
        extras.putString("IP", ip);
        Speakers.command(13, new Intent().putExtras(extras).putExtra("deviceMac", speaker.mac()));
        Speakers.waitFor("connected", () -> speaker.requests.contains("GET /Reverse"));
        Speakers.command(14, new Intent().putExtra("playList", "{\"trackIndex\":0,\"playMode\":4,\"playList\":{\"albumId\":\"7\","
                + "\"albumName\":\"Road\",\"trackList\":[{\"trackID\":\"1\",\"trackTitle\":\"One\",\"duration\":120,\"cp\":\"ting_player\"}]}}"));
        Speakers.waitFor("playing a list", () -> "STARTED".equals(speaker.state()));
        return speaker;
    }

    /** The phone on Wi-Fi; the system binds the DLNA service (and holds it) and runs LocalMusicService. */
    private void dlnaOnWifi(String renderers) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        mDlna = Robolectric.buildService(DlnaService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DlnaService.class), mDlna.onBind(null));
        Speakers.runLocalMusicService();
        System.setProperty("dlna.renderers", renderers);
    }

    private static int position(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (text.equals(item instanceof Track ? ((Track) item).getTrackTitle() : String.valueOf(item))) {
                return i;
            }
        }
        throw new AssertionError(text + " not listed");
    }

    private static String title(ListView list, int position) {
        return ((Track) list.getAdapter().getItem(position)).getTrackTitle();
    }

    @Test
    public void listsLocalSongsAndPicksThemInPinyinOrder() throws Exception {
        try (SpeakerStandIn speaker = current("127.0.0.110")) {
            LocalMusicActivity home = Robolectric.buildActivity(LocalMusicActivity.class).setup().get();
            ListView songs = home.findViewById(R.id.lv_song);
            Speakers.waitFor("local songs", () -> songs.getAdapter() != null && songs.getAdapter().getCount() == 3);
            songs.performItemClick(null, 1, 1);
            assertEquals(home.getString(R.string.dlnadevice_not_found), ShadowToast.getTextOfLatestToast());

            AddSongListActivity picker = Robolectric.buildActivity(AddSongListActivity.class,
                    new Intent().putExtra("playlist_name", "Road")).setup().get();
            ListView list = picker.findViewById(R.id.lv_songs);
            Speakers.waitFor("songs to pick", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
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
            dlnaOnWifi(tv.location() + "," + study.location());
            ActivityController<LocalMusicActivity> controller = Robolectric.buildActivity(LocalMusicActivity.class).setup();
            LocalMusicActivity home = controller.get();
            Application app = RuntimeEnvironment.getApplication();
            Speakers.waitFor("renderers offered", () -> shadowOf(app).getLatestPopupWindow() != null
                    && shadowOf(app).getLatestPopupWindow().isShowing());
            View popup = shadowOf(app).getLatestPopupWindow().getContentView();
            ListView renderers = popup.findViewById(R.id.lv_speaker_list);
            assertEquals(2, renderers.getAdapter().getCount());
            renderers.performItemClick(null, position(renderers, "Study"), 0);
            popup.findViewById(R.id.tv_confirm).performClick();

            ListView songs = home.findViewById(R.id.lv_song);
            Speakers.waitFor("local songs", () -> songs.getAdapter() != null && songs.getAdapter().getCount() == 3);
            int yesterday = position(songs, "Yesterday");
            songs.performItemClick(null, yesterday, yesterday);
            Speakers.waitFor("playing on the renderer", () -> "PLAYING".equals(study.state()) && "Yesterday".equals(study.title()));
            assertTrue(study.requests.stream().anyMatch(r -> r.startsWith("SetAVTransportURI InstanceID=0 CurrentURI=http://127.0.0.1:")));
            TextView song = home.findViewById(R.id.tv_song_name);
            Speakers.waitFor("speaker shows the song", () -> "Yesterday".equals(song.getText().toString()));
            assertEquals(0, tv.requests.size());

            home.findViewById(R.id.rl_music_next).performClick();
            String next = title(songs, (yesterday + 1) % 3);
            Speakers.waitFor("next", () -> "PLAYING".equals(study.state()) && next.equals(study.title()));
            app.startService(new Intent(app, LocalMusicService.class).putExtra("key_command", 2));
            Speakers.waitFor("previous", () -> "PLAYING".equals(study.state()) && "Yesterday".equals(study.title()));

            // single loop, then a seek near the end: the song plays again when it ends
            app.startService(new Intent(app, LocalMusicService.class).putExtra("key_command", 3)
                    .putExtra("key_change_mode", LocalMusicService.PLAY_MODE_SINGLE_LOOP));
            long plays = study.requests.stream().filter(r -> r.startsWith("Play")).count();
            Speakers.command(7, new Intent().putExtra("currentPosition", 123));
            Speakers.waitFor("seek", () -> study.positionSeconds() >= 123);
            Speakers.waitFor("played again", () -> study.requests.stream().filter(r -> r.startsWith("Play")).count() > plays
                    && "PLAYING".equals(study.state()));
            assertEquals("Yesterday", study.title());

            controller.pause().stop().destroy();
            Speakers.deliverCommands();
        }
    }
}
