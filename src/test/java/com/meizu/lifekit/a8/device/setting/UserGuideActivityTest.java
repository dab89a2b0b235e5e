/*
 * Checks that the user guide's DLNA and FAQ rows each start their page. Each started page, built
 * from the captured intent, must show its title text somewhere in its view tree. shows searches
 * that tree depth first, and pageShows loads the activity class named by the intent's component
 * and builds it with that same intent.
 */
package com.meizu.lifekit.a8.device.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meizu.lifekit.a8.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The user guide opens the DLNA and FAQ pages. */
@RunWith(RobolectricTestRunner.class)
public class UserGuideActivityTest {

    /**
     * Returns true as soon as any TextView in the subtree holds exactly the given text. For a view
     * that is not a ViewGroup the loop condition fails at once, so a leaf is judged only by the
     * first check.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        // A TextView subclass that is also a ViewGroup would still have its children searched if
        // its own text does not match.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static boolean pageShows(Intent intent, String text) throws Exception {
        // Class.forName returns a Class<?>, so narrowing it to an Activity class is an unchecked
        // cast, and the warning is suppressed here.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> page = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // The page is built with the very intent the guide started, so it sees the same extras it
        // would get in the app.
        Activity activity = Robolectric.buildActivity(page, intent).setup().get();
        return shows(activity.getWindow().getDecorView(), text);
    }

    @Test
    public void opensDlnaAndFaqPages() throws Exception {
        UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
        guide.findViewById(R.id.rl_dlna).performClick();
        Intent dlna = shadowOf(guide).getNextStartedActivity();
        assertEquals(DlnaActivity.class.getName(), dlna.getComponent().getClassName());
        // The expected text is read from the guide's own resources, so the check does not depend
        // on the device language.
        assertTrue(pageShows(dlna, guide.getString(R.string.a8_dlna_guide)));
        guide.findViewById(R.id.rl_faq).performClick();
        Intent faq = shadowOf(guide).getNextStartedActivity();
        assertEquals(FaqActivity.class.getName(), faq.getComponent().getClassName());
        assertTrue(pageShows(faq, guide.getString(R.string.a8_faq)));
    }
}
