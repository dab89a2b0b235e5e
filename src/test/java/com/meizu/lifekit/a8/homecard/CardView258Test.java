/*
 * Drives the home card against a local speaker server. The test stores the speaker, sends command
 * 13 to connect and command 14 to queue two tracks, and waits until the speaker itself reports
 * STARTED. It then checks the song, speaker and artist text on the card, that play and next change
 * both the speaker and the card, and that the source label follows the speaker's input source.
 * Finally it closes the speaker and checks that a refresh brings back the card's own label. Every
 * check polls through waitFor because updates arrive asynchronously.
 */
package com.meizu.lifekit.a8.homecard;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.Speakers;
import com.meizu.lifekit.a8.device.util.MeizuA8Utils;
import com.meizu.lifekit.alone.CardViewTestActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.speaker.SpeakerStandIn;

/** The home card shows the current speaker's song and source and drives it through MusicService. */
@RunWith(RobolectricTestRunner.class)
public class CardView258Test {
    /**
     * Kept in a field so tearDown closes the speaker even when an assertion fails partway through.
     */
    private SpeakerStandIn mSpeaker;

    @After
    public void tearDown() throws Exception {
        mSpeaker.close();
    }

    @Test
    public void cardShowsSongAndTogglesPlay() throws Exception {
        mSpeaker = Speakers.stored("127.0.0.22");
        // Registers the speaker's mac with the app, so later lookups of the current device find
        // it.
        MeizuA8Utils.addDevice(mSpeaker.mac(), RuntimeEnvironment.getApplication());
        Bundle connect = new Bundle();
        connect.putString("IP", "127.0.0.22");
        connect.putString("deviceMac", mSpeaker.mac());
        // The connect bundle names the speaker by IP and deviceMac under the keys command 13
        // reads.
        Speakers.command(13, new Intent().putExtras(connect));
        Bundle queue = new Bundle();
        // trackIndex 0 starts on the first track, 港湾; the second track, Shore, is what the next
        // button moves to further down.
        queue.putString("playList", "{\"trackIndex\":0,\"playMode\":4,\"playList\":{\"trackList\":["
                + "{\"trackID\":\"5\",\"trackTitle\":\"港湾\",\"artistName\":\"Tide\",\"duration\":100,\"cp\":\"ting_player\"},"
                + "{\"trackID\":\"6\",\"trackTitle\":\"Shore\",\"artistName\":\"Tide\",\"duration\":100,\"cp\":\"ting_player\"}]}}");
        Speakers.command(14, new Intent().putExtras(queue));
        // Waits on the speaker's own state before building the card, so the card's first read
        // finds a playing device.
        Speakers.waitFor("playing", () -> "STARTED".equals(mSpeaker.state()));

        CardViewTestActivity activity = Robolectric.buildActivity(CardViewTestActivity.class).setup().get();
        TextView song = activity.findViewById(R.id.tv_song_name);
        Speakers.waitFor("song on card", () -> "港湾".equals(song.getText().toString()));
        assertEquals(mSpeaker.name(), ((TextView) activity.findViewById(R.id.tv_speaker_name)).getText().toString());
        assertEquals("Tide", ((TextView) activity.findViewById(R.id.tv_artist_name)).getText().toString());

        // Pressing play while playing pauses; the result is read from the speaker, not from the
        // card.
        activity.findViewById(R.id.img_play).performClick();
        Speakers.waitFor("paused", () -> "PAUSED".equals(mSpeaker.state()));
        activity.findViewById(R.id.img_next).performClick();
        Speakers.waitFor("next song on card", () -> "Shore".equals(song.getText().toString()));

        // Changes only what the speaker reports; the play click then gives the card a fresh
        // exchange, after which the label shows that source followed by a fixed suffix.
        mSpeaker.setInputSource("AirPlay");
        activity.findViewById(R.id.img_play).performClick();
        TextView label = activity.findViewById(R.id.tv_meizu_music);
        Speakers.waitFor("source label", () -> "AirPlay 播放中".equals(label.getText().toString()));

        // the speaker goes off: the host refreshes the card, which shows its own label again
        mSpeaker.close();
        ((CardView258) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).refresh(mSpeaker.mac());
        Speakers.waitFor("own label", () -> activity.getString(R.string.online_music).equals(label.getText().toString()));
    }
}
