/*
 * Each constant of this enum ties a supported database to its JDBC driver class name, Hibernate
 * dialect class name, default port and connection validation query. The static lookup turns a
 * folder name into a constant, and the static helpers use that lookup to return a field directly.
 * getDriver loads the driver class by name the first time it is called, then caches the instance
 * on the constant.
 */
package com.vmware.vsphere.vcde.dbconfig;

import java.io.IOException;
import java.sql.Driver;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.BeanInitializationException;

public enum DatabaseType implements com.vmware.upgrade.sql.DatabaseType {
        MS_SQL(
                "com.microsoft.sqlserver.jdbc.SQLServerDriver",
                "com.vmware.vcloud.common.persist.ExtendedSQLServerDialect",
                1433,
                "SELECT 'validationQuery'"),
        POSTGRES(
                "org.postgresql.Driver",
                "com.vmware.vcloud.common.persist.ExtendedPostgreSQLDialect",
                5432,
                "SELECT 'validationQuery'"),
        ORACLE(
                "oracle.jdbc.driver.OracleDriver",
                "com.vmware.vcloud.common.persist.ExtendedOracleDialect",
                1521,
                "SELECT 1 FROM DUAL"),
        /**
         * Empty strings and port 0; getDatabaseType returns this constant for any folder name it
         * does not match.
         */
        UNKNOWN(
                "",
                "",
                0,
                ""),
        ;

    /**
     * Matched exactly and case-sensitively by getDatabaseType, so "PostgreSQL" matches but
     * "postgresql" does not.
     */
    private static final String FOLDER_ORACLE = "oracle";
    private static final String FOLDER_SQLSERVER = "mssql";
    private static final String FOLDER_POSTGRESQL = "PostgreSQL";

    private final String driverClass;
    private final String hibernateDialect;
    private final int defaultPort;
    private final String connectionValidationQuery;
    /**
     * Filled on first getDriver call. Enum constants are singletons, so one cached driver is
     * shared by every caller of that constant.
     */
    private Driver driver;

    DatabaseType(final String driverClass,
                 final String hibernateDialect,
                 final int defaultPort,
                 final String connectionValidationQuery) {
        this.driverClass = driverClass;
        this.hibernateDialect = hibernateDialect;
        this.defaultPort = defaultPort;
        this.connectionValidationQuery = connectionValidationQuery;
    }

    /**
     * Uses the thread context class loader, falling back to the enum's own loader. A missing class
     * surfaces as BeanInitializationException wrapping the ClassNotFoundException.
     */
    public Driver getDriver() {
        if (driver == null) {
            final Class<?> clazz;
            try {
                ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
                if (classLoader == null) {
                    classLoader = getClass().getClassLoader();
                    if (classLoader == null) {
                        throw new BeanInitializationException("getClassLoader returned null");
                    }
                }
                clazz = classLoader.loadClass(driverClass);
            } catch (ClassNotFoundException e) {
                throw new BeanInitializationException(
                        "Unable to load class for " + driverClass,
                        e);
            }
            // BeanUtils.instantiate calls the no-argument constructor; the cast throws
            // ClassCastException if the class is not a java.sql.Driver.
            driver = Driver.class.cast(BeanUtils.instantiate(clazz));
        }
        return driver;
    }

    public String getDriverClass() {
        return driverClass;
    }

    public String getHibernateDialect() {
        return hibernateDialect;
    }

    public int getDefaultPort() {
        return defaultPort;
    }

    public String getConnectionValidationQuery() {
        return connectionValidationQuery;
    }

    /**
     * Examples: "mssql" gives MS_SQL, "oracle" gives ORACLE, "Oracle" gives UNKNOWN. A null
     * argument throws NullPointerException, since a switch on a null String does.
     */
    public static DatabaseType getDatabaseType(final String dbFolderString) {
        switch (dbFolderString) {
            case FOLDER_ORACLE:
                return ORACLE;
            case FOLDER_POSTGRESQL:
                return POSTGRES;
            case FOLDER_SQLSERVER:
                return MS_SQL;
            default:
                return UNKNOWN;
        }
    }

    /**
     * Unmatched names resolve to UNKNOWN, so this returns "" instead of failing.
     */
    public static String getDriverClass(final String dbType) {
        return getDatabaseType(dbType).driverClass;
    }

    public static String getHibernateDialect(final String dbType) {
        return getDatabaseType(dbType).hibernateDialect;
    }
    @Override
    public String load(String scriptName) throws IOException {
        throw new UnsupportedOperationException(
                "This feature load() is inherited from upgrade framework, not implemented");
    }

}
