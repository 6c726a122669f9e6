package com.vmware.vsphere.vcde;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * The PostgreSQL database the tests use, set by the system properties db.host, db.port, db.user,
 * db.password and db.name (defaults localhost, 5432, vcde, vcde, vcde).
 */
public final class TestDb {
    public static final String HOST = System.getProperty("db.host", "localhost");
    public static final String PORT = System.getProperty("db.port", "5432");
    public static final String USER = System.getProperty("db.user", "vcde");
    public static final String PASSWORD = System.getProperty("db.password", "vcde");
    public static final String NAME = System.getProperty("db.name", "vcde");
    public static final String URL = "jdbc:postgresql://" + HOST + ":" + PORT + "/" + NAME;

    private TestDb() {
    }

    public static Connection connect() throws SQLException {
        return DriverManager.getConnection(URL, USER, PASSWORD);
    }
}
