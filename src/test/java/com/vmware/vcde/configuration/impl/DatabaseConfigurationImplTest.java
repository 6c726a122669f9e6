/*
 * Writes settings through DatabaseConfigurationImpl into a freshly recreated two-column table on
 * the test PostgreSQL database. It then reads them back through a second instance over the same
 * pool, and counts the table's rows over a separate connection.
 */
package com.vmware.vcde.configuration.impl;

import static org.junit.Assert.assertEquals;

import com.vmware.vsphere.vcde.TestDb;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;

import org.apache.commons.configuration.BaseConfiguration;
import org.apache.commons.dbcp.BasicDataSource;
import org.junit.Test;

public class DatabaseConfigurationImplTest {

    @Test
    public void storesAndReadsSettingsInTable() throws Exception {
        try (Connection c = TestDb.connect(); Statement s = c.createStatement()) {
            s.execute("DROP TABLE IF EXISTS dg_config");
            s.execute("CREATE TABLE dg_config (name VARCHAR(255), value VARCHAR(1024))");
        }
        // a pool without auto-commit, as DataSourceFactory builds by default
        BasicDataSource ds = new BasicDataSource();
        ds.setUrl(TestDb.URL);
        ds.setUsername(TestDb.USER);
        ds.setPassword(TestDb.PASSWORD);
        ds.setDefaultAutoCommit(false);
        DatabaseConfigurationImpl config = new DatabaseConfigurationImpl(ds, "dg_config");
        config.setProperty("hosts", "a,b,c");
        BaseConfiguration src = new BaseConfiguration();
        src.addProperty("port", 8080);
        src.addProperty("names", Arrays.asList("x", "y"));
        // Copying src stores port and both items of names; the later setProperty overwrites port
        // rather than adding a row.
        config.setAutoSaveConfig(src);
        config.setProperty("port", 9090);

        // A second instance must see every value, so the writes were committed even though
        // auto-commit is off.
        DatabaseConfigurationImpl reread = new DatabaseConfigurationImpl(ds, "dg_config");
        assertEquals("a,b,c", reread.getString("hosts"));
        assertEquals(9090, reread.getInt("port"));
        assertEquals(Arrays.asList("x", "y"), reread.getList("names"));
        ds.close();
        try (Connection c = TestDb.connect(); Statement s = c.createStatement();
                ResultSet rs = s.executeQuery("SELECT count(*) FROM dg_config")) {
            rs.next();
            // Four rows: hosts, port, and one row for each of x and y in names. The value a,b,c
            // stays a single row and is read back whole.
            assertEquals(4, rs.getInt(1));
        }
    }
}
