/*
 * Checks that a property finds values only among its listed values, and that both properties and
 * values are equal by key alone.
 */
package com.k15t.scroll.repository.confluence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SimpleRepositoryPropertyTest {

    @Test
    void findsValuesByKeyAndIsIdentifiedByKey() {
        SimpleRepositoryPropertyValue light = new SimpleRepositoryPropertyValue("light", "Light", Map.of("color", "#fff"));
        SimpleRepositoryPropertyValue dark = new SimpleRepositoryPropertyValue("dark", "Dark");
        SimpleRepositoryPropertyValue contrast = new SimpleRepositoryPropertyValue("contrast", "Contrast");
        // contrast is passed separately and is not in the list, and the assertions below show that
        // lookup and allowsValue ignore it.
        SimpleRepositoryProperty theme = new SimpleRepositoryProperty("theme", contrast, List.of(light, dark));

        assertSame(dark, theme.getValueForValueKey("dark"));
        assertNull(theme.getValueForValueKey("contrast"));
        assertTrue(theme.allowsValue("light"));
        assertFalse(theme.allowsValue("contrast"));

        // Equality and hash code follow the key only: a property with the same key, a null value
        // and an empty list still counts as equal.
        assertEquals(theme, new SimpleRepositoryProperty("theme", null, List.of()));
        assertEquals(theme.hashCode(), new SimpleRepositoryProperty("theme", null, List.of()).hashCode());
        assertNotEquals(theme, new SimpleRepositoryProperty("layout", contrast, List.of(light, dark)));
        // Values also compare by key, so a different label does not matter.
        assertEquals(light, new SimpleRepositoryPropertyValue("light", "Bright"));
        assertNotEquals(light, dark);

        assertEquals("#fff", light.getMetadata("color"));
        assertNull(dark.getMetadata("color"));
    }

}
