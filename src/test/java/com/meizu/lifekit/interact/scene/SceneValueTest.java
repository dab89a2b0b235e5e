/*
 * Checks the fixed scene-value tables: which option strings a product id and a mission or
 * condition type yield, which curtain values product 2051 shares, and the bit position of an order
 * type. A second test checks how ConditionEvent decides stickiness, equality and its cache key.
 */
package com.meizu.lifekit.interact.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.meizu.lifekit.interact.core.event.ConditionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Scene values by product and type, and the events matched against them. */
@RunWith(RobolectricTestRunner.class)
public class SceneValueTest {

    @Test
    public void valuesFollowProductAndType() {
        // assertEquals on lists compares element by element, so both the names and their order are
        // fixed here.
        assertEquals(Arrays.asList("manual", "intelligence", "sleep", "sterilize", "fresh", "purify", "fast_purify"),
                SceneValue.getMissionValues(516, MissionOrderType.RUN_MODE));
        assertEquals(Arrays.asList("auto", "continue", "10", "20", "30", "40", "50", "60", "70", "80", "90"),
                SceneValue.getMissionValues(515, MissionOrderType.HUMIDITY_CHANGE));
        assertEquals(Arrays.asList("auto", "low", "medium", "high"),
                SceneValue.getMissionValues(514, MissionOrderType.WIND_SPEED_CHANGE));
        // A product with no list for the type gives null, not an empty list.
        assertNull(SceneValue.getMissionValues(774, MissionOrderType.RUN_MODE));
        assertEquals(9, SceneValue.getConditionValues(0, ConditionType.HUMIDITY_CHANGE).size());
        assertEquals(Arrays.asList("open", "close"), SceneValue.getConditionValues(0, ConditionType.DOOR_SENSOR_STATE));
        assertNull(SceneValue.getConditionValues(0, ConditionType.SWITCH_STATE));
        assertEquals(SceneValue.CurtainStatus.VALUES, SceneValue.COMMON_VALUES.get(2051));
        // The int cast unboxes the map value, so a missing key would throw NullPointerException
        // instead of failing the assertion.
        assertEquals(1, (int) MissionOrderType.BIT_POS.get(MissionOrderType.TURN_OFF_ORDER));
    }

    @Test
    public void conditionEventsAreStickyForWifiAndMatchByKeyAndExtra() {
        assertTrue(new ConditionEvent(ConditionType.WIFI_STATE_OFF, null, "off").sticky);
        ConditionEvent door = new ConditionEvent(ConditionType.DOOR_SENSOR_STATE, "AA", "open");
        ConditionEvent same = new ConditionEvent(ConditionType.DOOR_SENSOR_STATE, "AA", "open");
        assertFalse(door.sticky);
        assertEquals("274_AA_open", door.getCacheKey());
        assertEquals(door, same);
        // Changing only extra breaks equality but keeps the cache key, so the two events still
        // share one cache slot.
        same.extra = "night";
        assertNotEquals(door, same);
        assertEquals(door.getCacheKey(), same.getCacheKey());
    }
}
