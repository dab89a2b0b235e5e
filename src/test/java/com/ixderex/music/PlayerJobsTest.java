/*
 * Exercises the streaming players against the server, with every media source reporting a 4-second
 * length. StreamPlayer downloads a song, is cut off part way, and resumes with one Range request.
 * StreamListPlayer moves through three songs in list mode, wrapping both ways, and repeats in
 * single mode. CarStreamPlayer refuses a second song while the first is preparing, and an unknown
 * song's error code reaches the listener. playToTheEnd advances main-looper time past a song's
 * length so that completion fires.
 */
package com.ixderex.music;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixderex.music.model.BaseObject;
import com.ixderex.music.model.Music;
import com.ixderex.music.player.CarStreamPlayer;
import com.ixderex.music.player.StreamListPlayer;
import com.ixderex.music.player.StreamPlayer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Streaming jobs: one song by id, a list with its play modes, the car player; errors by code. */
public class PlayerJobsTest extends OnlineTestBase {

    @Before
    public void fourSecondSongs() {
        // Every prepared source lasts 4000 ms with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
    }

    private static void playToTheEnd() {
        // Five seconds of looper time pass the 4000 ms length, so completion is delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void aSongStreamsResumesWithRangeAfterTheNetworkDropsAndPlays() throws Exception {
        StreamPlayer player = new StreamPlayer(app);
        AtomicInteger buffered = new AtomicInteger();
        AtomicInteger prepared = new AtomicInteger();
        player.setOnBufferingUpdateListener(new StreamPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(int percent) {
                buffered.set(percent);
            }

            @Override
            public void onBufferingEnd() {
            }
        });
        player.setOnPreparedListener(prepared::incrementAndGet);
        int ranged = server.requests("Range");

        player.prepare(305);
        // Buffering above zero means part of the file has arrived before the cut.
        await(() -> buffered.get() > 0);
        // what the connectivity receiver does when the network drops, then comes back
        player.cancelDownload();
        // The pause gives the download thread time to stop before the file length is read.
        Thread.sleep(300);
        File cache = new File(player.getFileName());
        // The partial file must be shorter than the size the server reports, so the resume has
        // bytes left to fetch.
        assertTrue(cache.length() < Long.parseLong(player.getMusicFile().mFileSize));
        player.resumeDownload();
        await(() -> prepared.get() == 1);
        player.start();

        assertTrue(player.isPlaying());
        assertEquals(4000, player.duration());
        // Exactly one ranged request: the resume.
        assertEquals(ranged + 1, server.requests("Range"));
        try (InputStream served = new URL(player.getMusicFile().mFileLink).openStream()) {
            // The finished cache must equal a fresh fetch of the link, byte for byte.
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(cache.toPath()));
        }
    }

    @Test
    public void aListGoesOnAtTheEndWrapsBothWaysAndRepeatsInSingleMode() throws Exception {
        StreamPlayer player = new StreamPlayer(app);
        StreamListPlayer list = new StreamListPlayer(app, player);
        AtomicInteger prepared = new AtomicInteger();
        player.setOnPreparedListener(prepared::incrementAndGet);
        List<Music> songs = new ArrayList<>();
        for (String id : new String[]{"301", "302", "303"}) {
            Music song = new Music();
            song.mId = id;
            songs.add(song);
        }
        list.setPlayMode(StreamListPlayer.PLAY_MODE_LIST);

        // Playback starts at 302, the middle song.
        list.prepare(songs, "302");
        await(() -> prepared.get() == 1);
        list.start();
        playToTheEnd();
        // List mode moved on to 303 at the end.
        assertEquals(303, player.getMusicId());
        list.next();
        // next from the last song wraps to 301.
        assertEquals(301, player.getMusicId());
        list.prev();
        // prev from the first song wraps back to 303.
        assertEquals(303, player.getMusicId());

        list.setPlayMode(StreamListPlayer.PLAY_MODE_SINGLE);
        // The test expects a second prepare after the mode changes.
        await(() -> prepared.get() == 2);
        list.start();
        playToTheEnd();
        // In single mode the same song is prepared again at its end, so the id stays 303.
        await(() -> prepared.get() == 3);
        assertEquals(303, player.getMusicId());
    }

    @Test
    public void theCarPlayerPlaysFromTheLinkAndRefusesAnotherSongUntilPrepared() throws Exception {
        CarStreamPlayer car = new CarStreamPlayer(app);
        List<Integer> errors = new ArrayList<>();
        AtomicInteger prepared = new AtomicInteger();
        car.setOnErrorListener(code -> errors.add(code));
        car.setOnPreparedListener(prepared::incrementAndGet);

        car.prepare(303);
        // Asking for 304 while 303 is still preparing gives ERROR_PREPARED, and 303 goes on to
        // play.
        car.prepare(304);
        await(() -> prepared.get() == 1);
        car.start();

        assertTrue(car.isPlaying());
        assertEquals(List.of(CarStreamPlayer.ERROR_PREPARED), errors);
    }

    @Test
    public void aSongTheServerDoesNotKnowReportsItsCodeToTheErrorListener() throws Exception {
        StreamPlayer player = new StreamPlayer(app);
        AtomicInteger code = new AtomicInteger();
        // Returning true reports the error as handled.
        player.setOnErrorListener(what -> {
            code.set(what);
            return true;
        });

        player.prepare(999);
        // The await waits for a non-zero code, so it relies on NO_DATA not being 0.
        await(() -> code.get() != 0);
        assertEquals(BaseObject.NO_DATA, code.get());
    }
}
