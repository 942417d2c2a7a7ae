/*
 * Checks that attributes are kept per key scheme. A map goes under USER, single values go under
 * DEFAULT, and setAttributes lands under SYSTEM; clearing one scheme or nulling one key must leave
 * the others intact.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

/** User attributes: put per scheme, read back, and cleared per scheme. */
public class AttributesTest extends StandInTest {

    @Test
    public void attributesArePutReadAndClearedPerScheme() throws Exception {
        setup("attributes-key");
        Map<String, Object> user = new HashMap<>();
        user.put("age", 30);
        user.put("vip", true);
        user.put("score", 2.5);
        Apptimize.putAttributes(KeyScheme.USER, user);
        Apptimize.putAttribute(KeyScheme.DEFAULT, "name", "ann");
        Apptimize.putAttribute(KeyScheme.DEFAULT, "city", "oslo");
        Apptimize.setAttributes(Collections.<String, Object>singletonMap("plan", "gold"));

        assertEquals(user, Apptimize.getAttributes(KeyScheme.USER));
        assertEquals(true, Apptimize.readAttribute(KeyScheme.USER, "vip"));
        assertEquals("ann", Apptimize.getAttribute("name"));
        // setAttributes names no scheme, yet the plan is read back under SYSTEM.
        assertEquals("gold", Apptimize.readAttribute(KeyScheme.SYSTEM, "plan"));

        // Putting null removes that key. Clearing USER must then leave the DEFAULT name and the
        // SYSTEM plan in place, as the asserts below check.
        Apptimize.putAttribute(KeyScheme.DEFAULT, "city", null);
        Apptimize.clearAttribute(KeyScheme.USER);
        assertNull(Apptimize.getAttribute("city"));
        assertTrue(Apptimize.getAttributes(KeyScheme.USER).isEmpty());
        assertEquals("ann", Apptimize.getAttribute("name"));
        assertEquals("gold", Apptimize.readAttribute(KeyScheme.SYSTEM, "plan"));
    }
}
