package com.vmware.vcde.configuration.impl;

import com.vmware.vcde.configuration.DynamicDefaultConfigurationStrategy;
import com.vmware.vsphere.vcde.logging.Logger;
import com.vmware.vsphere.vcde.logging.helper.LoggerHelper;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.configuration.BaseConfiguration;
import org.apache.commons.configuration.Configuration;

/**
 * This class is to initialize the values in {@link BaseConfiguration} based on a list of
 * {@link DynamicDefaultConfigurationStrategy}. The sequence by which properties are loaded is important.
 */
public class DynamicDefaultPropertyValue extends BaseConfiguration {

    private static final Logger logger = LoggerHelper.getLogger(DynamicDefaultPropertyValue.class);

    /**
     * Sequence is important. If a property has been defined, it will be over-written.
     * @param dynamicConfigurations
     */
    public DynamicDefaultPropertyValue(List<DynamicDefaultConfigurationStrategy> dynamicConfigurations) {
        // A null list is rejected up front. A null element in the list fails when it is
        // dereferenced.
        if (dynamicConfigurations == null) {
            throw new IllegalArgumentException("'dynamicConfigurations' is null");
        }

        for (DynamicDefaultConfigurationStrategy dynamicConfiguration : dynamicConfigurations) {
            Configuration configurations = dynamicConfiguration
                    .getDefaultConfiguration();
            Iterator<String> keys = configurations.getKeys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = configurations.getProperty(key);
                // Overwriting is allowed; it is only logged, so reordering the list silently
                // changes which defaults take effect.
                if (containsKey(key)) {
                    logger.warn("Property exists: {0} = {1}; new value: {2}", key, getProperty(key), value);
                }

                setProperty(key, value);
            }
        }
    }

}
