/*
 * Pre-upgrade check that makes sure the configuration table exists. If a plain select against that
 * table fails, it runs upgrade-config.sql from the script home to create it. When the db version
 * table is already present, it then seeds the new table with schema version 1.0.0. Subclasses
 * supply both table names. State moves from RUNNING to COMPLETED, or to FAILED with the exception
 * rethrown.
 */
package com.vmware.vsphere.vcde.dbconfig.upgrade.task;

import com.vmware.upgrade.UpgradeContext;
import com.vmware.upgrade.progress.ExecutionState;
import com.vmware.vsphere.vcde.dbconfig.upgrade.UpgradeUtil;
import com.vmware.vsphere.vcde.dbconfig.upgrade.validation.Check;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.List;

public abstract class AbstractDBVersionValidationTask extends AbstractScriptTask implements Check<Void> {

   /**
    * A single script, returned by getScripts and also run directly by createConfigTable.
    */
   private final List<String> createConfigTableSqlScript = Collections.singletonList("upgrade-config.sql");

   public AbstractDBVersionValidationTask(UpgradeContext upgradeContext) {
      super(upgradeContext);
   }

   @Override
   public String getScriptPathSubFolder() {
      // No subfolder, so scriptHome is the configured SQL scripts path itself.
      return null;
   }

   @Override
   public List<String> getScripts() {
      return createConfigTableSqlScript;
   }

   @Override
   boolean isUseSQLParser() {
      return true;
   }

   @Override
   public Void call() throws Exception {
      setState(ExecutionState.RUNNING);

      try {
         // An existing config table, even an empty one, means nothing is created or inserted. The
         // version row is only ever added right after creating the table.
         if (!isConfigTablePresent()) {
            createConfigTable();

            // With neither table present, the newly created config table gets no version row.
            if (isDBVersionTablePresent()) {
               insertDBVersionFor2015();
            }
         }
      } catch (Exception e) {
         setState(ExecutionState.FAILED);
         throw e;
      }

      setState(ExecutionState.COMPLETED);
      return null;
   }

   public abstract String getConfigTableName();

   public abstract String getDBVersionTableName();

   private boolean isConfigTablePresent() throws IllegalStateException, SQLException {
      return isTablePresent(getConfigTableName());
   }

   private boolean isDBVersionTablePresent() throws IllegalStateException, SQLException {
      return isTablePresent(getDBVersionTableName());
   }

   /**
    * A table counts as present when select * succeeds. Any SQLException, not only a missing table,
    * yields false, and both resources are closed either way.
    */
   private boolean isTablePresent(String tableName) throws IllegalStateException, SQLException {

      Statement queryStatement = null;
      ResultSet queryResultSet = null;
      try {
         queryStatement = dbContext.getConnection().createStatement();

         final String CHECK_QUERY = new StringBuilder(" select * from ").append(tableName).toString();
         queryResultSet = queryStatement.executeQuery(CHECK_QUERY);
         incrementProgress();
         // An empty result is only logged; the table still counts as present.
         if (!queryResultSet.next()) {
            logger.info("No records in table: {0}", tableName);
         }

         logger.debug("{0} table exists.", tableName);
      } catch (SQLException e) {

         logger.warn(e, "{0} table does not exist: {0}", tableName);
         return false;
      } finally {
         UpgradeUtil.closeQuietly(queryResultSet);
         UpgradeUtil.closeQuietly(queryStatement);
      }

      return true;
   }

   private void createConfigTable() throws Exception {
      runScripts(scriptHome, createConfigTableSqlScript, true);
   }

   private void insertDBVersionFor2015() throws IllegalStateException {
      PreparedStatement insertStatement = null;

      // Two positional values, key then value, matching the table's column order.
      final String CONFIG_INSERT_2015_QUERY = new StringBuilder("insert into ").append(getConfigTableName()).append(" values (?, ?)").toString();

      try {
         logger.debug("Insert 2015 DB version into the config table ...");

         insertStatement = dbContext.getConnection().prepareStatement(CONFIG_INSERT_2015_QUERY);
         insertStatement.setString(1, "database.schema.version");
         insertStatement.setString(2, "1.0.0");
         insertStatement.execute();

         logger.debug("2015 DB version has been persisted successfully.");
         incrementProgress();
      } catch (SQLException e) {
         // Wrapped as IllegalStateException, which call catches to mark the task FAILED before
         // rethrowing.
         throw new IllegalStateException("Could not insert 2015 DB version", e);
      } finally {
         UpgradeUtil.closeQuietly(insertStatement);
      }
   }
}
