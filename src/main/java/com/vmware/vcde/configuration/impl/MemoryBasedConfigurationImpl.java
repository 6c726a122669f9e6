package com.vmware.vcde.configuration.impl;

import com.vmware.vcde.configuration.DynamicDefaultConfigurationStrategy;
import com.vmware.vsphere.vcde.logging.Logger;
import com.vmware.vsphere.vcde.logging.helper.LoggerHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.BaseConfiguration;
import org.apache.commons.configuration.Configuration;
import org.springframework.beans.factory.annotation.Required;

/**
 * The base memory is the initial maximum memory for which the default values are calculated.
 *
 * The value read from the Map is either a simple value or a list.
 * If the value is a list, then it contains 3 numbers:
 * 1. base - value
 * 2. increment - value
 * 3. maximum - value
 *
 * The value allocated based on the memory, as given by {@link Runtime#maxMemory()}, is
 * value = MIN(maximum, base + ((maxMemory - baseMemory) / memoryUnitIncrease) * increment),
 * where the increment part is only counted when maxMemory is greater than the base memory.
 */
public class MemoryBasedConfigurationImpl extends BaseConfiguration implements DynamicDefaultConfigurationStrategy {

    private static final Logger log = LoggerHelper.getLogger(MemoryBasedConfigurationImpl.class);

    /**
     * The base value in megabytes
     */
    private long baseMemory;

    /**
     * The size in megabytes of one increment unit of memory above the base memory
     */
    private long memoryUnitIncrease;

    private Map<String, Object> defaultValue = new HashMap<String, Object>();

    private static final long MEGA_BYTES = 1024*1024;

    private volatile boolean initialized = false;

    /**
     * @param baseMemory the baseMemory to set
     */
    @Required
    public void setBaseMemory(long baseMemory) {
        this.baseMemory = baseMemory;
    }

    /**
     * @param memoryUnitIncrease the memoryUnitIncrease to set
     */
    @Required
    public void setMemoryUnitIncrease(long memoryUnitIncrease) {
        this.memoryUnitIncrease = memoryUnitIncrease;
    }

    @Required
    public void setDefaultValue(Map<String, Object> defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * Converts each element through its string form, so "12" and 12 both become 12L. Any
     * non-numeric element becomes IllegalArgumentException naming the whole list.
     */
    private List<Long> getLongValues(List<?> value) {
        List<Long> longValues = new ArrayList<Long>();
        try {
            for (Object obj: value) {
                longValues.add(Long.valueOf(obj.toString()));
            }

            return longValues;
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("List must be numbers: " + value, e);
        }
    }

    @Override
    public Configuration getDefaultConfiguration() {
        init();
        return this;
    }

    /**
     * Computes every default once, from the JVM max heap in megabytes. Example: baseMemory 1024,
     * memoryUnitIncrease 512, max heap 2048 MB gives incrementalUnit 2.
     */
    private void init() {
        if (!initialized) {
            synchronized (this) {
                long incrementalUnit = 0;

                long memory = Runtime.getRuntime().maxMemory() / MEGA_BYTES;
                // At or below base memory no increments are counted. Above it, memoryUnitIncrease
                // must be non-zero or the division throws ArithmeticException.
                if (memory > baseMemory) {
                    incrementalUnit = (memory - baseMemory) / memoryUnitIncrease;
                }

                log.debug("Total memory MB: {0}, base {1}, increment {2}", memory, baseMemory, incrementalUnit);
                for (Map.Entry<String, Object> entry: defaultValue.entrySet()) {
                    String key = entry.getKey();
                    Object value = entry.getValue();

                    Object defaultValue = value;
                    if (value instanceof List) {
                        List<?> listValues = (List<?>) value;
                        // Three or more elements are read as [base, increment, maximum]; any extra
                        // elements are ignored. With [10, 5, 30] and two units the result is
                        // min(10 + 2*5, 30) = 20.
                        if (listValues.size() > 2) {
                            List<Long> longValues = getLongValues(listValues);
                            defaultValue = Math.min(longValues.get(0) + incrementalUnit * longValues.get(1),
                                    longValues.get(2));
                        } else if (listValues.size() == 1) {
                            defaultValue = listValues.get(0);
                        } else {
                            throw new IllegalArgumentException("List needs contains invalid values: " + key + "=" + value);
                        }
                    }

                    // Every value is stored as a string, including computed numbers.
                    setProperty(key, defaultValue.toString());
                }

                initialized = true;
            }
        }
    }
}
