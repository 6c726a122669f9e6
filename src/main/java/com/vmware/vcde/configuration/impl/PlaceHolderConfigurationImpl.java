package com.vmware.vcde.configuration.impl;

import com.vmware.vsphere.vcde.logging.Logger;
import com.vmware.vsphere.vcde.logging.helper.LoggerHelper;

import java.util.Properties;

import org.apache.commons.configuration.Configuration;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;

/**
 * Implementation of {@code PropertyPlaceholderConfigurer} that resolves placeholders from a configuration service
 */
public class PlaceHolderConfigurationImpl  extends PropertyPlaceholderConfigurer {

    protected Configuration config;

    private static final Logger log = LoggerHelper.getLogger(PlaceHolderConfigurationImpl.class.getName());

    public PlaceHolderConfigurationImpl() {
    }

    /**
     * @param config
     */
    public PlaceHolderConfigurationImpl(Configuration config) {
        this.config = config;
    }

    public Configuration getConfig() {
        return config;
    }

    public void setConfig(Configuration config) {
        this.config = config;
    }

    /**
     * @see org.springframework.beans.factory.config.PropertyPlaceholderConfigurer#resolvePlaceholder(java.lang.String,
     * java.util.Properties)
     */
    @Override
    protected String resolvePlaceholder(String placeholder, Properties props)
    {
        // Lookup order is the configuration service first, then the parent's resolution with
        // props. An empty string from the service is not null, so it is used as is.
        String value = null;
        //first, check the configuration service
        if (config != null)
        {
            value = config.getString(placeholder);
        }
        else {
            log.warn("In PlaceHolderConfigurationImpl to get {0}: the configurationService is null.", placeholder);
        }

        //If nothing is set in the configuration service, just call the parent with the default to get system
        //properties and properties set in classpath
        if (value == null)
        {
            value = super.resolvePlaceholder(placeholder, props);
        }
        return value;
    }

}
