/*
 * Builds JDBC URLs with the factory for each database type, from host, port, database name,
 * optional extra properties and optional credentials, and then parses them back. roundTrip checks
 * the exact URL text and that hostname, port and databaseName survive parsing. It returns the
 * parsed map for checks specific to each type.
 */
package com.vmware.vsphere.vcde.dbconfig;

import static org.junit.Assert.assertEquals;

import com.vmware.vsphere.vcde.dbconfig.common.DatabaseURLFactory;
import com.vmware.vsphere.vcde.dbconfig.common.impl.AbstractDatabaseURLFactory;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;

public class DatabaseURLFactoryTest {

   private static Map<String, Object> roundTrip(DatabaseType type, String expectedUrl, Map<String, String> extra,
         String user, String password) {
      DatabaseURLFactory factory = AbstractDatabaseURLFactory.create(type);
      // A null user selects the overload without credentials.
      String url = user == null ? factory.create("dbhost", 1234, "db1", extra)
            : factory.create("dbhost", 1234, "db1", extra, user, password);
      assertEquals(expectedUrl, url);
      Map<String, Object> parsed = factory.parse(url);
      assertEquals("dbhost", parsed.get("hostname"));
      // port comes back as an Integer, so it equals the boxed 1234.
      assertEquals(1234, parsed.get("port"));
      assertEquals("db1", parsed.get("databaseName"));
      return parsed;
   }

   @Test
   public void postgres() {
      roundTrip(DatabaseType.POSTGRES, "jdbc:postgresql://dbhost:1234/db1", null, null, null);
      roundTrip(DatabaseType.POSTGRES, "jdbc:postgresql://dbhost:1234/db1?user=u&password=p", null, "u", "p");
      // the driver decodes the query string: '&', '#' and '=' stay in the password
      String url = AbstractDatabaseURLFactory.create(DatabaseType.POSTGRES).create("dbhost", 1234, "db1", null, "u",
            "p&a#b=c");
      // The check uses the driver's own parseURL, not the factory's parse, so the URL must be
      // correct for the driver itself.
      assertEquals("p&a#b=c", org.postgresql.Driver.parseURL(url, null).getProperty("password"));
   }

   @Test
   public void oracle() {
      // Without credentials the Oracle URL has nothing before the @, and parse reports no
      // username.
      assertEquals(null, roundTrip(DatabaseType.ORACLE, "jdbc:oracle:thin:@dbhost:1234/db1", null, null, null)
            .get("username"));
      // With credentials they sit before the @ as user/password.
      Map<String, Object> parsed = roundTrip(DatabaseType.ORACLE, "jdbc:oracle:thin:u/p@dbhost:1234/db1", null, "u", "p");
      assertEquals("u", parsed.get("username"));
      assertEquals("p", parsed.get("password"));
   }

   @Test
   public void sqlServerParsesThroughTheDriver() {
      // The extra instanceName is appended after databaseName, and parse returns it under the key
      // instance.
      Map<String, Object> parsed = roundTrip(DatabaseType.MS_SQL,
            "jdbc:sqlserver://dbhost:1234;databaseName=db1;instanceName=SQLEXPRESS;user=u;password=p",
            Collections.singletonMap("instanceName", "SQLEXPRESS"), "u", "p");
      assertEquals("u", parsed.get("username"));
      assertEquals("SQLEXPRESS", parsed.get("instance"));
      // a value holding ';', '=' or braces is braced, so the driver reads it whole
      parsed = roundTrip(DatabaseType.MS_SQL, "jdbc:sqlserver://dbhost:1234;databaseName=db1;user={u;x={y}}};password=p",
            null, "u;x={y}", "p");
      // Inside the braces each closing brace is doubled, so u;x={y} is written as {u;x={y}}} and
      // still parses back unchanged.
      assertEquals("u;x={y}", parsed.get("username"));
   }
}
