/*
 * Configuration contract that adds a cell UUID key and a merge hook.
 */
package com.vmware.vcde.configuration;

import org.apache.commons.configuration.Configuration;

public interface ConfigurationService extends Configuration {

    public static final String CELL_UUID = "cell.uuid";

    void setAutoSaveConfig(Configuration srcConfig);

}
