/*
 * Covers the launch flow. With no stored speaker, the main screen at once starts the config
 * activity with detail_product_id 258, and its buttons show a toast or open the config and card
 * test screens. With a stored speaker, it starts the music home screen for that mac, which
 * connects to it, seen as a GET /Status request at the speaker, and makes it current. The splash
 * waits 500 ms, then opens setup and finishes.
 */
package com.meizu.lifekit.alone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.meizu.lifekit.a8.LauncherActivity;
import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.Speakers;
import com.meizu.lifekit.a8.device.MusicHomeActivity;
import com.meizu.lifekit.a8.device.config.MeizuA8ConfigActivity;
import com.meizu.lifekit.a8.device.util.MeizuA8Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.speaker.SpeakerStandIn;

/** The program's start: the launcher routes to setup or to the stored speaker's home screen. */
@RunWith(RobolectricTestRunner.class)
public class MainAloneActivityTest {

    @Test
    public void withoutSpeakerStartsSetupAndDetailAsksForOne() {
        MainAloneActivity activity = Robolectric.buildActivity(MainAloneActivity.class).setup().get();
        // getNextStartedActivity removes the intent it returns, so each later call sees only what
        // the next click started.
        Intent setup = shadowOf(activity).getNextStartedActivity();
        assertEquals(MeizuA8ConfigActivity.class.getName(), setup.getComponent().getClassName());
        // A default of 0 makes a missing extra fail the check.
        assertEquals(258, setup.getIntExtra("detail_product_id", 0));

        activity.findViewById(R.id.btn_detail).performClick();
        // The toast text is compared literally, so changing that string breaks this check.
        assertEquals("请先配置设备", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.btn_config_flow).performClick();
        assertEquals(MeizuA8ConfigActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btn_home_card).performClick();
        assertEquals(CardViewTestActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withStoredSpeakerOpensItsHomeScreenConnected() throws Exception {
        // try-with-resources closes the speaker server even when an assertion fails.
        try (SpeakerStandIn speaker = Speakers.stored("127.0.0.24")) {
            MeizuA8Utils.addDevice(speaker.mac(), RuntimeEnvironment.getApplication());
            MainAloneActivity activity = Robolectric.buildActivity(MainAloneActivity.class).setup().get();
            Intent home = shadowOf(activity).getNextStartedActivity();
            assertEquals(MusicHomeActivity.class.getName(), home.getComponent().getClassName());
            assertEquals(speaker.mac(), home.getStringExtra("deviceMac"));

            // The home screen is built from the intent the main screen sent, as the system would
            // deliver it.
            Robolectric.buildActivity(MusicHomeActivity.class, home).setup();
            // requests records the request lines the speaker received, so a status query shows the
            // screen connected.
            Speakers.waitFor("home screen connects", () -> speaker.requests.contains("GET /Status"));
            assertEquals(speaker.mac(), MeizuA8Utils.getCurrentSpeakerMac(RuntimeEnvironment.getApplication()));

            activity.findViewById(R.id.btn_detail).performClick();
            // Once a speaker is stored, the detail button forwards its mac instead of showing the
            // toast.
            assertEquals(speaker.mac(), shadowOf(activity).getNextStartedActivity().getStringExtra("deviceMac"));
        }
    }

    @Test
    public void splashOpensSetupAfterHalfASecond() {
        LauncherActivity splash = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // After 400 ms nothing has started yet; 100 ms more brings the total to 500 ms, when setup
        // starts, so the delay lies above 400 and at most 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MeizuA8ConfigActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The splash finishes itself after starting setup, so back does not return to it.
        assertEquals(true, splash.isFinishing());
    }
}
