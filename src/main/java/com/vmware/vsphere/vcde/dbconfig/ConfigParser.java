/*
 * Turns command-line arguments into a ConfigParameters that holds the database type, credentials,
 * JDBC URL, script directory, ordered script names and the parser flag. parse builds the option
 * set and reads settings either from a properties file given with -c or from the --database.*
 * options. It then passes the one positional SQL path to getScriptFiles. A properties file may use
 * either the database.* keys or a shorter key set, and the short set is chosen when it holds both
 * url and dbtype. Invalid input is logged and ends the process through System.exit, mostly after
 * printing help.
 */
package com.vmware.vsphere.vcde.dbconfig;

import com.vmware.vsphere.vcde.dbconfig.common.DatabaseURLFactory;
import com.vmware.vsphere.vcde.dbconfig.common.ExitReason;
import com.vmware.vsphere.vcde.dbconfig.common.impl.AbstractDatabaseURLFactory;
import com.vmware.vsphere.vcde.logging.Logger;
import com.vmware.vsphere.vcde.logging.helper.LoggerHelper;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

public class ConfigParser {
   private static final Logger log = LoggerHelper.getLogger(ConfigParser.class.getName());

   /**
    * These keys name the properties read from a -c file and are also the long names of the
    * --database.* options, so each constant serves both hasOption and getString.
    */
   static final String DB_USERNAME = "database.username";
   static final String DB_PASSWORD = "database.password";
   static final String DB_HOST = "database.host";
   static final String DB_INSTANCE = "database.instance";
   static final String DB_TYPE = "database.type";
   static final String DB_PORT = "database.port";
   static final String DB_SERVER_INSTANCE = "database.server.instance";
   static final String DB_JDBC_URL = "database.jdbcUrl";
   // vcdb
   static final String VCDB_USERNAME = "username";
   static final String VCDB_PASSWORD = "password";
   static final String VCDB_TYPE = "dbtype";
   static final String VCDB_JDBC_URL = "url";
   // options
   static final String OPTION_SQL_ORDER = "sql-order-file";
   static final String OPTION_HELP = "help";
   static final String OPTION_NO_SQLPARSER = "no-sql-parser";
   static final String OPTION_CONFIG_FILE = "config-file";

   /**
    * Set by parse before any other use; printHelpAndExit reads it to list the options.
    */
   private Options options;

   /**
    * When the short keys are chosen, all four values come from them, even if database.* keys are
    * also present; otherwise all four come from database.*. The type string is mapped through
    * DatabaseType.getDatabaseType, and getDriver is then called on the result.
    */
   public ConfigParameters getConfigParameters(PropertiesConfiguration dbProp) {
      ConfigParameters dbParams = new ConfigParameters();
      if (isVcdbProperties(dbProp)) {
         dbParams.setDbUsername(dbProp.getString(VCDB_USERNAME));
         dbParams.setDbPassword(dbProp.getString(VCDB_PASSWORD));
         dbParams.setJdbcUrl(dbProp.getString(VCDB_JDBC_URL));
         dbParams.setDbType(DatabaseType.getDatabaseType(dbProp.getString(VCDB_TYPE)));
      } else {
         dbParams.setDbPassword(dbProp.getString(DB_PASSWORD));
         dbParams.setDbUsername(dbProp.getString(DB_USERNAME));
         dbParams.setJdbcUrl(dbProp.getString(DB_JDBC_URL));
         dbParams.setDbType(DatabaseType.getDatabaseType(dbProp.getString(DB_TYPE)));
      }
      dbParams.getDbType().getDriver();
      return dbParams;
   }

