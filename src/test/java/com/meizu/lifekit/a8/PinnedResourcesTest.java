/*
 * Compares one constant of every resource kind in com.meizu.lifekit.utils.R with the constant of
 * the same name in this package's R, and with one constant from a third package. It then inflates
 * a layout by the utils id and finds its views by this package's ids. If the two sets of numbers
 * drifted apart, a screen that inflates by one set and looks up by the other would get null views.
 */
package com.meizu.lifekit.a8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hand-written utils.R and the generated a8.R name the same resources by the same numbers. */
@RunWith(RobolectricTestRunner.class)
public class PinnedResourcesTest {

    @Test
    public void generatedIdsMatchHandWrittenOnes() {
        assertEquals(com.meizu.lifekit.utils.R.anim.popup_view_show, R.anim.popup_view_show);
        assertEquals(com.meizu.lifekit.utils.R.attr.border_width, R.attr.border_width);
        assertEquals(com.meizu.lifekit.utils.R.color.check_blue, R.color.check_blue);
        assertEquals(com.meizu.lifekit.utils.R.drawable.backarrow, R.drawable.backarrow);
        assertEquals(com.meizu.lifekit.utils.R.id.iv_back, R.id.iv_back);
        assertEquals(com.meizu.lifekit.utils.R.layout.activity_device_base, R.layout.activity_device_base);
        assertEquals(com.meizu.lifekit.utils.R.string.app_name, R.string.app_name);
        // A third package's app_name must carry the same number as well, so all three names refer
        // to one string.
        assertEquals(com.yunos.ckcaptivewifi.R.string.app_name, R.string.app_name);
        assertEquals(com.meizu.lifekit.utils.R.style.PopupAnimation, R.style.PopupAnimation);
        assertEquals(com.meizu.lifekit.utils.R.styleable.CircleImageView_border_color,
                R.styleable.CircleImageView_border_color);
    }

    @Test
    public void baseLayoutInflatesThroughPinnedIds() {
        Context context = RuntimeEnvironment.getApplication();
        // The application Robolectric creates for the test must be A8Application, so the checks
        // below run against this app.
        assertTrue(context instanceof A8Application);
        // With a null parent the inflater returns the layout's own root view, which findViewById
        // then searches.
        View base = LayoutInflater.from(context).inflate(com.meizu.lifekit.utils.R.layout.activity_device_base, null);
        assertTrue(base.findViewById(R.id.iv_back) instanceof ImageView);
        assertTrue(base.findViewById(R.id.tv_function) instanceof TextView);
        assertTrue(base.findViewById(R.id.fl_content) instanceof FrameLayout);
        assertNotNull(base.findViewById(R.id.layout_title_bar));
        // Looks the string up by a literal number, so this line fails if the number assigned to
        // that string changes.
        assertEquals("A8", context.getString(0x7f0701b9));
        // getColor returns the packed ARGB int, so the expected value has full alpha, 0xFF, in its
        // top byte.
        assertEquals(0xFF198DED, context.getResources().getColor(com.meizu.lifekit.utils.R.color.check_blue, null));
    }
}
