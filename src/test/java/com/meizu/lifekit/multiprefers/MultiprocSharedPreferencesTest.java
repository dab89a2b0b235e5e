/*
 * Writes a string, an int and a boolean through MultiprocSharedPreferences, reads them back, then
 * removes one key and clears the rest.
 */
package com.meizu.lifekit.multiprefers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Preferences written and read back through the app's PreferencesProvider. */
@RunWith(RobolectricTestRunner.class)
public class MultiprocSharedPreferencesTest {

    @Test
    public void valuesRoundTripThroughProvider() {
        Context context = RuntimeEnvironment.getApplication();
        MultiprocSharedPreferences prefs = MultiprocSharedPreferences.getSharedPreferences(context, "speaker_mac");
        // The chained puts are written only by the closing commit(), so the reads below see all
        // three.
        prefs.edit().putString("speaker_mac", "AA:BB").putInt("VOLUME", 40).putBoolean("on", true).commit();

        assertEquals("AA:BB", prefs.getString("speaker_mac", null));
        assertEquals(40, prefs.getInt("VOLUME", 0));
        assertTrue(prefs.getBoolean("on", false));
        // A key never written gives back the default passed in.
        assertEquals("none", prefs.getString("missing", "none"));

        MultiprocSharedPreferences.Editor editor = prefs.edit();
        editor.remove("on");
        // The read right after apply() is expected to miss the removed key already.
        editor.apply();
        assertFalse(prefs.getBoolean("on", false));
        prefs.edit().clear();
        assertEquals(0, prefs.getInt("VOLUME", 0));
    }
}
