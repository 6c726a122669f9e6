/*
 * Holds the tool's user-facing text: the process start, end and script-loading messages, the
 * progress marker, the usage text and a description for each command-line option. The three
 * process messages and the usage text begin with processName.
 */
package com.vmware.vsphere.vcde.dbconfig;

public class ConfigAgentMessage
{
   /**
    * Prefix for the process messages and usage text. The constants that use it read it only once,
    * when the class is initialized.
    */
   static String processName = "ConfigAgent";
   public static final String PROCESS_START = processName + " started.";
   public static final String PROCESS_END = processName + " finished successfully.";
   public static final String PROCESS_END_WITH_ERROR = processName + " finished with errors.";
   public static final String LOADING_SCRIPT = "Loading Script: ";
   /**
    * Printed by ConfigAgent.callScript after each executed statement, without a newline, so the
    * markers build up on one line.
    */
   public static final String PROGRESS_MESSAGE = ".....";

   /**
    * Assigns only processName; PROCESS_START, PROCESS_END, PROCESS_END_WITH_ERROR and HELP_MESSAGE
    * keep the name they were built with.
    */
   public static void setProcessName(String name)
   {
      processName = name;
   }

   /**
    * Passed to HelpFormatter.printHelp as the usage line, split into lines by ConfigAgent.NL. Its
    * rules, -c over --database.* and -dj over -dh with -di, match the checks in ConfigParser.parse
    * and ConfigParser.getConfigParameters.
    */
   public static final String HELP_MESSAGE = processName + " [OPTIONS]... SQL_PATH" + ConfigAgent.NL
         + "SQL_PATH is either a single sql file or a directory containing multiple sql files."
         + "In the case of a directory, all files in that directory with .sql extension will "
         + "be executed in ascending alphanumeric order. " + ConfigAgent.NL + "You have to provide either -c (--config-file) or --database.*. -c has the priority if you provide both."
         + ConfigAgent.NL + "If you use --database.*, you have to provide either --database.jdbcUrl(-dj) or --database.host(-dh) and --database.instance(-di). -dj has the priority if you provide both." + ConfigAgent.NL + "You can use the -o option to override the ordering if needed."
         + ConfigAgent.NL + " You can use the -r option to execute the script in one transaction without parsing the SQL statements. ";

   public static final String ORDERFILE_OPTION = "use FILE to determine the order of execution of sql files in SQL_PATH. FILE should contain one file name per line. File names must be relative to SQL_PATH. Empty lines and lines starting with # are ignored.";
   public static final String HELP_OPTION = "print help and exits.";
   public static final String NO_SQLPARSER_OPTION = "run script without using the SQL parser.";
   public static final String CONFIG_FILE_OPTION = "CONFIG_FILE is a property file containing database settings (the following properties are required: database.type, database.username, database.password, database.jdbcUrl).";
   public static final String DB_TYPE_OPTION = "The database type which must be one of mssql, oracle or PostgreSQL.";
   public static final String DB_JDBC_URL_OPTION = "The database JDBC Url connection string.";
   public static final String DB_HOST_OPTION = "The address, either IP or domain name, of database host.";
   public static final String DB_PORT_OPTION = "The database connection port, if not defined, the default port will be used.";
   public static final String DB_INSTANCE_OPTION = "The database instance name.";
   public static final String DB_USERNAME_OPTION = "The database user name.";
   public static final String DB_PASSWORD_OPTION = "The database password. Note: it is not secured! It should be just used by dev or test.";
   public static final String DB_SERVER_INSTANCE_OPTION = "The SQL Server database server instance if not using default.";
}
