/*
 * Each test writes scripts and config files into a temporary folder and runs the agent there
 * through run. It then reads rows back from the test PostgreSQL database to see which statements
 * took effect. The tests cover connection settings given by flags or by properties files, running
 * a folder in name order, an explicit order file, raw files sent unsplit, exit codes, and pool
 * shutdown in process.
 */
package com.vmware.vsphere.vcde.dbconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vmware.vsphere.vcde.TestDb;
import com.vmware.vsphere.vcde.dbconfig.common.BaseDatabaseContext;
import com.vmware.vsphere.vcde.dbconfig.common.impl.AbstractDatabaseContext;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.dbcp.BasicDataSource;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs ConfigAgent as its user does, in a child JVM (it ends with System.exit), on the test
 * PostgreSQL database.
 */
public class ConfigAgentTest {
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();
   /**
    * Holds the output of the last run, so that assertions can show it as their message.
    */
   private String out;

   private int run(String... args) throws Exception {
      List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
            System.getProperty("java.class.path"), ConfigAgent.class.getName()));
      cmd.addAll(Arrays.asList(args));
      // Running in the temporary folder makes relative paths such as sql and missing.properties
      // resolve inside it. Merging stderr into stdout leaves a single stream to read.
      Process p = new ProcessBuilder(cmd).directory(tmp.getRoot()).redirectErrorStream(true).start();
      // All output is read before waitFor, so the child cannot block forever on a full output
      // pipe.
      out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
      return p.waitFor();
   }

   private String write(String name, String text) throws Exception {
      File f = new File(tmp.getRoot(), name);
      // Creates parent folders so that names such as sql/01.sql can be written.
      f.getParentFile().mkdirs();
      Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
      return f.getPath();
   }

   private static List<String> ids(String table) throws Exception {
      List<String> ids = new ArrayList<>();
      try (Connection c = TestDb.connect();
            ResultSet rs = c.createStatement().executeQuery("SELECT id FROM " + table + " ORDER BY id")) {
         while (rs.next())
            ids.add(rs.getString(1));
      }
      return ids;
   }

   @Test
   public void folderRunsInNameOrderWithUrlFromHostPortAndInstance() throws Exception {
      // The function body has semicolons inside dollar quoting, and it must run as one statement
      // for the function to be created.
      write("sql/01_create.sql", "-- table and a function with inner semicolons\n"
            + "DROP TABLE IF EXISTS ca_folder;\nCREATE TABLE ca_folder (id int);\n"
            + "CREATE OR REPLACE FUNCTION ca_two() RETURNS int AS $$\nBEGIN\n  RETURN 2;\nEND;\n$$ LANGUAGE plpgsql;\n");
      write("sql/02_insert.sql", "INSERT INTO ca_folder VALUES (1); -- plain\n\nINSERT INTO ca_folder\n  VALUES (ca_two());\n");
      // readme.txt is not an .sql file and must be skipped; running its text as SQL would break
      // the exit code check.
      write("sql/readme.txt", "not sql");
      // Host, port and instance flags replace a JDBC URL, so the agent must build the URL itself.
      // 01 must run before 02 by name, or the insert would hit a missing table.
      assertEquals(out, 0, run("-dt", "PostgreSQL", "-dh", TestDb.HOST, "-do", TestDb.PORT, "-di", TestDb.NAME,
            "-du", TestDb.USER, "-dp", TestDb.PASSWORD, "sql"));
      // Row 2 comes from calling ca_two, which proves the function was created whole.
      assertEquals(Arrays.asList("1", "2"), ids("ca_folder"));
   }

   @Test
   public void configFilesOrderFileAndRawFile() throws Exception {
      // Two property formats are used: vcdb.properties with url and dbtype keys, and db.properties
      // with keys prefixed by database.
      String vcdb = write("vcdb.properties", "url=" + TestDb.URL + "\ndbtype=PostgreSQL\nusername=" + TestDb.USER
            + "\npassword=" + TestDb.PASSWORD + "\n");
      String db = write("db.properties", "database.jdbcUrl=" + TestDb.URL + "\ndatabase.type=PostgreSQL\n"
            + "database.username=" + TestDb.USER + "\ndatabase.password=" + TestDb.PASSWORD + "\n");
      write("sql/a.sql", "INSERT INTO ca_order VALUES (1);\n");
      write("sql/b.sql", "DROP TABLE IF EXISTS ca_order;\nCREATE TABLE ca_order (id int);\n");
      write("sql/c.sql", "not run;\n");
      // The order file has a comment line, a blank line and an indented name, none of which may
      // break it. It lists b before a so that the table exists before the insert. c.sql is left
      // out, so its invalid text never runs.
      String order = write("order.txt", "# b creates the table\n\nb.sql\n  a.sql\n");
      assertEquals(out, 0, run("-c", vcdb, "-o", order, "sql"));
      assertEquals(Arrays.asList("1"), ids("ca_order"));

      // The parser would split the block at its inner semicolon; -r sends the file whole.
      String raw = write("raw.sql", "DO $$\nBEGIN\n  INSERT INTO ca_order VALUES (2);\nEND\n$$;\n");
      // Run with -r and no folder, only the raw file is executed.
      assertEquals(out, 0, run("-c", db, "-r", raw));
      assertEquals(Arrays.asList("1", "2"), ids("ca_order"));
   }

   @Test
   public void disconnectClosesThePool() throws Exception {
      // Connects in process, not in a child JVM, so the pool can be inspected.
      BaseDatabaseContext context = AbstractDatabaseContext.create(DatabaseType.POSTGRES);
      context.connect(TestDb.URL, TestDb.USER, TestDb.PASSWORD);
      BasicDataSource pool = (BasicDataSource) context.getDataSource();
      context.disconnect();
      // No idle connections remain once disconnect has closed the pool.
      assertEquals(0, pool.getNumIdle());
   }

   @Test
   public void exitCodes() throws Exception {
      write("sql/01.sql", "DROP TABLE IF EXISTS ca_fail;\nCREATE TABLE ca_fail (id int);\nINSERT INTO ca_fail VALUES (1);\n"
            + "SELECT * FROM ca_no_such_table;\nINSERT INTO ca_fail VALUES (2);\n");
      write("sql/02.sql", "INSERT INTO ca_fail VALUES (3);\n");
      // The failing SELECT ends the run with exit code 106. Row 1, inserted before it, remains;
      // the insert of 2 after it and all of 02.sql never take effect.
      assertEquals(out, 106, run("-dt", "PostgreSQL", "-dj", TestDb.URL, "-du", TestDb.USER, "-dp", TestDb.PASSWORD, "sql"));
      assertEquals(Arrays.asList("1"), ids("ca_fail"));

      // A properties file that does not exist gives exit code 101.
      assertEquals(out, 101, run("-c", "missing.properties", "sql"));
      // With no script folder the agent prints its usage and exits with 122. The usage lists the
      // accepted -dt values; whitespace is collapsed before the check because the help text may
      // wrap.
      assertEquals(out, 122, run("-dt", "PostgreSQL", "-dj", TestDb.URL, "-du", TestDb.USER, "-dp", TestDb.PASSWORD));
      assertTrue(out, out.contains("usage: ConfigAgent")
            && out.replaceAll("\\s+", " ").contains("one of mssql, oracle or PostgreSQL."));
      // A folder with no connection settings also prints the usage and exits with 122.
      assertEquals(out, 122, run("sql"));
      assertTrue(out, out.contains("usage: ConfigAgent"));
   }
}
