/*
 * Base for database contexts that hold one pooled connection. create maps a DatabaseType to the
 * concrete context with its matching script parser. connect builds a data source and takes one
 * connection from it, and the shared state stays until disconnect closes and clears both. connect
 * and disconnect are synchronized; the fields are volatile so the unsynchronized getters see their
 * writes.
 */
package com.vmware.vsphere.vcde.dbconfig.common.impl;

import com.vmware.vsphere.vcde.DataSourceFactory;
import com.vmware.vsphere.vcde.dbconfig.DatabaseType;
import com.vmware.vsphere.vcde.dbconfig.common.BaseDatabaseContext;
import com.vmware.vsphere.vcde.dbconfig.common.SQLScriptParser;
import com.vmware.vsphere.vcde.dbconfig.mssql.SQLServerDatabaseContext;
import com.vmware.vsphere.vcde.dbconfig.mssql.SQLServerScriptParser;
import com.vmware.vsphere.vcde.dbconfig.oracle.OracleDatabaseContext;
import com.vmware.vsphere.vcde.dbconfig.oracle.OracleScriptParser;
import com.vmware.vsphere.vcde.dbconfig.postgres.PostgresDatabaseContext;
import com.vmware.vsphere.vcde.dbconfig.postgres.PostgresScriptParser;
import com.vmware.vsphere.vcde.logging.Logger;
import com.vmware.vsphere.vcde.logging.helper.LoggerHelper;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;

public abstract class AbstractDatabaseContext
        implements BaseDatabaseContext {

    private static final Logger log = LoggerHelper.getLogger(AbstractDatabaseContext.class.getName());

    /**
     * Pool sizing passed to the data source factory: at most 50 active and 25 idle connections,
     * with 1 idle minimum and 1 opened initially.
     */
    private static final int MAX_CONNECTIONS = 50;
    private static final int MAX_IDLE_CONNECTIONS = 25;
    private static final int MIN_CONNECTIONS = 1;
    private static final String DEFAULT_DB_COLLATION = "generic_m";

    protected final SQLScriptParser sqlScriptParser;
    /**
     * Null before connect and after disconnect.
     */
    protected volatile Connection jdbcConnection;
    private volatile DataSource dataSource;

    public static BaseDatabaseContext create(final DatabaseType databaseType) {
        return create_int(databaseType);
    }

    /**
     * UNKNOWN reaches the default branch and is logged, then rejected with
     * IllegalArgumentException; a null type throws NullPointerException at the switch.
     */
    protected static BaseDatabaseContext create_int(final DatabaseType databaseType) {
        BaseDatabaseContext databaseConfiguration;
        switch (databaseType) {
            case MS_SQL:
                databaseConfiguration = new SQLServerDatabaseContext(
                        new SQLServerScriptParser());
                break;
            case POSTGRES:
                databaseConfiguration = new PostgresDatabaseContext(
                        new PostgresScriptParser());
                break;
            case ORACLE:
                databaseConfiguration = new OracleDatabaseContext(
                        new OracleScriptParser());
                break;
            default:
                log.error("DatabaseType is unknown: " + databaseType);
                throw new IllegalArgumentException("DatabaseType is unknown: " + databaseType);
        }
        return databaseConfiguration;
    }

    protected AbstractDatabaseContext(final SQLScriptParser sqlScriptParser) {
        this.sqlScriptParser = sqlScriptParser;
    }

    @Override
    public synchronized Connection connect(final String jdbcUrl,
                                           final String username,
                                           final String password) throws ClassNotFoundException, SQLException {
        // When already connected, the existing connection is returned and the new URL and
        // credentials are ignored, e.g. connect(urlA) then connect(urlB) still yields the urlA
        // connection.
        if (!isConnected()) {
            dataSource = createDataSource(jdbcUrl, username, password);
            jdbcConnection = dataSource.getConnection();
            // The factory is configured with auto-commit off, so each connection handed out here
            // is switched on, making every statement commit by itself.
            if (!jdbcConnection.getAutoCommit()) {
                jdbcConnection.setAutoCommit(true);
            }
        }
        return jdbcConnection;
    }

    @Override
    public synchronized void disconnect() throws SQLException {
        if (jdbcConnection != null && !jdbcConnection.isClosed()) {
            jdbcConnection.close();
            jdbcConnection = null;
        }
        // Closed and cleared even when the connection was already closed, so the pool's idle
        // connections are released and the next connect builds a new data source.
        if (dataSource instanceof BasicDataSource) {
            ((BasicDataSource) dataSource).close();
        }
        dataSource = null;
    }

    @Override
    public SQLScriptParser getSQLScriptParser() {
        return sqlScriptParser;
    }

    /**
     * An SQLException from isClosed is logged and reported as not connected.
     */
    @Override
    public boolean isConnected() {
        try {
            if (jdbcConnection != null && !jdbcConnection.isClosed()) {
                return true;
            }
        } catch (final SQLException e) {
            log.error(e, "Error in isConnected()");
        }
        return false;
    }

    @Override
    public abstract DatabaseType getDatabaseType();

    private DataSource createDataSource(String jdbcUrl, String username, String password) {

        DataSourceFactory factory = new DataSourceFactory();
        factory.setUsername(username);
        factory.setPassword(password);
        factory.setUrl(jdbcUrl);
        factory.setMaxActive(MAX_CONNECTIONS);
        factory.setMaxIdle(MAX_IDLE_CONNECTIONS);
        factory.setMinIdle(MIN_CONNECTIONS);
        factory.setInitialSize(MIN_CONNECTIONS);
        factory.setCollation(DEFAULT_DB_COLLATION);
        // The pool's default; connect turns auto-commit back on for the connection it keeps.
        factory.setAutoCommit(false);
        return factory.getObject();
    }

    /**
     * Null until connect succeeds and again after disconnect.
     */
    @Override
    public DataSource getDataSource() {
        return dataSource;
    }

    /**
     * Only returns the held connection; it never opens one, so it is null before connect.
     */
    @Override
    public Connection getConnection() {
        return jdbcConnection;
    }
}
