/*
 * Wraps a BaseDatabaseContext and forwards every connection call to it, adding an adapter that
 * presents it to the upgrade framework. The adapter stores the schema version through the
 * configuration service under one property key when a service is set, and otherwise in a field of
 * that adapter instance. Persistence contexts are resolved through a helper whose reference builds
 * a PersistenceUpgradeDbContext around this object.
 */
package com.vmware.vsphere.vcde.dbconfig.common.impl;

import com.vmware.upgrade.PersistenceContext;
import com.vmware.upgrade.UpgradeContext;
import com.vmware.upgrade.context.PersistenceContextHelper;
import com.vmware.upgrade.context.PersistenceContextReference;
import com.vmware.upgrade.logging.UpgradeLogger;
import com.vmware.upgrade.logging.UpgradeLoggerHelper;
import com.vmware.upgrade.sequencing.Version;
import com.vmware.vcde.configuration.ConfigurationService;
import com.vmware.vsphere.vcde.dbconfig.ConfigAgent;
import com.vmware.vsphere.vcde.dbconfig.DatabaseType;
import com.vmware.vsphere.vcde.dbconfig.common.BaseDatabaseContext;
import com.vmware.vsphere.vcde.dbconfig.common.BaseUpgradeDbContext;
import com.vmware.vsphere.vcde.dbconfig.common.SQLScriptParser;
import com.vmware.vsphere.vcde.logging.Logger;
import com.vmware.vsphere.vcde.logging.helper.LoggerHelper;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

public abstract class AbstractUpgradeDbContext
        implements BaseUpgradeDbContext {

    private static final Logger log = LoggerHelper.getLogger(AbstractUpgradeDbContext.class.getName());
    private ConfigAgent configAgent = null;
    /**
     * Optional; when null, schema versions live only in memory inside each UpgradeContext returned
     * by asUpgradeContext.
     */
    private ConfigurationService configService;
    public static final String DATABASE_SCHEMA_VERSION_PROPERTY_KEY = "database.schema.version";
    /**
     * Holds the connection state; several wrappers around one context would share it.
     */
    private final BaseDatabaseContext instance;

    protected AbstractUpgradeDbContext(BaseDatabaseContext dbContext) {
        this.instance = dbContext;
    }

    public void setConfigService(ConfigurationService configService) {
        this.configService = configService;
    }

    /**
     * Inside the anonymous reference below, "this" means the reference itself, so this helper
     * hands out the enclosing context.
     */
    private BaseUpgradeDbContext getSelfReference() {
        return this;
    }

    private final PersistenceContextHelper persistenceContextHelper = new PersistenceContextHelper(
            new PersistenceContextReference<PersistenceUpgradeDbContext>() {
        @Override
        public Class<PersistenceUpgradeDbContext> getType() {
            return PersistenceUpgradeDbContext.class;
        }

        @Override
        public String getQualifier() {
            return "";
        }

        @Override
        public PersistenceUpgradeDbContext getTarget() {
            // Each call builds a new wrapper around this context and the class logger.
            return new PersistenceUpgradeDbContext(getSelfReference(), log);
        }
    });

    public ConfigAgent getConfigAgent() {
        return configAgent;
    }

    public void setConfigAgent(final ConfigAgent configAgent) {
        this.configAgent = configAgent;
    }

    @Override
    public UpgradeContext asUpgradeContext() {
        // Each call returns a new adapter whose in-memory version starts at INITIAL, so without a
        // config service a version set on one adapter is not seen by another.
        return new UpgradeContext() {
            private Version schemaVersion = Version.INITIAL;

            @Override
            public void setVersion(Version version) {
                // With a service, only the stored property is written; getVersion re-reads it
                // rather than trusting the field.
                if (configService != null) {
                    configService.setProperty(DATABASE_SCHEMA_VERSION_PROPERTY_KEY,
                            version.toString());
                } else {
                    schemaVersion = version;
                }
            }

            @Override
            public <T extends PersistenceContext> T getPersistenceContext(Class<T> type) {
                return persistenceContextHelper.getPersistenceContext(type);
            }

            @Override
            public <T extends PersistenceContext> T getPersistenceContext(Class<T> type,
                    final String qualifier) {
                return persistenceContextHelper.getPersistenceContext(type, qualifier);
            }

            @Override
            public UpgradeLogger getLogger(Class<?> clazz) {
                // Adapts a log4j logger named after the requested class.
                final org.apache.log4j.Logger rawLogger = org.apache.log4j.Logger.getLogger(
                        clazz.getName());
                return UpgradeLoggerHelper.asUpgradeLogger(rawLogger);
            }

            @Override
            public Version getVersion() {
                // The stored property is read on every call, and if it is absent the version is
                // INITIAL.
                if (configService != null) {
                    final String versionValue
                            = configService.getString(DATABASE_SCHEMA_VERSION_PROPERTY_KEY);
                    // Parse the value if present.
                    if (versionValue != null) {
                        schemaVersion = Version.lookup(versionValue);
                    } else {
                        schemaVersion = Version.INITIAL;
                    }
                }
                // Reached when lookup yields null, or when setVersion was given null with no
                // service set.
                if (schemaVersion == null) {
                    throw new IllegalStateException("Unable to parse database version");
                }
                return schemaVersion;
            }
        };
    }

    /**
     * The class is abstract, so an empty anonymous subclass wraps the new context. UNKNOWN fails
     * with IllegalArgumentException from AbstractDatabaseContext.create.
     */
    public static BaseUpgradeDbContext create(final DatabaseType databaseType) {
        final BaseDatabaseContext databaseConfiguration = AbstractDatabaseContext.create(
                databaseType);
        return new AbstractUpgradeDbContext(databaseConfiguration) {
        };
    }

    /**
     * Every BaseDatabaseContext method from here on forwards unchanged to the wrapped instance.
     */
    @Override
    public DatabaseType getDatabaseType() {
        return this.instance.getDatabaseType();
    }

    @Override
    public Connection connect(String jdbcUrl, String username, String password) throws ClassNotFoundException, SQLException {
        return this.instance.connect(jdbcUrl, username, password);
    }

    @Override
    public void disconnect() throws SQLException {
        this.instance.disconnect();
    }

    @Override
    public Connection getConnection() {
        return this.instance.getConnection();
    }

    @Override
    public boolean isConnected() {
        return this.instance.isConnected();
    }

    @Override
    public SQLScriptParser getSQLScriptParser() {
        return this.instance.getSQLScriptParser();
    }

    @Override
    public DataSource getDataSource() {
        return this.instance.getDataSource();
    }
}
