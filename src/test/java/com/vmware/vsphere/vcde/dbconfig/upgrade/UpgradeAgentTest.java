/*
 * Runs the upgrade agent end to end against the test PostgreSQL database and checks the stored
 * schema version, the tables it creates and the lines it logs. Each test starts from a database
 * without cl_config, config or cl_dbversion, and a log4j appender on the agent's logger captures
 * its INFO output into a string for the assertions. Some tests go through main with command-line
 * arguments, others parse the same arguments with ConfigParser and call start directly, which lets
 * them choose view-only mode and the table names. The run is expected to refuse with
 * IllegalStateException when no version can be established or parsed.
 */
package com.vmware.vsphere.vcde.dbconfig.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.vmware.vsphere.vcde.TestDb;
import com.vmware.vsphere.vcde.dbconfig.ConfigParameters;
import com.vmware.vsphere.vcde.dbconfig.ConfigParser;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs UpgradeAgent as its user does, on the shipped "sql" folder and "/upgrade" manifest, against
 * the test PostgreSQL database (tables cl_config, config and cl_dbversion).
 */
public class UpgradeAgentTest {
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();
   /**
    * Collects the agent's log lines, one message per line, so tests can search them; it is cleared
    * between runs where a test checks a second run alone.
    */
   private final StringWriter log = new StringWriter();
   private final WriterAppender appender = new WriterAppender(new PatternLayout("%m%n"), log);
   /**
    * The agent's own logger; the appender is attached in setUp and removed in tearDown so captured
    * output does not leak into other tests.
    */
   private final Logger agentLogger = Logger.getLogger(UpgradeAgent.class.getName());

   /**
    * Builds the agent's command line for a PostgreSQL database at the given URL, with the test
    * credentials and the relative "sql" folder as the last argument, which some tests overwrite.
    */
   private static String[] args(String url) {
      return new String[] { "-dt", "PostgreSQL", "-dj", url, "-du", TestDb.USER, "-dp", TestDb.PASSWORD, "sql" };
   }

   /**
    * Returns the first column of the first row as a string, or null when the query yields no rows,
    * so absence and SQL NULL both read as null.
    */
   private static String query(String sql) throws Exception {
      try (Connection c = TestDb.connect(); ResultSet rs = c.createStatement().executeQuery(sql)) {
         return rs.next() ? rs.getString(1) : null;
      }
   }

   /**
    * Runs the statements in order on one connection and statement; the first failure aborts the
    * rest.
    */
   private static void exec(String... sqls) throws Exception {
      try (Connection c = TestDb.connect(); Statement s = c.createStatement()) {
         for (String sql : sqls) {
            s.execute(sql);
         }
      }
   }

   /**
    * Reads the stored schema version; query returns null when the row does not exist.
    */
   private static final String VERSION = "SELECT value FROM cl_config WHERE name = 'database.schema.version'";

   @Before
   public void setUp() throws Exception {
      // Drops all three tables in one statement so each test starts as if the agent had never run,
      // whatever an earlier test left behind.
      exec("DROP TABLE IF EXISTS cl_config, config, cl_dbversion");
      // INFO is needed so the completion message reaches the appender.
      agentLogger.setLevel(Level.INFO);
      agentLogger.addAppender(appender);
   }

   @After
   public void tearDown() {
      agentLogger.removeAppender(appender);
   }

   @Test
   public void freshDatabaseIsUpgradedOnceAndSecondRunChangesNothing() throws Exception {
      UpgradeAgent.main(args(TestDb.URL));
      assertEquals("1.0.0", query(VERSION));
      assertEquals("0", query("SELECT count(*) FROM config"));
      // The log is passed as the assertion message so a failure shows what the agent printed.
      assertTrue(log.toString(), log.toString().contains("Initialization to 1.0.0 completed."));

      // A row added between runs must survive the second run, proving the second run does not
      // recreate config.
      exec("INSERT INTO config VALUES ('kept', 'yes')");
      // Clears the buffer so the assertions below see only the second run's output.
      log.getBuffer().setLength(0);
      UpgradeAgent.main(args(TestDb.URL));
      assertFalse(log.toString(), log.toString().toLowerCase().contains("failed"));
      assertTrue(log.toString().contains("Initialization to 1.0.0 completed."));
      // Exactly one row in cl_config shows the second run did not add another version row.
      assertEquals("1", query("SELECT count(*) FROM cl_config"));
      assertEquals("1.0.0", query(VERSION));
      assertEquals("yes", query("SELECT value FROM config WHERE name = 'kept'"));
   }

   @Test
   public void legacyVersionTableSeedsVersionAndSkipsTheFirstStep() throws Exception {
      // An empty legacy version table seeds the version, so the step that would create config must
      // not run.
      exec("CREATE TABLE cl_dbversion (version VARCHAR(20))");
      UpgradeAgent.main(args(TestDb.URL));
      assertEquals("1.0.0", query(VERSION));
      // to_regclass yields NULL for a table that does not exist, so a null here means config was
      // never created.
      assertNull(query("SELECT to_regclass('config')"));
      assertTrue(log.toString().contains("Initialization to 1.0.0 completed."));
   }

   @Test
   public void viewOnlyPrintsTheSqlAndOpensNoConnection() throws Exception {
      // Nothing listens on port 1: a connection attempt, or the version check, would fail the run.
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      PrintStream stdout = System.out;
      // Captures standard output, where view-only mode prints its SQL; the original stream is
      // restored in the finally block.
      System.setOut(new PrintStream(out, true));
      try {
         ConfigParameters params = new ConfigParser().parse(args("jdbc:postgresql://localhost:1/none"));
         // Runs view-only twice, with null table names and with the names used elsewhere in these
         // tests; each run must print the statement without connecting.
         new UpgradeAgent(null).start(params, true, null, null);
         new UpgradeAgent(null).start(params, true, "cl_config", "cl_dbversion");
      } finally {
         System.setOut(stdout);
      }
      // Splitting on a statement that appears twice gives three pieces, so exactly one CREATE
      // TABLE config per run is expected.
      assertEquals(out.toString(), 3, out.toString().split("CREATE TABLE config \\(name VARCHAR\\(255\\)").length);
   }

   @Test
   public void runWithoutAKnownVersionIsRefused() throws Exception {
      // A SQL folder without upgrade-config.sql: cl_config cannot be created.
      String[] noScript = args(TestDb.URL);
      // Replaces the "sql" folder with an empty temporary folder, so no upgrade script can be
      // found.
      noScript[noScript.length - 1] = tmp.getRoot().getPath();
      try {
         // Without cl_config, cl_dbversion or a script to create them, no version is known and
         // start must throw before any step runs.
         new UpgradeAgent(null).start(new ConfigParser().parse(noScript), false, "cl_config", "cl_dbversion");
         fail();
      } catch (IllegalStateException expected) {
         assertNull(query("SELECT to_regclass('config')"));
      }

      // A version row whose value is not a version string must also stop the run.
      exec("CREATE TABLE cl_config (name VARCHAR(255) PRIMARY KEY, value VARCHAR(4000))",
            "INSERT INTO cl_config VALUES ('database.schema.version', 'one')");
      try {
         new UpgradeAgent(null).start(new ConfigParser().parse(args(TestDb.URL)), false, "cl_config", "cl_dbversion");
         fail();
      } catch (IllegalStateException expected) {
         assertEquals("Unable to parse database version", expected.getMessage());
      }
      // Neither refused run may have created config.
      assertNull(query("SELECT to_regclass('config')"));
   }
}
