/*
 * Contract for holding one connection to a database of a fixed type: connect with a URL and
 * credentials, disconnect, check connection state, and expose its script parser and data source.
 */
package com.vmware.vsphere.vcde.dbconfig.common;

import com.vmware.vsphere.vcde.dbconfig.DatabaseType;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

public interface BaseDatabaseContext {
    Connection connect(String jdbcUrl,
                       String username,
                       String password) throws ClassNotFoundException, SQLException;

    void disconnect() throws SQLException;

    Connection getConnection();

    boolean isConnected();

    DatabaseType getDatabaseType();

    SQLScriptParser getSQLScriptParser();

    DataSource getDataSource();
}
