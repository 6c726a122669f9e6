/*
 * Checks how MemoryBasedConfigurationImpl turns default values into a configuration according to
 * the JVM's maximum heap in megabytes. defaults sets a base memory, a unit size and the value map,
 * then reads the computed configuration; numbers given as strings or as integers are both
 * accepted.
 */
package com.vmware.vcde.configuration.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.Configuration;
import org.junit.Test;

public class MemoryBasedConfigurationImplTest {

    private static Configuration defaults(long baseMemory, long unit, Map<String, Object> values) {
        MemoryBasedConfigurationImpl memory = new MemoryBasedConfigurationImpl();
        memory.setBaseMemory(baseMemory);
        memory.setMemoryUnitIncrease(unit);
        memory.setDefaultValue(values);
        return memory.getDefaultConfiguration();
    }

    @Test
    public void computesDefaultsFromHeap() {
        // Maximum heap in MiB. Using it as the unit with a base of 0 gives exactly one unit,
        // whatever heap the JVM was started with.
        long heap = Runtime.getRuntime().maxMemory() / (1024 * 1024);
        Map<String, Object> values = new HashMap<>();
        values.put("grown", Arrays.asList("10", "5", "30"));
        values.put("capped", Arrays.asList(10, 5, 12));
        values.put("single", Collections.singletonList(7));
        values.put("plain", "x");
        // the heap is exactly one unit above a base memory of 0
        Configuration c = defaults(0, heap, values);
        // A three-element list acts as start, step and limit: one unit gives 10 + 5 = 15, which is
        // still under the limit of 30.
        assertEquals("15", c.getString("grown"));
        // 10 + 5 = 15 passes the limit of 12, so the limit itself is returned.
        assertEquals("12", c.getString("capped"));
        assertEquals("7", c.getString("single"));
        assertEquals("x", c.getString("plain"));
        // at the base memory no unit is counted
        assertEquals("10", defaults(heap, 1, values).getString("grown"));
    }

    @Test
    public void rejectsBadLists() {
        // A two-element list, and a list with a non-numeric element, must each be rejected with
        // IllegalArgumentException.
        for (List<?> bad : Arrays.asList(Arrays.asList(1, 2), Arrays.asList(1, "x", 3))) {
            try {
                defaults(0, 1, Collections.<String, Object>singletonMap("k", bad));
                fail("accepted " + bad);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
