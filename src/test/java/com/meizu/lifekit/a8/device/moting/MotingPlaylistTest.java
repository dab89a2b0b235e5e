/*
 * Checks the song-list screen's work against the speaker: playing a tapped song, adding the list
 * once, and recovering from a failed load. rainyEvenings opens the second recommended list and
 * asserts its four titles, so each test starts from a known list. The failed-load test goes
 * through the charts instead, because it needs a list whose songs the SDK has not cached.
 */
package com.meizu.lifekit.a8.device.moting;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.Speakers;
import com.meizu.lifekit.a8.device.MusicHomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The song-list screen's own jobs: playing a song on the speaker, adding the list to the speaker. */
public class MotingPlaylistTest extends MotingTestBase {

    /** The recommended "Rainy Evenings" list, opened from the online tab. */
    private MotingPlaylistActivity rainyEvenings() {
        MusicHomeActivity home = home();
        GridView grid = home.findViewById(R.id.gv_playlist);
        Speakers.waitFor("recommended lists", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 5);
        grid.performItemClick(null, 1, 1);
        MotingPlaylistActivity list = opened(home, MotingPlaylistActivity.class);
        assertEquals(List.of("旧街灯", "雨停以后", "风过麦田", "天星小轮"), songs(list));
        return list;
    }

    @Test
    public void aTappedSongPlaysTheListOnTheSpeaker() {
        // The two commands carry the speaker's address and mac, then a one-track list, so the
        // screen should show Harbour as playing before any tap.
        Bundle connect = new Bundle();
        connect.putString("IP", mSpeakerIp);
        connect.putString("deviceMac", mSpeaker.mac());
        Speakers.command(13, new Intent().putExtras(connect));
        Speakers.command(14, new Intent().putExtra("playList", "{\"trackIndex\":0,\"playMode\":4,\"playList\":"
                + "{\"trackList\":[{\"trackID\":\"9\",\"trackTitle\":\"Harbour\",\"cp\":\"ting_player\"}]}}"));
        MotingPlaylistActivity list = rainyEvenings();
        TextView playing = list.findViewById(R.id.tv_song_name);
        Speakers.waitFor("the speaker's song", () -> "Harbour".equals(playing.getText().toString()));

        ((ListView) list.findViewById(R.id.lv_playlist_songs)).performItemClick(null, 2, 2);

        Speakers.waitFor("the tapped song playing", () -> "雨停以后".equals(playing.getText().toString()));
        assertEquals("STARTED", mSpeaker.state());
        assertEquals(1, mSpeaker.trackIndex());
        // the list gives no lengths: the now-playing screen shows the one the speaker learns (4:00)
        list.findViewById(R.id.rl_play_control).performClick();
        TextView end = opened(list, MotingPlayActivity.class).findViewById(R.id.tv_end_time);
        Speakers.waitFor("length shown", () -> "04:00".equals(end.getText().toString()));
    }

    @Test
    public void theListIsAddedToTheSpeakerOnce() {
        MotingPlaylistActivity list = rainyEvenings();

        // The first tap adds the list and shows the success toast. The second tap shows the
        // already-added toast, and the speaker still holds exactly one list with all four tracks.
        list.findViewById(R.id.iv_change_name).performClick();
        Speakers.waitFor("added", () -> list.getString(R.string.a8_add_playlist_success).equals(ShadowToast.getTextOfLatestToast()));
        list.findViewById(R.id.iv_change_name).performClick();

        assertEquals(list.getString(R.string.a8_added_already), ShadowToast.getTextOfLatestToast());
        assertEquals(1, mSpeaker.userPlayLists().size());
        JsonObject added = mSpeaker.userPlayLists().get(0).getAsJsonObject();
        assertEquals("Rainy Evenings", added.get("albumName").getAsString());
        assertEquals(4, added.getAsJsonArray("trackList").size());
    }

    @Test
    public void aFailedLoadShowsRetryAndRetryLoads() {
        MusicHomeActivity home = home();
        home.findViewById(R.id.tv_rank).performClick();
        MotingTopCategyActivity charts = opened(home, MotingTopCategyActivity.class);
        GridView grid = charts.findViewById(R.id.gv_playlist);
        Speakers.waitFor("charts", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        // The network is cut only after the chart grid has loaded, so only the song list's own
        // load fails.
        setNetwork(false);
        // "Hot 100": no other test loads its songs, so the SDK has none cached
        grid.performItemClick(null, 0, 0);
        MotingPlaylistActivity list = opened(charts, MotingPlaylistActivity.class);
        View error = list.findViewById(R.id.lv_error);
        Speakers.waitFor("retry view", () -> error.getVisibility() == View.VISIBLE);

        setNetwork(true);
        // Retrying after the network is back reloads the same screen; a first song and a hidden
        // error view show that the reload worked.
        list.findViewById(R.id.tv_retry).performClick();

        assertEquals("Neon Tides", songs(list).get(0));
        assertEquals(View.GONE, error.getVisibility());
    }
}
