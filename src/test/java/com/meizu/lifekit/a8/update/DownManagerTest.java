package com.meizu.lifekit.a8.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.Speakers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import stubs.vendor.VendorServers;

/** The app-update dialog downloads the new package with its progress and speed, then opens the installer. */
@RunWith(RobolectricTestRunner.class)
public class DownManagerTest {

    @Test
    public void downloadsWithProgressAndSpeedThenInstalls() throws Exception {
        VendorServers.start();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // as the home screen does when the vendor reports a newer app
        new File(DownUtil.URL_REEMAN).mkdirs();
        String path = DownUtil.URL_REEMAN + "/Gravity.apk";
        new DownManager(home).downSatrt("https://res.vendor.example/apk/Gravity.apk", path, "修复闹钟编辑后音量变化的问题");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("修复闹钟编辑后音量变化的问题", ((TextView) dialog.findViewById(R.id.tv_desc_update)).getText().toString());

        dialog.findViewById(R.id.tv_confirm).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.update_progress).getVisibility());
        Speakers.waitFor("installer opened", () -> shadowOf(home.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(home.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(262144, new File(path).length());
        assertEquals(home.getString(R.string.a8_app_downloading), ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.tv_speed)).getText().toString().matches("\\d+ kb/s"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void failedDownloadIsShownInDialog() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        new DownManager(home).downSatrt("http://127.0.0.59:9/Gravity.apk", DownUtil.URL_REEMAN + "/Gravity.apk", null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_confirm).performClick();
        String failed = home.getString(R.string.activity_home_down_failed);
        TextView title = dialog.findViewById(R.id.dialog_title);
        Speakers.waitFor("failure shown", () -> failed.equals(title.getText().toString()));
    }
}
