package com.vmware.vsphere.vcde;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Driver;

import org.apache.commons.io.IOUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.BeanInitializationException;

/**
 * Supported database types.
 */
public enum DatabaseType {
    MS_SQL("com.microsoft.sqlserver.jdbc.SQLServerDriver",
            "com.vmware.vsphere.vcde.persist.ExtendedSQLServerDialect", 1433, "SELECT 1", new DefaultSQLScriptLoader("mssql")),
    POSTGRES("org.postgresql.Driver", "com.vmware.vsphere.vcde.persist.ExtendedPostgreSQLDialect", 5432, "SELECT VERSION()", new DefaultSQLScriptLoader("vpostgres")),
    ORACLE("oracle.jdbc.driver.OracleDriver","com.vmware.vsphere.vcde.persist.ExtendedOracleDialect", 1521, "SELECT 1 FROM DUAL", new DefaultSQLScriptLoader("oracle")),
    HSQLDB("org.hsqldb.jdbcDriver","com.vmware.vsphere.vcde.persist.ExtendedHSQLDialect", 9001, "SELECT 1 FROM test", new DefaultSQLScriptLoader()),
    /**
     * Has no script loader, so load() throws UnsupportedOperationException for it.
     */
    UNKNOWN("","",0, "");

    private static final String JDBC_ORACLE = "oracle";
    private static final String JDBC_SQLSERVER = "sqlserver";
    private static final String JDBC_POSTGRESQL = "postgresql";
    private static final String JDBC_HSQLDB = "hsqldb";

    private final String driverClass;
    private final String hibernateDialect;
    private final int defaultPort;
    private final String connectionValidationQuery;
    private Driver driver;
    private final SQLScriptLoader scriptLoader;

    DatabaseType(String driverClass, String hibernateDialect, int defaultPort, String connectionValidationQuery) {
        this(driverClass, hibernateDialect, defaultPort, connectionValidationQuery, null);
    }

    DatabaseType(String driverClass, String hibernateDialect, int defaultPort, String connectionValidationQuery, SQLScriptLoader scriptLoader) {
        this.driverClass = driverClass;
        this.hibernateDialect = hibernateDialect;
        this.defaultPort = defaultPort;
        this.connectionValidationQuery = connectionValidationQuery;
        this.scriptLoader = scriptLoader;
    }

    /**
     * Loads and instantiates the driver on first call, then caches it on the enum constant. A
     * missing class becomes BeanInitializationException.
     */
    public Driver getDriver() {
        if (driver == null) {
            Class<?> clazz;
            try {
                clazz = getClass().getClassLoader().loadClass(driverClass);
            } catch (ClassNotFoundException e) {
                throw new BeanInitializationException("Unable to load class for " + driverClass, e);
            }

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
     * Parse a JDBC URL and determine its DatabaseType.
     * @param jdbcUrl
     * @return the DatabaseType
     */
    public static DatabaseType getDatabaseType(String jdbcUrl) {
        // All JDBC URLs have the format jdbc:<driver>:<driver-specific-chars>
        String[] fields = jdbcUrl.split(":");
        if (fields.length > 2) {
            String dbTypeString = fields[1];
            if (JDBC_POSTGRESQL.equals(dbTypeString)) {
                return POSTGRES;
            }
            if (JDBC_SQLSERVER.equals(dbTypeString)) {
                return MS_SQL;
            }
            if (JDBC_ORACLE.equals(dbTypeString)) {
                return ORACLE;
            }
            if (JDBC_HSQLDB.equals(dbTypeString)) {
                return HSQLDB;
            }
        }
        return UNKNOWN;
    }

    /**
     * Get the driver class name for the given JDBC URL. This is a convenience
     * wrapper around getDatabaseType(url).getDriverClass().
     * @param jdbcUrl The JDBC URL to query.
     * @return The driver class name.
     */
    public static String getDriverClass(String jdbcUrl) {
        // Never null for a non-null URL; an unrecognised URL gives the empty string.
        return getDatabaseType(jdbcUrl).driverClass;
    }

    /**
     * Get the Hibernate dialect for the given JDBC URL. This is a convenience
     * wrapper around getDatabaseType(url).getHibernateDialect().
     * @param jdbcUrl The JDBC URL to query.
     * @return The Hibernate dialect to use.
     */
    public static String getHibernateDialect(String jdbcUrl) {
        return getDatabaseType(jdbcUrl).hibernateDialect;
    }

    /**
     * Loads SQL scripts from classpath.
     */
    private static class DefaultSQLScriptLoader implements SQLScriptLoader {
        /**
         * Subdirectory, may be empty or null.
         * If not empty, then the path is
         * /db/subDir/fileName
         */
        private final String subDir;

        DefaultSQLScriptLoader() {
            this.subDir = "";
        }

        DefaultSQLScriptLoader(String subDir) {
            this.subDir = subDir;
        }

        /**
         * Uses "/" explicitly because classpath resource names use forward slashes on every
         * platform. "mssql" and "x.sql" give "/db/mssql/x.sql".
         */
        private InputStream getDbResource(String fileName) {
            // do not use File.separator
            String filePath = subDir == null || subDir.isEmpty() ? "/db/" + fileName : "/db/" + subDir + "/" + fileName;
            return getResource(filePath);
        }

        protected InputStream getResource(String resourceName) {
            InputStream stream = getClass().getResourceAsStream(resourceName);
            // A missing script is reported as AssertionError, not IOException.
            if (stream == null){
                throw new AssertionError("resource " + resourceName + " cannot be found");
            }
            return stream;
        }

        @Override
        public String load(String fileName) throws IOException {
            try (InputStream resource = getDbResource(fileName)) {
                return IOUtils.toString(resource);
            }
        }
    }

    /**
     * An interface that loads the SQL for a given script name.
     */
    private interface SQLScriptLoader {
        String load(String scriptName) throws IOException;
    }

    /**
     * Loads the SQL for a given script name.
     * @param scriptName
     * @return the SQL of the script
     * @throws IOException
     */
    public String load(String scriptName) throws IOException{

        // Only constants built with a script loader support this.
        if (scriptLoader==null) {
         throw new UnsupportedOperationException("DatabaseType " + name() + " does not support script loading.");
        }

        return scriptLoader.load(scriptName);
    }
}