   /**
    * parse calls this only when the type, user name, password and either a JDBC URL or a host and
    * instance are present. A given --database.jdbcUrl is used as is; otherwise a URL factory for
    * the type builds the URL from host, port, instance and the optional extra parameters.
    */
   public ConfigParameters getConfigParameters(CommandLine cmdLine) {
      ConfigParameters dbParams = new ConfigParameters();
      if (isVcdbProperties(cmdLine)) {
         dbParams.setDbPassword(cmdLine.getOptionValue(VCDB_PASSWORD));
         dbParams.setDbUsername(cmdLine.getOptionValue(VCDB_USERNAME));
         DatabaseType dbtype = DatabaseType.getDatabaseType(cmdLine.getOptionValue(VCDB_TYPE));
         dbParams.setDbType(dbtype);
         dbtype.getDriver();
         dbParams.setJdbcUrl(cmdLine.getOptionValue(VCDB_JDBC_URL));
      } else {
         dbParams.setDbPassword(cmdLine.getOptionValue(DB_PASSWORD));
         dbParams.setDbUsername(cmdLine.getOptionValue(DB_USERNAME));
         DatabaseType dbtype = DatabaseType.getDatabaseType(cmdLine.getOptionValue(DB_TYPE));
         dbParams.setDbType(dbtype);
         dbtype.getDriver();
         if (cmdLine.hasOption(DB_JDBC_URL)) {
            dbParams.setJdbcUrl(cmdLine.getOptionValue(DB_JDBC_URL));
         } else {
            DatabaseURLFactory dbURLFactory = AbstractDatabaseURLFactory.create(dbtype);
            Map<String, String> addParams = null;
            // addParams stays null unless a server instance is given. It is then passed under the
            // key "instanceName", the SQL Server driver's property.
            if (cmdLine.hasOption(DB_SERVER_INSTANCE)) {
               addParams = new Hashtable<String, String>(1);
               addParams.put("instanceName", cmdLine.getOptionValue(DB_SERVER_INSTANCE));
            }
            // Without --database.port, the type's default port is used; "--database.port 1500"
            // gives 1500.
            int port = dbtype.getDefaultPort();
            // A non-numeric port prints the help and exits, as other invalid input does.
            if (cmdLine.hasOption(DB_PORT)) {
               try {
                  port = Integer.valueOf(cmdLine.getOptionValue(DB_PORT));
               } catch (NumberFormatException e) {
                  log.error(e, "Invalid port: {0}", cmdLine.getOptionValue(DB_PORT));
                  printHelpAndExit();
               }
            }
            dbParams.setJdbcUrl(dbURLFactory.create(cmdLine.getOptionValue(DB_HOST), port, cmdLine
                  .getOptionValue(DB_INSTANCE), addParams));
         }
      }
      return dbParams;
   }

   /**
    * True only when url and dbtype are both keys of the file; username and password play no part
    * in the choice.
    */
   private boolean isVcdbProperties(PropertiesConfiguration dbProp) {
      if (dbProp.containsKey(VCDB_JDBC_URL) && dbProp.containsKey(VCDB_TYPE))
         return true;
      return false;
   }

   private boolean isVcdbProperties(CommandLine cmdLine) {
      if (cmdLine.hasOption(VCDB_JDBC_URL) && cmdLine.hasOption(VCDB_TYPE))
         return true;
      return false;
   }

   /**
    * Prints usage 100 columns wide and ends the process with MISSING_ARGUMENTS. That is also the
    * code for -h, parse errors, a bad port and a config or order file that fails to load.
    */
   void printHelpAndExit() {
      HelpFormatter formatter = new HelpFormatter();
      formatter.setWidth(100);
      formatter.printHelp(ConfigAgentMessage.HELP_MESSAGE, options);

      exit(ExitReason.MISSING_ARGUMENTS);
   }

   /**
    * OptionBuilder keeps its settings in static state until create(shortName) builds the option,
    * so each group of calls must end with create before the next group starts. The short names are
    * c, o, h, r, dt, dj, dh, do, di, du, dp and dsi.
    */
   private Options createOptions() {
      Options options = new Options();

      OptionBuilder.withLongOpt(OPTION_CONFIG_FILE);
      OptionBuilder.hasArg();
      OptionBuilder.withArgName("CONFIG-FILE");
      OptionBuilder.withDescription(ConfigAgentMessage.CONFIG_FILE_OPTION);
      options.addOption(OptionBuilder.create("c"));

      OptionBuilder.withArgName("FILE");
      OptionBuilder.withLongOpt(OPTION_SQL_ORDER);
      OptionBuilder.withDescription(ConfigAgentMessage.ORDERFILE_OPTION);
      OptionBuilder.hasArg();
      options.addOption(OptionBuilder.create("o"));

      options.addOption("h", OPTION_HELP, false, ConfigAgentMessage.HELP_OPTION);

      options.addOption("r", OPTION_NO_SQLPARSER, false, ConfigAgentMessage.NO_SQLPARSER_OPTION);

      OptionBuilder.withLongOpt(DB_TYPE);
      OptionBuilder.hasArg();
      OptionBuilder.withArgName("PROVIDER");
      OptionBuilder.withDescription(ConfigAgentMessage.DB_TYPE_OPTION);
      options.addOption(OptionBuilder.create("dt"));

      OptionBuilder.withLongOpt(DB_JDBC_URL);
      OptionBuilder.hasArg();
      OptionBuilder.withArgName("JDBC URL");
      OptionBuilder.withDescription(ConfigAgentMessage.DB_JDBC_URL_OPTION);
      options.addOption(OptionBuilder.create("dj"));

      OptionBuilder.withLongOpt(DB_HOST);
      OptionBuilder.hasArg();
      OptionBuilder.withArgName("HOST ADDRESS");
      OptionBuilder.withDescription(ConfigAgentMessage.DB_HOST_OPTION);
      options.addOption(OptionBuilder.create("dh"));

      OptionBuilder.withLongOpt(DB_PORT);
      OptionBuilder.hasArg();
      OptionBuilder.withArgName("PORT");
      OptionBuilder.withDescription(ConfigAgentMessage.DB_PORT_OPTION);
      options.addOption(OptionBuilder.create("do"));

      OptionBuilder.withLongOpt(DB_INSTANCE);
      OptionBuilder.hasArg();
      OptionBuilder.withArgName("DATABASE NAME");
      OptionBuilder.withDescription(ConfigAgentMessage.DB_INSTANCE_OPTION);
      options.addOption(OptionBuilder.create("di"));

      OptionBuilder.withLongOpt(DB_USERNAME);
      OptionBuilder.hasArg();
      OptionBuilder.withArgName("USER NAME");
      OptionBuilder.withDescription(ConfigAgentMessage.DB_USERNAME_OPTION);
      options.addOption(OptionBuilder.create("du"));

      OptionBuilder.withLongOpt(DB_PASSWORD);
      OptionBuilder.hasArg();
      OptionBuilder.withArgName("PASSWORD");
      OptionBuilder.withDescription(ConfigAgentMessage.DB_PASSWORD_OPTION);
      options.addOption(OptionBuilder.create("dp"));

      OptionBuilder.withLongOpt(DB_SERVER_INSTANCE);
      OptionBuilder.hasArg();
      OptionBuilder.withArgName("INSTANCE NAME");
      OptionBuilder.withDescription(ConfigAgentMessage.DB_SERVER_INSTANCE_OPTION);
      options.addOption(OptionBuilder.create("dsi"));
      return options;
   }

