/*
 * A plain holder with one getter and setter pair per setting and no checks, defaults or derived
 * values beyond the single initializer below, so every other field reads as null until its setter
 * runs.
 */
package com.vmware.vsphere.vcde.dbconfig;

/**
 * The settings of one ConfigAgent or UpgradeAgent run, as ConfigParser reads them from the command
 * line or a properties file.
 */
public class ConfigParameters {
   /**
    * Kept apart from jdbcUrl, and nothing here checks that the two agree.
    */
   private DatabaseType dbType;
   private String jdbcUrl;
   private String dbUsername;
   private String dbPassword;
   private String sqlScriptsPath;
   private String[] sqlScriptList;
   /**
    * Starts as true, so a run that never calls setUseSQLParser still uses the parser.
    */
   private boolean useSQLParser = true;

   public DatabaseType getDbType() {
      return dbType;
   }

   public void setDbType(DatabaseType dbType) {
      this.dbType = dbType;
   }

   public String getJdbcUrl() {
      return jdbcUrl;
   }

   public void setJdbcUrl(String jdbcUrl) {
      this.jdbcUrl = jdbcUrl;
   }

   public String getDbUsername() {
      return dbUsername;
   }

   public void setDbUsername(String dbUsername) {
      this.dbUsername = dbUsername;
   }

   public String getDbPassword() {
      return dbPassword;
   }

   public void setDbPassword(String dbPassword) {
      this.dbPassword = dbPassword;
   }

   public String getSqlScriptsPath() {
      return sqlScriptsPath;
   }

   public void setSqlScriptsPath(String sqlScriptsPath) {
      this.sqlScriptsPath = sqlScriptsPath;
   }

   /**
    * The array is returned as stored and not copied, so a caller that changes its elements changes
    * these parameters too.
    */
   public String[] getSqlScriptList() {
      return sqlScriptList;
   }

   /**
    * Stored by reference, as given; a null array is accepted.
    */
   public void setSqlScriptList(String[] sqlScriptList) {
      this.sqlScriptList = sqlScriptList;
   }

   public boolean isUseSQLParser() {
      return useSQLParser;
   }

   public void setUseSQLParser(boolean useSQLParser) {
      this.useSQLParser = useSQLParser;
   }
}
