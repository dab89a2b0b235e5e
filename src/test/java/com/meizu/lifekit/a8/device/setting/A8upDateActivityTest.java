package com.meizu.lifekit.a8.device.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.Speakers;
import com.meizu.lifekit.a8.device.util.A8ServerWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubs.speaker.SpeakerStandIn;
import stubs.vendor.VendorServers;

/** The firmware update screen upgrades the speaker and follows its progress events. */
@RunWith(RobolectricTestRunner.class)
public class A8upDateActivityTest {

    /** Connects the app to the speaker and opens the update screen with the extras the hub gives. */
    private static A8upDateActivity open(SpeakerStandIn speaker, String ip, String updateJson) {
        Speakers.command(13, new Intent().putExtra("IP", ip).putExtra("deviceMac", speaker.mac()));
        Intent intent = new Intent().putExtra("NewVersion", "1.3.0").putExtra("NewVersionSize", "18.4MB")
                .putExtra("NowVersion", "1.2.0").putExtra("IP", ip).putExtra("deviceMac", speaker.mac())
                .putExtra("UPDATE_JSON_DATA", updateJson);
        A8upDateActivity activity = Robolectric.buildActivity(A8upDateActivity.class, intent).setup().get();
        Speakers.waitFor("events connected", () -> speaker.requests.contains("GET /Reverse"));
        activity.findViewById(R.id.btn_start_update).performClick();
        return activity;
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns an empty string while no dialog is showing, so the waits below keep polling
        // instead of failing on a null dialog.
        return dialog == null || !dialog.isShowing() ? "" : ((TextView) dialog.findViewById(R.id.tv_text)).getText().toString();
    }

    @Test
    public void upgradesWithProgressToSuccess() throws Exception {
        VendorServers.start();
        try (SpeakerStandIn speaker = Speakers.stored("127.0.0.57")) {
            // the update check as the settings hub makes it, against the vendor's config server
            String url = String.format(A8ServerWrapper.SPEAKER_UPGRADE_URL, speaker.versionCode(), "2016-08-01", speaker.mac());
            String json;
            try (InputStream in = new URL(url).openStream()) {
                json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            A8upDateActivity activity = open(speaker, "127.0.0.57", json);
            Button button = activity.findViewById(R.id.btn_start_update);
            Speakers.waitFor("upgrading", () -> activity.findViewById(R.id.flikerProgressBar).getVisibility() == View.VISIBLE);
            // The button takes this label only at the end of the upgrade; versionCode 130
            // afterwards confirms that the speaker took the new firmware.
            Speakers.waitFor("upgrade complete", () -> "升级完成".equals(button.getText().toString()));
            assertEquals(130, speaker.versionCode());
            String success = activity.getString(R.string.a8_firmware_upgrade_success);
            Speakers.waitFor("success told", () -> success.equals(dialogText()));
            // tv_finish dismisses the success dialog, and the screen then closes, which the
            // isFinishing wait checks.
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_finish).performClick();
            Speakers.waitFor("screen closed", activity::isFinishing);
        }
    }

    @Test
    public void speakerRefusingUpgradeShowsFailure() throws Exception {
        try (SpeakerStandIn speaker = Speakers.stored("127.0.0.58")) {
            // The JSON is passed directly, so no vendor server is started; after the refusal the
            // speaker still reports 120.
            A8upDateActivity activity = open(speaker, "127.0.0.58", "{\"versionCode\":120,\"version\":\"1.2.0\"}");
            String failure = activity.getString(R.string.a8_firmware_upgrade_fail);
            Speakers.waitFor("failure told", () -> failure.equals(dialogText()));
            // After the failure the start button is visible again and the progress bar is gone.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_start_update).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.flikerProgressBar).getVisibility());
            assertEquals(120, speaker.versionCode());
        }
    }
}
