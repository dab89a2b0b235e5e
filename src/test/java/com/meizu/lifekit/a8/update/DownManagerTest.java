/*
 * Starts an app update download the test expects to fail and confirms the dialog. It then waits
 * until the dialog title changes to the download-failed string. The null third argument and both
 * URLs are passed to downSatrt as they stand.
 */
package com.meizu.lifekit.a8.update;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.Speakers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The app-update dialog tells a failed download (the download itself: MusicHomeActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class DownManagerTest {

    @Test
    public void failedDownloadIsShownInDialog() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        new DownManager(home).downSatrt("http://127.0.0.59:9/Gravity.apk", DownUtil.URL_REEMAN + "/Gravity.apk", null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The download only starts on confirm, so the failure can be seen only after this click.
        dialog.findViewById(R.id.tv_confirm).performClick();
        String failed = home.getString(R.string.activity_home_down_failed);
        TextView title = dialog.findViewById(R.id.dialog_title);
        // The failure is reported asynchronously, so the title is polled rather than read once.
        Speakers.waitFor("failure shown", () -> failed.equals(title.getText().toString()));
    }
}
