package com.meizu.lifekit.a8.device.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.Speakers;
import com.meizu.lifekit.a8.device.LocalMusicService;
import com.meizu.lifekit.a8.device.util.MeizuA8Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.speaker.SpeakerStandIn;

/** Speaker details and renaming the speaker. */
@RunWith(RobolectricTestRunner.class)
public class SpeakerDetailActivityTest {

    /** Opens the rename dialog, types a name and confirms; returns what the dialog was filled with. */
    private static String rename(SpeakerDetailActivity detail, String name) {
        detail.findViewById(R.id.rl_speaker_name).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = dialog.findViewById(R.id.et_input);
        // Read before typing, so the caller learns the name the dialog showed.
        String prefilled = input.getText().toString();
        input.setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted confirm work so the toast or rename request exists before the caller
        // checks it.
        shadowOf(Looper.getMainLooper()).idle();
        return prefilled;
    }

    @Test
    public void renamesSpeakerAndRefusesBadNames() throws Exception {
        try (SpeakerStandIn speaker = Speakers.stored("127.0.0.65")) {
            SpeakerDetailActivity detail = Robolectric.buildActivity(SpeakerDetailActivity.class,
                    new Intent().putExtra("deviceMac", speaker.mac())).setup().get();
            assertEquals("127.0.0.65", ((TextView) detail.findViewById(R.id.tv_ip_info)).getText().toString());

            // A name of only spaces counts as empty, and the dialog was still filled with the
            // speaker's current name.
            assertEquals(speaker.name(), rename(detail, "  "));
            assertEquals(detail.getString(R.string.device_name_can_not_be_empty), ShadowToast.getTextOfLatestToast());
            // A comma makes the name invalid.
            rename(detail, "Study, upstairs");
            assertEquals(detail.getString(R.string.a8_speaker_name_error), ShadowToast.getTextOfLatestToast());
            // 18 characters is over the limit; the 16-character name below is accepted.
            rename(detail, "Kitchen speaker 17");
            assertEquals(detail.getString(R.string.a8_name_too_long), ShadowToast.getTextOfLatestToast());

            // sixteen characters once the spaces around them are trimmed
            rename(detail, "  Kitchen speaker1  ");
            TextView name = detail.findViewById(R.id.tv_speaker_current_name);
            // not Speakers.waitFor: it would take the started LocalMusicService intent for its own
            for (long end = System.currentTimeMillis() + 20000; !"Kitchen speaker1".equals(name.getText().toString()); Thread.sleep(20)) {
                assertTrue("renamed in time", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("Kitchen speaker1", speaker.name());
            // The stored device record for this IP is updated as well.
            assertEquals("Kitchen speaker1", MeizuA8Utils.queryDeviceInfoData("127.0.0.65").getDeviceName());
            // The rename also starts LocalMusicService with key_command 11.
            Intent stop = shadowOf(detail).getNextStartedService();
            assertEquals(LocalMusicService.class.getName(), stop.getComponent().getClassName());
            assertEquals(11, stop.getIntExtra("key_command", 0));
            // Reopening the dialog shows the new name, so the screen's own state was updated too.
            assertEquals("Kitchen speaker1", rename(detail, "Kitchen speaker1"));
        }
    }
}
