package com.meizu.lifekit.a8.device.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.Speakers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.speaker.SpeakerStandIn;

/** The equalizer screen sets the speaker's EQ mode. */
@RunWith(RobolectricTestRunner.class)
public class SetEqualizerActivityTest {
    /**
     * Row order matters: index 0 is the standard mode and index 1 the dirac mode, matching the
     * EQMode numbers the speaker receives.
     */
    private static final int[] ROWS = {R.id.rl_standard_music, R.id.rl_dirac_music, R.id.rl_radio_music,
            R.id.rl_pop_music, R.id.rl_classical_music, R.id.rl_rock_music};

    private static SetEqualizerActivity open(String ip) {
        return Robolectric.buildActivity(SetEqualizerActivity.class, new Intent().putExtra("IP", ip)).setup().get();
    }

    @Test
    public void setsEachMode() throws Exception {
        try (SpeakerStandIn speaker = Speakers.stored("127.0.0.55")) {
            // Counts down, so the last mode set is 0, the standard mode that the reopened screen
            // must show.
            for (int mode = ROWS.length - 1; mode >= 0; mode--) {
                SetEqualizerActivity activity = open("127.0.0.55");
                activity.findViewById(ROWS[mode]).performClick();
                activity.findViewById(R.id.tv_confirm_set_equalizer).performClick();
                int expected = mode;
                // The mode must be stored and the screen finishing; expected is a fresh final copy
                // on each pass because the lambda cannot capture the changing loop variable.
                Speakers.waitFor("EQ mode " + mode, () -> speaker.eqMode() == expected && activity.isFinishing());
            }
            // Over the whole run the test expects exactly two posts of EQMode 1.
            assertEquals(2, speaker.requests.stream().filter(r -> r.equals("POST /SetEQMode {\"EQMode\":1}")).count());
            // the screen opens on the mode last set
            SetEqualizerActivity again = open("127.0.0.55");
            Speakers.waitFor("stored mode shown", () -> again.findViewById(R.id.iv_standard_music).isSelected());
        }
    }

    @Test
    public void refusedOnOtherInputButNotWhenStatusFails() throws Exception {
        try (SpeakerStandIn speaker = Speakers.stored("127.0.0.56")) {
            speaker.setInputSource("BlueTooth");
            boolean[] reported = new boolean[1];
            // The screen broadcasts CONNECT_TYPE once it has the speaker's input; waiting for that
            // broadcast means the confirm click already sees BlueTooth.
            RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    reported[0] = true;
                }
            }, new IntentFilter("CONNECT_TYPE"));
            SetEqualizerActivity activity = open("127.0.0.56");
            Speakers.waitFor("input reported", () -> reported[0]);
            activity.findViewById(R.id.rl_pop_music).performClick();
            activity.findViewById(R.id.tv_confirm_set_equalizer).performClick();
            // The toast names the input and then adds the not-wifi-play string, and no SetEQMode
            // request reaches the speaker.
            assertEquals("蓝牙" + activity.getString(R.string.a8_not_wifi_play), ShadowToast.getTextOfLatestToast());
            assertTrue(speaker.requests.stream().noneMatch(r -> r.startsWith("POST /SetEQMode")));
        }
        // no speaker answers /Status: the mode is still sent, and its failure is told
        SetEqualizerActivity activity = open("127.0.0.56");
        activity.findViewById(R.id.tv_confirm_set_equalizer).performClick();
        String failed = activity.getString(R.string.a8_set_eqmode_fail);
        Speakers.waitFor("set failed", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
    }
}
