/*
 * Backs the configuration service with a database table of name and value columns, using a table
 * named config unless another is given.
 */
package com.vmware.vcde.configuration.impl;

import com.vmware.vcde.configuration.ConfigurationService;

import javax.sql.DataSource;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.DatabaseConfiguration;

/**
 * Extends DatabaseConfiguration. Stores and retrieves configuration data from a
 * configuration table in a relational database using a configured
 * {@code DataSource}.
 */
public class DatabaseConfigurationImpl extends DatabaseConfiguration implements ConfigurationService {
    static final String DEFAULT_CONFIG_TABLE_NAME = "config";
    static final String CONFIG_KEY_COLUMN = "name";
    static final String CONFIG_VALUE_COLUMN = "value";

    private final String tableName;

    public DatabaseConfigurationImpl(DataSource datasource) {
        this(datasource, DEFAULT_CONFIG_TABLE_NAME);
    }

    public DatabaseConfigurationImpl(DataSource datasource, String table) {
        super(datasource, table, CONFIG_KEY_COLUMN, CONFIG_VALUE_COLUMN, true);
        tableName = table;
        // With delimiter parsing off, a stored value that contains commas stays one string instead
        // of being split into a list.
        setDelimiterParsingDisabled(true);
    }

    @Override
    public void setAutoSaveConfig(Configuration srcConfig) {
        // Copies each property of srcConfig into this configuration through append, which adds
        // values to a key rather than replacing the ones it already has.
        super.append(srcConfig);
    }

    public String getTableName() {
        return tableName;
    }

}