   /**
    * The checks run in this order: syntax, -h, exactly one positional SQL path, the database
    * source, the script list, then -r. The failures below end in System.exit rather than
    * returning.
    */
   @SuppressWarnings({ "cast", "unchecked" })
   public ConfigParameters parse(String[] args) {
      CommandLine cmdLine = null;
      ConfigParameters configParams = null;
      options = createOptions();
      try {
         cmdLine = parseArguments(options, args);
         assert (cmdLine != null);
      } catch (ParseException e) {
         log.error(e, "Unable to parse command line arguments");
         printHelpAndExit();
         // printHelpAndExit does not return, but Java cannot tell; the throw ends this path so
         // cmdLine counts as assigned below.
         throw new AssertionError();
      }
      // -h exits even when the other options are valid. After that, the positional arguments must
      // number exactly one; "scripts extra" gives two and exits.
      if (cmdLine.hasOption(OPTION_HELP)) {
         printHelpAndExit();
      }

      // should have 1 argument, the sql path
      if (cmdLine.getArgList().size() != 1) {
         log.error("invalid number of arguments");
         printHelpAndExit();
      }
      // get sql scripts path
      String sqlScriptsPath = (String) cmdLine.getArgList().get(0);

      // -c is checked first, so any --database.* options given with it are ignored.
      if (cmdLine.hasOption(OPTION_CONFIG_FILE)) {
         // ** CONFIG FILE OPTION **//
         String configFileName = cmdLine.getOptionValue(OPTION_CONFIG_FILE);
         // validate config file
         validateFilePath(configFileName);
         log.debug("Config file path: ''{0}''", configFileName);

         try {
            PropertiesConfiguration configProp = new PropertiesConfiguration();
            // The file is read as UTF-8; a load failure prints help and exits.
            configProp.setEncoding("UTF-8");
            configProp.setFileName(configFileName);
            configProp.load();
            configParams = getConfigParameters(configProp);
         } catch (ConfigurationException e) {
            log.error(e, "Config file cannot be loaded properly.");
            printHelpAndExit();
         }
      } else if (cmdLine.hasOption(DB_TYPE)
            && (cmdLine.hasOption(DB_JDBC_URL) || (cmdLine.hasOption(DB_HOST) && cmdLine.hasOption(DB_INSTANCE)))
            && cmdLine.hasOption(DB_USERNAME) && cmdLine.hasOption(DB_PASSWORD))
         // must supply the required database options
         configParams = getConfigParameters(cmdLine);
      else {
         // the arguments are not logged, since they may contain the database password
         log.error("Command options miss either -c (--config-file) or all required -d* (--database.*) options");
         printHelpAndExit();
      }

      // Each branch above either set configParams or exited the process.
      assert (configParams != null);
      getScriptFiles(configParams, cmdLine, sqlScriptsPath);

      // -r only turns the parser off; without it, the flag keeps the value ConfigParameters
      // already holds.
      if (cmdLine.hasOption(OPTION_NO_SQLPARSER)) {
         log.debug("Turned on option: no SQL parser.");
         configParams.setUseSQLParser(false);
      }
      return configParams;
   }

