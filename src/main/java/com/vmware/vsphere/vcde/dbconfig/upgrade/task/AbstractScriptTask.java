/*
 * Base for tasks that run SQL script files through the ConfigAgent on the upgrade's connection.
 * The constructor takes the db context from the PersistenceUpgradeDbContext in the upgrade
 * context. It builds scriptHome from the configured scripts path plus an optional subfolder. call
 * then passes getScripts to runScripts. A null or empty script list throws, and so does a script
 * run that reports false.
 */
package com.vmware.vsphere.vcde.dbconfig.upgrade.task;

import com.vmware.upgrade.UpgradeContext;
import com.vmware.upgrade.logging.UpgradeLogger;
import com.vmware.upgrade.progress.ExecutionState;
import com.vmware.upgrade.task.AbstractSimpleTask;
import com.vmware.vsphere.vcde.dbconfig.ConfigAgent;
import com.vmware.vsphere.vcde.dbconfig.common.impl.AbstractUpgradeDbContext;
import com.vmware.vsphere.vcde.dbconfig.common.impl.PersistenceUpgradeDbContext;

import java.io.File;
import java.util.List;

public abstract class AbstractScriptTask extends AbstractSimpleTask {

   protected final UpgradeLogger logger;
   protected final AbstractUpgradeDbContext dbContext;
   protected String scriptHome = null;

   /**
    * 
    * Construct a Run SQL Script task.
    * 
    * @param upgradeContext The upgrade context.
    */
   public AbstractScriptTask(UpgradeContext upgradeContext) {
      super("Running SQL scripts using ConfigAgent");
      PersistenceUpgradeDbContext context = upgradeContext.getPersistenceContext(PersistenceUpgradeDbContext.class);
      dbContext = (AbstractUpgradeDbContext) context.getDbContext();
      logger = upgradeContext.getLogger(AbstractScriptTask.class);
      scriptHome = dbContext.getConfigAgent().getConfigParams().getSqlScriptsPath();
      // Called from the constructor before subclass fields are initialized, so overrides must not
      // rely on instance state. For example, path "/opt/sql" with subfolder "v2" gives
      // "/opt/sql/v2" where the separator is "/".
      if (getScriptPathSubFolder() != null) {
         scriptHome += File.separator + getScriptPathSubFolder();
      }
      logger.info("Running SQL scripts using ConfigAgent");
   }

   public AbstractUpgradeDbContext getDbUpgradeContext() {
      return dbContext;
   }

   public abstract String getScriptPathSubFolder();

   public abstract List<String> getScripts();

   protected String getScriptHome() {
      return scriptHome;
   }

   /**
    * Package-private, so only subclasses in this package can override it.
    */
   boolean isUseSQLParser() {
      return true;
   }

   @Override
   public Void call() throws Exception {
      setState(ExecutionState.RUNNING);
      try {
         // A null or empty script list fails the task rather than completing it as a no-op.
         if (getScripts() != null && getScripts().size() > 0) {
            runScripts(scriptHome, getScripts(), this.isUseSQLParser());
         } else {
            throw new RuntimeException("Not Implemented yet");
         }
      } catch (Exception e) {
         // Marks FAILED and logs the subfolder and script list before rethrowing.
         setState(ExecutionState.FAILED);
         logger.error(e, " Run task failed for {0}s, {1}", getScriptPathSubFolder(), getScripts());
         throw e;
      }
      logger.debug("Done Script Task for {0}, {1} ", getScriptPathSubFolder(), getScripts());
      setState(ExecutionState.COMPLETED);
      return null;
   }

   /**
    * Takes the script directory as a parameter, so a caller can pass a directory of its own; the
    * validation task passes its scriptHome.
    */
   protected Void runScripts(String scriptHome, List<String> scripts, boolean useSQLParser) throws Exception {
      ConfigAgent configAgent = dbContext.getConfigAgent();
      if (scripts != null && scripts.size() > 0) {
         // The scripts run on the context's current connection; a false result becomes an
         // IllegalStateException naming the directory.
         if (!configAgent.runSQLScripts(dbContext.getConnection(), scriptHome, scripts.toArray(new String[]{}), useSQLParser)) {
            throw new IllegalStateException("Unable to load SQL scripts from " + scriptHome);
         }
      } else {
         throw new RuntimeException("Not Implemented yet");
      }
      return null;
   }
}
