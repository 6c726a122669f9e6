/*
 * Runs a list of SQL script files against a database and then ends the JVM with an exit code for
 * success or failure. main turns the command line into ConfigParameters through ConfigParser, and
 * start then runs the scripts. start picks a database context for the configured type unless one
 * was supplied, opens one connection and runs the scripts in list order. Each script is read whole
 * and is either sent as one statement or split by the context's SQL parser. The statements run one
 * at a time, and the connection is released when the run ends, whether it succeeded or failed.
 */
package com.vmware.vsphere.vcde.dbconfig;

import com.vmware.vsphere.vcde.dbconfig.common.BaseDatabaseContext;
import com.vmware.vsphere.vcde.dbconfig.common.ExitReason;
import com.vmware.vsphere.vcde.dbconfig.common.SQLScriptParser;
import com.vmware.vsphere.vcde.dbconfig.common.impl.AbstractDatabaseContext;
import com.vmware.vsphere.vcde.logging.Logger;
import com.vmware.vsphere.vcde.logging.helper.LoggerHelper;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ConfigAgent {
   private ConfigParameters configParams = null;
   /**
    * Supplied by the two-argument constructor; with the one-argument constructor, start creates it
    * from the configured database type.
    */
   private BaseDatabaseContext dbContext = null;
   /**
    * Platform line separator, also used by ConfigAgentMessage to build the help text.
    */
   static final String NL = System.getProperty("line.separator");
   private static final Logger log = LoggerHelper.getLogger(ConfigAgent.class.getName());

   public ConfigAgent(final ConfigParameters params) {
      configParams = params;
   }

   public ConfigAgent(final ConfigParameters params, final BaseDatabaseContext dbContext) {
      this.configParams = params;
      this.dbContext = dbContext;
   }

   /**
    * ConfigParser exits the process itself on bad input, so params is set whenever parse returns;
    * start then ends the process with its own exit code.
    */
   public static void main(final String[] args) {
      try {

         ConfigParser configParser = new ConfigParser();

         ConfigParameters params = configParser.parse(args);

         assert (params != null);

         ConfigAgent agent = new ConfigAgent(params);

         agent.start();
      } catch (SQLException ex) {
         log.error(ex, "Error when executing the SQL statements from the SQL script.");
      }
   }

   public void start() throws SQLException {
      log.info(ConfigAgentMessage.PROCESS_START);

      boolean succeeded = false;

      if (dbContext == null)
         dbContext = AbstractDatabaseContext.create(configParams.getDbType());

      succeeded = runSQLScripts(configParams.getSqlScriptsPath(), configParams.getSqlScriptList(), configParams
            .isUseSQLParser());

      // Exit code OTHER when any script failed or could not be read, SUCCESS otherwise; the
      // process ends here in both cases.
      if (!succeeded) {
         log.info(ConfigAgentMessage.PROCESS_END_WITH_ERROR);
         System.exit(ExitReason.OTHER.code());
      } else {
         log.info(ConfigAgentMessage.PROCESS_END);
         System.exit(ExitReason.SUCCESS.code());
      }
   }

   /**
    * Each script path is scriptHome, File.separator and the name joined, e.g. "/opt/sql" and
    * "01.sql" give "/opt/sql/01.sql". A script that cannot be read stops the loop with false,
    * while the scripts before it have already run. An SQL failure propagates as SQLException.
    */
   public boolean runSQLScripts(Connection conn, String scriptHome, String[] scripts, boolean useSQLParser)
         throws SQLException {
      for (String scriptName : scripts) {
         log.debug("executing sql script ''{0}''", scriptName);
         log.info(new StringBuilder().append(ConfigAgentMessage.LOADING_SCRIPT).append(scriptName).toString());
         
         String scriptFullPath = scriptHome + File.separator + scriptName;
         String sqlContent = null;
         try {
            sqlContent = FileUtils.getFileContent(scriptFullPath);
         } catch (IOException ioe) {
            log.error(ioe, "Unable to load sql scripts from file ''{0}''", scriptFullPath);
            return false;
         }
         List<String> statements;
         // Without the parser, the whole file text goes to the driver in one execute call.
         if (useSQLParser == false) {
            statements = Collections.singletonList(sqlContent);
         } else {
            SQLScriptParser parser = dbContext.getSQLScriptParser();
            statements = parser.parseSQL(sqlContent);
            log.debug(new StringBuilder().append("Number of sql statements is ").append(statements.size()).toString());
         }
         callScript(conn, statements);
      }
      return true;
   }

   /**
    * Connects with the configured URL and credentials, then delegates. Any exception, SQL failures
    * included, is logged and reported as false. The finally block disconnects the context after
    * success, failure or an exception.
    */
   public boolean runSQLScripts(String scriptHome, String[] scripts, boolean useSQLParser) throws SQLException {
      try {
         Connection conn = dbContext.connect(configParams.getJdbcUrl(), configParams.getDbUsername(), configParams
               .getDbPassword());

         return runSQLScripts(conn, scriptHome, scripts, useSQLParser);

      } catch (Exception e) {
         log.error(e, "Error when processing the sql script file.");
         return false;
      } finally {
         dbContext.disconnect();
      }
   }

   /**
    * Requires a connected context. Null and empty strings are skipped, and each other statement
    * runs on its own Statement. The first failing statement stops the list and goes to the caller;
    * its Statement is closed in finally first. A failure to close is logged only at trace level.
    * Always returns null.
    */
   public Void callScript(Connection conn, List<String> statements) throws SQLException {

      if (!dbContext.isConnected())
         throw new IllegalStateException("Database not connected");

      for (String sql : statements) {
         Statement stmt = null;
         try {
            if (!StringUtils.isEmpty(sql)) {
               stmt = conn.createStatement();
               log.debug("Executing sql ''{0}''", sql);
               stmt.execute(sql);
               System.out.print(ConfigAgentMessage.PROGRESS_MESSAGE);
            }
         } catch (SQLException sqle) {
            throw sqle;
         } finally {
            if (stmt != null) {
               try {
                  stmt.close();
               } catch (SQLException e) {
                  log.trace(e, "Exception encountered when closing a statement.");
               }
            }
         }
      }
      // Ends the line of progress markers printed above.
      System.out.print(NL);
      return null;
   }

   public ConfigParameters getConfigParams() {
      return configParams;
   }
}
