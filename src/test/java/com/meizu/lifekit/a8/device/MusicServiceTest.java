/*
 * Exercises the speaker's music service end to end on Robolectric. Commands go in through
 * Speakers.command, and the test watches for results in three places: broadcasts caught by the
 * receiver that listen registers, A8StatusEvent messages posted on the default EventBus, and the
 * state that mSpeaker records. Callbacks fill the two observation lists while Speakers.waitFor
 * polls them, so every check waits instead of asserting at once. listen must run before the first
 * command, and tearDown undoes its EventBus registration and closes the speaker. The second test
 * sends a connect command to an address where no speaker is started and expects the failure as an
 * event.
 */
package com.meizu.lifekit.a8.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.meizu.lifekit.a8.Speakers;
import com.meizu.lifekit.a8.device.config.HttpUtils;
import com.meizu.lifekit.a8.device.util.MeizuA8Utils;

import com.squareup.okhttp.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.speaker.SpeakerStandIn;

/** MusicService drives the speaker over its protocol and turns its events into broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {
    /**
     * Filled by the receiver registered in listen. It is copy-on-write so waitFor can iterate over
     * it while a callback appends, without a ConcurrentModificationException.
     */
    private final List<Intent> mBroadcasts = new CopyOnWriteArrayList<>();
    /**
     * Holds the message of every A8StatusEvent posted while this test is subscribed.
     */
    private final List<String> mEvents = new CopyOnWriteArrayList<>();
    /**
     * Only connectsAndControlsSpeaker sets it, which is why tearDown checks it for null.
     */
    private SpeakerStandIn mSpeaker;
    /**
     * Assigned in connectsAndControlsSpeaker; as a field it stays reachable for the whole test,
     * not just the statement that passes it on.
     */
    private HttpUtils.CallBack mCallBack;

    /**
     * No thread mode is given, so EventBus calls this on whichever thread posts the event; that is
     * why mEvents tolerates concurrent writers.
     */
    @Subscribe
    public void onEvent(A8StatusEvent event) {
        mEvents.add(event.getMsg());
    }

    @After
    public void tearDown() throws Exception {
        // Unregisters without checking, which relies on every test having called listen first.
        EventBus.getDefault().unregister(this);
        if (mSpeaker != null) {
            mSpeaker.close();
        }
    }

    /**
     * Must run before the first command, or early broadcasts and events are missed. It subscribes
     * to the six actions the service broadcasts and registers this object on EventBus.
     */
    private void listen() {
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"com.meizu.lifekit.play_start.action_china",
                "com.meizu.ifekit.play_progress_change.action_china", "com.meizu.lifekit.play_state_change.action_china",
                "com.meizu.ifekit.update_play_status.action_china", "CONNECT_TYPE",
                "com.meizu.ifekit.current_play_speaker_change.action_china"}) {
            filter.addAction(action);
        }
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mBroadcasts.add(intent);
            }
        }, filter);
        EventBus.getDefault().register(this);
    }

    private boolean received(String action, String key, Object value) {
        for (Intent intent : mBroadcasts) {
            // A null key matches any intent with the action. Otherwise both sides go through
            // String.valueOf, so an Integer 120 matches an int extra of 120, and a missing extra
            // compares as "null".
            if (action.equals(intent.getAction()) && (key == null || String.valueOf(value).equals(String.valueOf(intent.getExtras().get(key))))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes alternating key and value pairs; extras("IP", ip, "deviceMac", mac) gives two string
     * extras. Integer values become int extras and any other value is cast to String, so an odd
     * count or a value of another type throws.
     */
    private static Bundle extras(Object... pairs) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] instanceof Integer) {
                bundle.putInt((String) pairs[i], (Integer) pairs[i + 1]);
            } else {
                bundle.putString((String) pairs[i], (String) pairs[i + 1]);
            }
        }
        return bundle;
    }

    private static Intent intent(Bundle extras) {
        return new Intent().putExtras(extras);
    }

    @Test
    public void connectsAndControlsSpeaker() throws Exception {
        // Speakers.stored supplies a speaker already saved in the database, and the connect
        // command must carry its MAC.
        mSpeaker = Speakers.stored("127.0.0.21");
        listen();
        // The service answers asynchronously, so every command is followed by a wait. Here both
        // the status broadcast for this MAC and the Wi-Fi source broadcast must arrive before the
        // current speaker is checked.
        Speakers.command(13, intent(extras("IP", "127.0.0.21", "deviceMac", mSpeaker.mac())));
        Speakers.waitFor("status broadcast", () -> received("com.meizu.ifekit.update_play_status.action_china", "deviceMac", mSpeaker.mac()));
        Speakers.waitFor("source", () -> received("CONNECT_TYPE", "Type", "Wifi"));
        assertEquals(mSpeaker.mac(), MeizuA8Utils.getCurrentSpeakerMac(RuntimeEnvironment.getApplication()));

        // Two tracks of 120 and 90 seconds, starting at index 0; the next, previous and progress
        // checks below depend on these values.
        String queue = "{\"trackIndex\":0,\"playMode\":4,\"playList\":{\"albumId\":\"7\",\"albumName\":\"Road\",\"trackList\":["
                + "{\"trackID\":\"1\",\"trackTitle\":\"One\",\"duration\":120,\"cp\":\"ting_player\"},"
                + "{\"trackID\":\"2\",\"trackTitle\":\"Two\",\"duration\":90,\"cp\":\"ting_player\"}]}}";
        Speakers.command(14, intent(extras("playList", queue)));
        Speakers.waitFor("play start", () -> received("com.meizu.lifekit.play_start.action_china", null, null));
        Speakers.waitFor("playing", () -> received("com.meizu.lifekit.play_state_change.action_china", "state", "STARTED"));

        // Pause and resume are checked on the speaker's own recorded state, not on broadcasts.
        Speakers.command(2, null);
        Speakers.waitFor("paused", () -> "PAUSED".equals(mSpeaker.state()));
        Speakers.command(15, null);
        Speakers.waitFor("resumed", () -> "STARTED".equals(mSpeaker.state()));
        Speakers.command(6, null);
        // Next moves trackIndex from 0 to 1 and previous moves it back to 0, which holds only
        // because the queue has exactly two tracks.
        Speakers.waitFor("next", () -> mSpeaker.trackIndex() == 1);
        Speakers.command(5, null);
        Speakers.waitFor("previous", () -> mSpeaker.trackIndex() == 0);
        // Seeks to 60 within track One; the progress broadcast is expected to carry that track's
        // full length of 120 as currentDuration.
        Speakers.command(7, intent(extras("currentPosition", 60)));
        Speakers.waitFor("progress", () -> received("com.meizu.ifekit.play_progress_change.action_china", "currentDuration", 120));
        // The volume goes as an int extra under volumn_value. It must reach the speaker and also
        // be stored against the speaker's MAC.
        Speakers.command(9, intent(extras()).putExtra("volumn_value", 44));
        Speakers.waitFor("volume", () -> mSpeaker.volume() == 44);
        Speakers.waitFor("volume stored", () -> MeizuA8Utils.getSpeakerVolume(mSpeaker.mac()) == 44);
        Speakers.command(17, intent(extras("currentPlayMode", 6)));
        Speakers.waitFor("mode", () -> mSpeaker.playMode() == 6);
        Speakers.command(18, intent(extras("EQMode", 3)));
        Speakers.waitFor("eq", () -> mSpeaker.eqMode() == 3);
        Speakers.command(20, intent(extras("deviceName", "Study")));
        Speakers.waitFor("rename", () -> "Study".equals(mSpeaker.name()));
        // A single track, Two, which the user play lists fetched below must then show first.
        String track = "{\"trackList\":[{\"trackID\":\"2\",\"trackTitle\":\"Two\",\"cp\":\"ting_player\"}]}";
        Speakers.command(21, intent(extras("trackList", track)));
        Speakers.waitFor("favourite", () -> mSpeaker.favourites().size() == 1);
        // the screens read the user play lists (favourites first) with a one-shot request
        String[] lists = new String[1];
        // HttpUtils keeps its callback weakly, as the screens keep theirs in fields
        mCallBack = new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                // The array slot lets the anonymous callback hand its result to the waiting
                // lambda. A failure writes a non-null marker, so the wait ends and the JSON parse
                // below fails instead of timing out.
                lists[0] = result;
            }

            @Override
            public void onRequestFail(Request request, IOException e) {
                lists[0] = "failed";
            }
        };
        // Queries the speaker directly over HTTP rather than through a service command.
        HttpUtils.doGetAsyn(MeizuA8Utils.getUrl("127.0.0.21", "7766", "GetAllUserPlayList"), mCallBack);
        Speakers.waitFor("user play lists", () -> lists[0] != null);
        // Follows data.playList[0].trackList[0].trackTitle; "Two" shows that the favourite just
        // added sits in the first list.
        assertEquals("Two", new JSONObject(lists[0]).getJSONObject("data").getJSONArray("playList")
                .getJSONObject(0).getJSONArray("trackList").getJSONObject(0).getString("trackTitle"));
        // Removing the same track must empty the speaker's favourites again.
        Speakers.command(22, intent(extras("trackList", track)));
        Speakers.waitFor("unfavourite", () -> mSpeaker.favourites().size() == 0);

        // the device's own volume knob reaches the screens as an event
        mEvents.clear();
        mSpeaker.turnVolumeKnob(12);
        Speakers.waitFor("volume event", () -> mEvents.contains("change_volume"));
    }

    @Test
    public void speakerThatDoesNotAnswerGivesCanNotConnect() {
        listen();
        // No speaker is started at this address, so the connect attempt fails and only the event
        // reports it.
        Speakers.command(13, intent(extras("IP", "127.0.0.29", "deviceMac", "00:00:00:00:00:29")));
        Speakers.waitFor("can not connect", () -> mEvents.contains("can not connect speaker"));
    }
}
