package com.vmware.vcde.configuration;

import org.apache.commons.configuration.Configuration;

/**
 * Configuration provider that is used to inject default configuration into @
 * {@link ConfigurationService}, please refer to {@link DynamicDefaultPropertyValue}
 */
public interface DynamicDefaultConfigurationStrategy {

    /**
     * Return the Configuration that can be used as default
     * @return {@link Configuration}
     */
    Configuration getDefaultConfiguration();
}