   /**
    * For a file, the directory becomes its absolute parent and the list holds only its name;
    * "db/01.sql" gives the absolute path of "db" and ["01.sql"], and -o is not consulted. Any
    * other path must be a directory or the process exits with INVALID_DIRECTORY.
    */
   @SuppressWarnings("cast")
   public void getScriptFiles(ConfigParameters configParams, CommandLine cmdLine, String sqlScriptsPath) {
      String[] sqlScriptList = null;
      // check if input is a file/directory, and make sqlScriptList
      File sqlScriptsPathFile = new File(sqlScriptsPath);
      if (sqlScriptsPathFile.isFile()) {
         log.debug("Single file provided: ''{0}''", sqlScriptsPath);

         sqlScriptsPath = sqlScriptsPathFile.getAbsoluteFile().getParent();
         sqlScriptList = new String[] { sqlScriptsPathFile.getName() };
      }
      // SQL_PATH is a directory
      else {
         // ** VALIDATION BLOCK **//
         validateDirectoryPath(sqlScriptsPath);

         log.debug("Directory provided: ''{0}''", sqlScriptsPath);
         // process script order file option, if overriding order file is
         // provided
         String orderFileName = null;
         // With -o, the lines of the order file become the list as FileUtils returns them.
         // ConfigAgent joins each name to the SQL directory, so the names are relative to it.
         if (cmdLine.hasOption(OPTION_SQL_ORDER)) {
            orderFileName = cmdLine.getOptionValue(OPTION_SQL_ORDER);
            // validate order file
            validateFilePath(orderFileName);

            log.debug("Overridding file order based on file: ''{0}''", orderFileName);
            // get execution order of sql scripts and store it into an array
            // of
            // strings
            try {
               sqlScriptList = FileUtils.getFileContentAsArray(orderFileName);
            } catch (IOException ioe) {
               log.error(ioe, "Error when accessing file ''{0}''", orderFileName);
               printHelpAndExit();
            }
         }
         // SQL_PATH is directory AND no order file provided, run scripts in
         // ascending alphanumeric file name order
         else {
            // Files with the sql extension are sorted in natural String order, which is
            // case-sensitive and compares character by character, so "10.sql" comes before
            // "9.sql".
            sqlScriptList = FileUtils.getFilesInDirectory(sqlScriptsPath, "sql");

            // sort alphabetically
            Arrays.sort(sqlScriptList);
         }
      }
      // ** END VALIDATION BLOCK **//

      if (sqlScriptList != null && sqlScriptList.length != 0) {
         // A null or empty list only logs a warning and is stored as it is.
         log.debug("Will execute the following files in this order:");
         for (String file : sqlScriptList) {
            log.debug("  ''{0}''", file);
         }
      } else {
         log.warn("sqlScriptList is null or empty!");
      }
      configParams.setSqlScriptsPath(sqlScriptsPath);
      configParams.setSqlScriptList(sqlScriptList);
   }

   // A simple convenience method to parse supplied command-line arguments.
   private CommandLine parseArguments(Options options, String[] args) throws ParseException {
      // Arguments are matched against the given option set; non-option arguments stay in
      // getArgList, where parse takes the SQL path.
      CommandLineParser parser = new PosixParser();
      return parser.parse(options, args);
   }

   /**
    * Checks existence, then readability; either failure exits with FILE_NOT_FOUND without printing
    * help.
    */
   private void validateFilePath(String filePath) {
      File file = new File(filePath);
      if (!file.exists()) {
         log.error("file ''{0}'' doesn''t exist", filePath);
         exit(ExitReason.FILE_NOT_FOUND);
      }
      if (!file.canRead()) {
         log.error("file ''{0}'' is not readable (adjust file permissions to resolve)", filePath);
         exit(ExitReason.FILE_NOT_FOUND);
      }
   }

   /**
    * isDirectory is false both for a missing path and for a file, so both exit with
    * INVALID_DIRECTORY.
    */
   private void validateDirectoryPath(String directoryPath) {
      File directory = new File(directoryPath);
      if (!directory.isDirectory()) {
         log.error("directory ''{0}'' is not a valid directory", directoryPath);
         exit(ExitReason.INVALID_DIRECTORY);
      }
   }

   /**
    * Ends the JVM with the reason's numeric code; no code after a call to it runs.
    */
   private void exit(ExitReason reason) {
      assert (reason != null);
      System.exit(reason.code());
   }

}
