/*
 * Drives the speaker settings screen end to end under Robolectric. Two speakers are stored, and
 * the settings activity is built for the first one's MAC. Each clicked row is then followed by
 * building the activity its captured intent names. One test runs switch, equalizer, info and
 * unbind in that order, because the equalizer and info intents must carry the speaker chosen in
 * the switcher, and unbinding finishes the screen. The other checks that adding a device from the
 * switcher asks for confirmation before it starts a configuration screen.
 */
package com.meizu.lifekit.a8.device.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.Speakers;
import com.meizu.lifekit.a8.device.config.MeizuA8ConfigActivity;
import com.meizu.lifekit.a8.device.util.MeizuA8Utils;
import com.meizu.lifekit.a8.entity.SpeakerDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.speaker.SpeakerStandIn;

/** Speaker settings: switch to another stored speaker, open EQ and info, unbind. */
@RunWith(RobolectricTestRunner.class)
public class SpeakerSettingActivityTest {

    @Test
    public void switchesOpensEqAndInfoThenUnbinds() throws Exception {
        // Both speakers are opened in try-with-resources, so they are closed even when an
        // assertion fails. Each gets its own address, which keeps their stored rows apart.
        try (SpeakerStandIn first = Speakers.stored("127.0.0.62"); SpeakerStandIn second = Speakers.stored("127.0.0.63")) {
            SpeakerSettingActivity settings = Robolectric.buildActivity(SpeakerSettingActivity.class,
                    new Intent().putExtra("deviceMac", first.mac())).setup().get();
            TextView name = settings.findViewById(R.id.tv_speaker_name);
            assertEquals(first.name(), name.getText().toString());

            settings.findViewById(R.id.rl_a8_speaker_switch).performClick();
            // The switcher is built from the intent the settings screen just started, so it
            // receives whatever extras the switch row put on that intent.
            SpeakerSwitchActivity switcher = Robolectric.buildActivity(SpeakerSwitchActivity.class,
                    shadowOf(settings).getNextStartedActivity()).setup().get();
            ListView speakers = switcher.findViewById(R.id.lv_speaker_list);
            // Two rows are expected because both stored speakers are listed. Clicking position 1
            // picks the second speaker.
            assertEquals(2, speakers.getAdapter().getCount());
            shadowOf(speakers).performItemClick(1);
            // The switch does not finish at once, so the test waits until the app's current
            // speaker MAC is the second one. Only then does it read the name view of the settings
            // screen, which is still open.
            Speakers.waitFor("switched", () -> second.mac().equals(MeizuA8Utils.getCurrentSpeakerMac(RuntimeEnvironment.getApplication())));
            assertEquals(second.name(), name.getText().toString());

            settings.findViewById(R.id.rl_a8_equalizer).performClick();
            Intent eq = shadowOf(settings).getNextStartedActivity();
            assertEquals(SetEqualizerActivity.class.getName(), eq.getComponent().getClassName());
            // The address under "IP" must be the second speaker's, which shows that the switch
            // reached the equalizer row.
            assertEquals("127.0.0.63", eq.getStringExtra("IP"));
            settings.findViewById(R.id.rl_a8_speaker_info).performClick();
            Intent info = shadowOf(settings).getNextStartedActivity();
            assertEquals(SpeakerDetailActivity.class.getName(), info.getComponent().getClassName());
            assertEquals(second.mac(), info.getStringExtra("deviceMac"));

            settings.findViewById(R.id.rl_a8_speaker_unbind).performClick();
            // Unbinding goes through the confirmation dialog's confirm button. Clicking the row
            // alone only shows the dialog.
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
            // The screen finishing is the signal that the unbind has completed. The stored rows
            // are only checked after that.
            Speakers.waitFor("unbound", settings::isFinishing);
            // only the unbound speaker's row goes
            List<SpeakerDevice> left = DataSupport.findAll(SpeakerDevice.class);
            assertEquals(1, left.size());
            // The surviving row is the first speaker's, so the unbind removed the current (second)
            // speaker and nothing else.
            assertEquals(first.mac(), left.get(0).getDeviceMac());
            assertEquals(settings.getString(R.string.unbind_success), ShadowToast.getTextOfLatestToast());
            // After unbinding, the settings screen starts the configuration activity as its last
            // step.
            assertEquals(MeizuA8ConfigActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void addingSpeakerStartsNewConfiguration() throws Exception {
        try (SpeakerStandIn speaker = Speakers.stored("127.0.0.64")) {
            SpeakerSwitchActivity switcher = Robolectric.buildActivity(SpeakerSwitchActivity.class).setup().get();
            switcher.findViewById(R.id.tv_add_device).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
            Intent config = shadowOf(switcher).getNextStartedActivity();
            assertEquals(MeizuA8ConfigActivity.class.getName(), config.getComponent().getClassName());
            // The default of false makes a missing CONFIG_NEW extra fail this check, just as a
            // false value would.
            assertTrue(config.getBooleanExtra("CONFIG_NEW", false));
        }
    }
}
