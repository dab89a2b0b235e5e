/*
 * Tests behaviour shared by the speaker screens, seen through A8ConfigActivity: the title bar and
 * the volume keys. The volume test sends MSG 13 with the IP and the mac to a stored speaker and
 * waits until MeizuA8Utils reports volume 30 for that mac. It then opens the screen, presses
 * volume up, and expects the speaker to receive the raised value.
 */
package com.meizu.lifekit.a8.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.Speakers;
import com.meizu.lifekit.a8.device.config.A8ConfigActivity;
import com.meizu.lifekit.a8.device.util.MeizuA8Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.speaker.SpeakerStandIn;

/** The speaker screens' base: the common title bar and the volume keys. */
@RunWith(RobolectricTestRunner.class)
public class A8BaseVolumnActivityTest {

    @Test
    public void titleBarBackFinishesScreen() {
        A8ConfigActivity activity = Robolectric.buildActivity(A8ConfigActivity.class).setup().get();
        // The title is read through the utils tv_title id while back uses this package's iv_back,
        // so both sets of ids must agree.
        assertEquals(activity.getString(R.string.enter_configuration_state),
                ((TextView) activity.findViewById(com.meizu.lifekit.utils.R.id.tv_title)).getText().toString());
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void volumeKeySetsSpeakerVolume() throws Exception {
        try (SpeakerStandIn speaker = Speakers.stored("127.0.0.23")) {
            Bundle connect = new Bundle();
            connect.putString("IP", "127.0.0.23");
            connect.putString("deviceMac", speaker.mac());
            Speakers.command(13, new Intent().putExtras(connect));
            Speakers.waitFor("volume known", () -> MeizuA8Utils.getSpeakerVolume(speaker.mac()) == 30);

            A8ConfigActivity activity = Robolectric.buildActivity(A8ConfigActivity.class).setup().get();
            // The screen is checked only after MeizuA8Utils reports 30, so its volume starts from
            // a known value.
            Speakers.waitFor("volume read", () -> activity.mSpeakerVolumn == 30);
            // Both key down and key up are sent, as a real press produces them.
            activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
            activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
            // One press raises 30 to 34, which fixes the step at 4.
            Speakers.waitFor("speaker volume", () -> speaker.volume() == 34);
        }
    }
}
