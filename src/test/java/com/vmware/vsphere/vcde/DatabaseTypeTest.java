/*
 * Exercises DatabaseType's lookup from a JDBC URL, the driver, dialect and validation query it
 * supplies, and its loading of per-database SQL resources. The PostgreSQL case connects to the
 * live test database; the other types only load driver and dialect classes, so those drivers must
 * be on the test classpath.
 */
package com.vmware.vsphere.vcde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Properties;

import org.hibernate.dialect.Dialect;
import org.junit.Test;

public class DatabaseTypeTest {

   @Test
   public void postgresFromJdbcUrl() throws Exception {
      DatabaseType type = DatabaseType.getDatabaseType(TestDb.URL);
      assertEquals(DatabaseType.POSTGRES, type);
      assertEquals("org.postgresql.Driver", DatabaseType.getDriverClass(TestDb.URL));
      Properties login = new Properties();
      login.setProperty("user", TestDb.USER);
      login.setProperty("password", TestDb.PASSWORD);
      // Connects through the driver instance directly rather than DriverManager, and runs the
      // type's validation query, which must return at least one row.
      try (Connection con = type.getDriver().connect(TestDb.URL, login);
            ResultSet rs = con.createStatement()
                  .executeQuery(type.getConnectionValidationQuery())) {
         assertTrue(rs.next());
      }
      // load returns the resource text including its trailing newline.
      assertEquals("SELECT 1\n", type.load("ps_check.sql"));
      String missing = null;
      try {
         type.load("ps_none.sql");
      } catch (AssertionError e) {
         missing = e.getMessage();
      }
      // A missing resource raises an AssertionError whose message gives the lookup path. If load
      // stopped throwing, missing would stay null and this assertion would fail.
      assertEquals("resource /db/vpostgres/ps_none.sql cannot be found", missing);
   }

   @Test
   public void otherUrls() throws Exception {
      String[] urls = {"jdbc:sqlserver://db:1433;databaseName=x", "jdbc:oracle:thin:@db:1521:x",
            "jdbc:postgresql://db/x"};
      for (String url : urls) {
         DatabaseType type = DatabaseType.getDatabaseType(url);
         assertEquals(type.getDriverClass(), type.getDriver().getClass().getName());
         // The dialect name must name a class that has a no-argument constructor and is a
         // Hibernate Dialect.
         assertTrue(Class.forName(DatabaseType.getHibernateDialect(url)).getDeclaredConstructor()
               .newInstance() instanceof Dialect);
      }
      assertEquals(DatabaseType.MS_SQL, DatabaseType.getDatabaseType(urls[0]));
      assertEquals(DatabaseType.ORACLE, DatabaseType.getDatabaseType(urls[1]));
      assertEquals(DatabaseType.UNKNOWN, DatabaseType.getDatabaseType("jdbc:mysql://db/x"));
      // An unrecognised scheme and a string that is not a JDBC URL both map to UNKNOWN, and
      // UNKNOWN refuses to load resources.
      assertEquals(DatabaseType.UNKNOWN, DatabaseType.getDatabaseType("postgresql"));
      try {
         DatabaseType.UNKNOWN.load("ps_check.sql");
         fail();
      } catch (UnsupportedOperationException expected) {
      }
   }
}
