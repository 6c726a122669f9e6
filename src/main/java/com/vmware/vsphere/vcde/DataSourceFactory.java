package com.vmware.vsphere.vcde;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;

/**
 * Builds a pooled DataSource for a JDBC URL. The driver class and the validation query come from
 * the DatabaseType of the URL; Oracle pools are wrapped to set the session collation and the
 * auto-commit mode on each connection.
 */
public class DataSourceFactory {
    private String username;
    private String password;
    private String url;
    private int maxActive;
    private int maxIdle;
    private int minIdle;
    private int initialSize;
    private String collation;
    private boolean autoCommit;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMaxActive(int maxActive) {
        this.maxActive = maxActive;
    }

    public void setMaxIdle(int maxIdle) {
        this.maxIdle = maxIdle;
    }

    public void setMinIdle(int minIdle) {
        this.minIdle = minIdle;
    }

    public void setInitialSize(int initialSize) {
        this.initialSize = initialSize;
    }

    public void setCollation(String collation) {
        this.collation = collation;
    }

    public void setAutoCommit(boolean autoCommit) {
        this.autoCommit = autoCommit;
    }

    /**
     * Returns a new pool on every call; no connection is opened until one is asked for.
     */
    public DataSource getObject() {
        DatabaseType databaseType = DatabaseType.getDatabaseType(url);
        BasicDataSource ds = new BasicDataSource();
        ds.setDriverClassName(databaseType.getDriverClass());
        ds.setUrl(url);
        ds.setUsername(username);
        ds.setPassword(password);
        ds.setMaxActive(maxActive);
        ds.setMaxIdle(maxIdle);
        ds.setMinIdle(minIdle);
        ds.setInitialSize(initialSize);
        ds.setValidationQuery(databaseType.getConnectionValidationQuery());
        ds.setDefaultAutoCommit(autoCommit);
        if (databaseType == DatabaseType.ORACLE) {
            OracleWrappedPoolDataSource wrapped = new OracleWrappedPoolDataSource(ds, collation);
            wrapped.setAutoCommit(autoCommit);
            return wrapped;
        }
        return ds;
    }
}
