/*
 * Drives three shared widgets inside a Robolectric activity: LifeKitAlertDialog, whose buttons
 * must reach their listeners and dismiss it; ProgressView, whose drawn line ends and timed
 * progress are recorded; and ConnectFailureView, whose text comes from an XML attribute and whose
 * retry click is forwarded. Timed behaviour runs by advancing the main looper's fake clock rather
 * than by waiting.
 */
package com.meizu.lifekit.utils.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.meizu.lifekit.utils.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The shared alert dialog, progress bar and connect-failure view. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * JUnit makes a new test instance per test method, so each test gets its own activity.
     */
    private final Activity mActivity = Robolectric.setupActivity(Activity.class);

    @Test
    public void alertDialogConfirmAndCancelReachTheirListeners() {
        List<String> clicks = new ArrayList<>();
        LifeKitAlertDialog titled = new LifeKitAlertDialog(mActivity);
        titled.setTitle("Unbind");
        titled.setMessage("Unbind the speaker?");
        titled.setPositiveButton("Yes", v -> clicks.add("confirm"));
        titled.setNegativeButton("No", v -> clicks.add("cancel"));
        titled.show();
        assertEquals("Unbind", ((TextView) titled.findViewById(R.id.tv_dialog_title)).getText().toString());
        assertEquals("Unbind the speaker?", ((TextView) titled.findViewById(R.id.tv_text)).getText().toString());
        // The confirm click both runs its listener and dismisses the dialog.
        titled.findViewById(R.id.tv_confirm).performClick();
        assertFalse(titled.isShowing());

        LifeKitAlertDialog untitled = new LifeKitAlertDialog(mActivity);
        // No title, message or button text is given here.
        untitled.setNegativeButton(v -> clicks.add("cancel"));
        untitled.show();
        // with only a listener set, the buttons show the app's cancel and confirm words
        assertEquals("取消", ((TextView) untitled.findViewById(R.id.tv_cancel)).getText().toString());
        assertEquals("确定", ((TextView) untitled.findViewById(R.id.tv_confirm)).getText().toString());
        untitled.findViewById(R.id.tv_cancel).performClick();
        assertFalse(untitled.isShowing());
        // The order shows confirm came from the first dialog and cancel from the second; the first
        // dialog's cancel listener never ran.
        assertEquals(Arrays.asList("confirm", "cancel"), clicks);
    }

    @Test
    public void progressViewDrawsItsPercentAndAutoIncreaseStopsAt99() {
        ProgressView view = new ProgressView(mActivity);
        mActivity.setContentView(view);
        // At Robolectric's default density of 1, dp and pixels are equal, which the expected 205
        // and 105 rely on.
        view.measure(View.MeasureSpec.makeMeasureSpec(210, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 210, 10);
        final List<Float> lineEnds = new ArrayList<>();
        view.setCurrentPercent(50);
        // This Canvas records only the stopX of each drawLine call; two calls are expected,
        // background first, then progress.
        view.draw(new Canvas() {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                lineEnds.add(stopX);
            }
        });
        // background to 210 - 5 dp, progress to 5 dp + 200 * 50%
        assertEquals(Arrays.asList(205f, 105f), lineEnds);

        final float[] seen = new float[2];
        view.setOnProgressListener(new ProgressView.OnProgressListener() {
            @Override
            public void onProgress(float percent) {
                seen[0] = percent;
            }

            @Override
            public void onAutoIncrease() {
            }
        });
        view.setOnCancelListener(percent -> seen[1] = percent);
        view.autoIncreasePercent(1000, false);
        // idleFor advances the fake clock by 5 s, running the increases posted over that time
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The last percent reported after those 5 s is expected to be 99.
        assertEquals(99f, seen[0], 0f);
        view.autoIncreasePercent(1000, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        view.cancel();
        // After the run started with true, cancel() is expected to pass 100 to the cancel
        // listener.
        assertEquals(100f, seen[1], 0f);
    }

    @Test
    public void connectFailureViewShowsItsTextAndForwardsRetry() {
        // The attribute set is built in code, so failureText needs no layout file.
        ConnectFailureView view = new ConnectFailureView(mActivity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.failureText, "Speaker offline").build());
        assertEquals("Speaker offline", ((TextView) view.findViewById(R.id.tvReconnect)).getText().toString());
        int[] retries = {0};
        view.setOnReconnectListener(() -> retries[0]++);
        // The click goes to ivReconnect, not to the text view, and one click counts once.
        view.findViewById(R.id.ivReconnect).performClick();
        assertEquals(1, retries[0]);
    }
}
