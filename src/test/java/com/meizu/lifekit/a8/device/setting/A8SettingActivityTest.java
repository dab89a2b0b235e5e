package com.meizu.lifekit.a8.device.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.Speakers;
import com.meizu.lifekit.a8.device.LocalMusicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.speaker.SpeakerStandIn;
import stubs.vendor.VendorServers;

/** The settings hub: speaker name, app version, the firmware check and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class A8SettingActivityTest {

    private static A8SettingActivity hub(SpeakerStandIn speaker) throws Exception {
        // The hub's firmware check goes to the vendor servers, so they must be up before setup()
        // runs onCreate.
        VendorServers.start();
        return Robolectric.buildActivity(A8SettingActivity.class, new Intent().putExtra("deviceMac", speaker.mac())).setup().get();
    }

    /**
     * Returns null when the click started no activity.
     */
    private static Intent click(A8SettingActivity hub, int row) {
        hub.findViewById(row).performClick();
        return shadowOf(hub).getNextStartedActivity();
    }

    @Test
    public void showsSpeakerAndVersionFlagsNewerFirmwareAndOpensScreens() throws Exception {
        try (SpeakerStandIn speaker = Speakers.stored("127.0.0.60")) {
            A8SettingActivity hub = hub(speaker);
            assertEquals(speaker.name(), ((TextView) hub.findViewById(R.id.tv_speaker_name)).getText().toString());
            assertEquals("1.1.1", ((TextView) hub.findViewById(R.id.tv_app_ver_num)).getText().toString());
            // The flag appears only after the firmware check answers, so it is waited for rather
            // than read at once.
            Speakers.waitFor("newer firmware flagged", () -> hub.findViewById(R.id.rl_upgrade).getVisibility() == View.VISIBLE);

            Intent update = click(hub, R.id.rl_a8_speaker_upgrade);
            assertEquals(A8upDateActivity.class.getName(), update.getComponent().getClassName());
            // The test expects 1.3.0 and versionCode 130 from the vendor servers; the update
            // screen gets the whole answer as UPDATE_JSON_DATA, along with the speaker's IP.
            assertEquals("1.3.0", update.getStringExtra("NewVersion"));
            assertEquals("127.0.0.60", update.getStringExtra("IP"));
            assertTrue(update.getStringExtra("UPDATE_JSON_DATA").contains("\"versionCode\":130"));

            assertEquals(speaker.mac(), click(hub, R.id.rl_a8_speaker_clock).getStringExtra("deviceMac"));
            assertEquals(speaker.mac(), click(hub, R.id.rl_a8_speaker_setting).getStringExtra("deviceMac"));
            assertEquals(UserGuideActivity.class.getName(), click(hub, R.id.rl_a8_user_guide).getComponent().getClassName());
            assertEquals(LocalMusicActivity.class.getName(), click(hub, R.id.rl_a8_speaker_local).getComponent().getClassName());
            // This row starts no activity; it only raises the not_support toast.
            hub.findViewById(R.id.rl_a8_online_music).performClick();
            assertEquals(hub.getString(R.string.not_support), ShadowToast.getTextOfLatestToast());
        }
    }
}
