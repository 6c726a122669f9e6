/*
 * Runs a database schema upgrade from the "/upgrade" master manifest. Each start call creates a db
 * context for the configured database type and attaches a ConfigAgent and the configuration
 * service to it. Outside view-only mode it then connects and may run a check that creates the
 * config table. It then builds the manifest's tasks against that context and calls them in order.
 * In view-only mode no connection is opened, and raw SQL tasks only log and print their SQL. The
 * context is disconnected in a finally block once the try is entered.
 */
package com.vmware.vsphere.vcde.dbconfig.upgrade;

import com.vmware.upgrade.Task;
import com.vmware.upgrade.UpgradeContext;
import com.vmware.upgrade.UpgradeDefinition;
import com.vmware.upgrade.dsl.util.BasicTaskResolver;
import com.vmware.upgrade.factory.UpgradeDefinitionFactory;
import com.vmware.upgrade.sequencing.Version;
import com.vmware.upgrade.sql.SQLStatement;
import com.vmware.upgrade.sql.task.RawSQLTask;
import com.vmware.upgrade.task.TrivialTask;
import com.vmware.vcde.configuration.ConfigurationService;
import com.vmware.vcde.configuration.impl.DatabaseConfigurationImpl;
import com.vmware.vsphere.vcde.dbconfig.ConfigAgent;
import com.vmware.vsphere.vcde.dbconfig.ConfigAgentMessage;
import com.vmware.vsphere.vcde.dbconfig.ConfigParameters;
import com.vmware.vsphere.vcde.dbconfig.ConfigParser;
import com.vmware.vsphere.vcde.dbconfig.common.ExitReason;
import com.vmware.vsphere.vcde.dbconfig.common.impl.AbstractUpgradeDbContext;
import com.vmware.vsphere.vcde.dbconfig.upgrade.dsl.DefaultTaskResolver;
import com.vmware.vsphere.vcde.dbconfig.upgrade.dsl.UpgradeManifestLoader;
import com.vmware.vsphere.vcde.dbconfig.upgrade.task.AbstractDBVersionValidationTask;
import com.vmware.vsphere.vcde.dbconfig.upgrade.validation.Check;
import com.vmware.vsphere.vcde.logging.Logger;
import com.vmware.vsphere.vcde.logging.helper.LoggerHelper;

import java.util.List;

import javax.sql.DataSource;

public class UpgradeAgent {

   /**
    * Replaced on every start call; the version check and all manifest tasks reach this same
    * context through asUpgradeContext.
    */
   private AbstractUpgradeDbContext dbContext = null;
   
   /**
    * May be null, as main passes it; in that case start installs a database-backed configuration
    * into the context instead of enabling auto-save on a service.
    */
   private final ConfigurationService configService;
   
   private static final Logger log = LoggerHelper.getLogger(UpgradeAgent.class.getName());

   /**
    * Retrieves logger.
    * @return logger.
    */
   public static Logger getLog() {
       return log;
   }

   public UpgradeAgent(ConfigurationService configService) {
      this.configService = configService;
   }

   /**
    * Used only for view-only runs: RawSQLTask entries become trivial tasks that report their SQL,
    * and every other task class goes to the base resolver unchanged.
    */
   public static class LoggingSqlTaskResolver extends BasicTaskResolver {

      @Override
      public Task resolve(final UpgradeContext context, Class<?> taskClass, final String name, final List<?> args) {
         if (RawSQLTask.class.equals(taskClass)) {
            return new TrivialTask(name, new Runnable() {
               @Override
               public void run() {
                  // The first argument is the statement. A SQLStatement is rendered through a
                  // RawSQLTask that is used here only for getSQL, and any other argument is
                  // rendered with toString.
                  Object arg = args.get(0);
                  String sql;
                  if (arg instanceof SQLStatement) {
                     sql = new RawSQLTask(name, context, (SQLStatement) arg).getSQL();
                  } else {
                     sql = arg.toString();
                  }
                  // The SQL goes both to the context logger and to standard output.
                  context.getLogger(getClass()).info(sql);
                  System.out.println(sql);
               }
            });
         }
         return super.resolve(context, taskClass, name, args);
      }
   }

   /**
    * Non-view-only variant; the success code from the full overload is discarded.
    */
   public void start(ConfigParameters configParams, String configTableName, String dbVersionTableName) throws Exception {
      start(configParams, false, configTableName, dbVersionTableName);
   }

   /**
    * Returns the SUCCESS code; any failure is rethrown, not turned into another code. The version
    * check and config auto-save happen only when both table names are non-null and the run is not
    * view-only.
    */
   public int start(ConfigParameters configParams, boolean isViewSqlOnly, String configTableName, String dbVersionTableName) throws Exception {
      log.info(ConfigAgentMessage.PROCESS_START);

      // The cast requires the factory to return an AbstractUpgradeDbContext for this db type.
      // AbstractScriptTask later reads the ConfigAgent set here back out of the upgrade context.
      dbContext = (AbstractUpgradeDbContext) AbstractUpgradeDbContext.create(configParams.getDbType());
      dbContext.setConfigAgent(new ConfigAgent(configParams, dbContext));
      dbContext.setConfigService(configService);
      try {
         // View-only runs never connect, yet they still reach disconnect in the finally block.
         if (isViewSqlOnly == false) {
            dbContext.connect(configParams.getJdbcUrl(), configParams.getDbUsername(), configParams.getDbPassword());
         }
         
         // The check creates the config table if it is missing, before any manifest task runs.
         if (isViewSqlOnly == false && configTableName != null && dbVersionTableName != null) {
            Check<Void> beforeUpgradeCheck = new AbstractDBVersionValidationTask(dbContext.asUpgradeContext()) {
   
               @Override
               public String getConfigTableName() {
                  return configTableName;
               }
   
               @Override
               public String getDBVersionTableName() {
                  return dbVersionTableName;
               }
            };
            beforeUpgradeCheck.call();
            
            DataSource dataSource = dbContext.getDataSource();
            DatabaseConfigurationImpl dbConfiguration = new DatabaseConfigurationImpl(dataSource, configTableName);
            // From here, settings are persisted into configTableName through the context's data
            // source; without a service of its own, the context reads and stores them there.
            if (configService == null) {
               dbContext.setConfigService(dbConfiguration);
            } else {
               configService.setAutoSaveConfig(dbConfiguration);
            }
         }

         UpgradeDefinitionFactory factory;
         String upgradeScriptPath = "/upgrade";
         // Both modes load the same manifest path; only the resolver differs, so view-only mode
         // walks the same task list.
         if (isViewSqlOnly) {
             factory = UpgradeManifestLoader.loadMasterManifest(new LoggingSqlTaskResolver(), upgradeScriptPath);
         } else {
             factory = UpgradeManifestLoader.loadMasterManifest(new DefaultTaskResolver(), upgradeScriptPath);
         }
         // Tasks run sequentially. The first exception stops the loop and goes to the catch block.
         // A null task list runs nothing, but the target version is still logged.
         UpgradeDefinition upgrade = factory.create(dbContext.asUpgradeContext());
         if (upgrade.getUpgradeTasks() != null) {
            for (Task task : upgrade.getUpgradeTasks()) {
               task.call();
            }
         }
         Version targetVersion = factory.getTargetVersion();
         log.info("Initialization to {0} completed.\n", targetVersion.toString());

      } catch (Exception e) {
         // The failure is logged and rethrown unchanged, so callers see the original exception;
         // the finally block still disconnects.
         log.error(e, "Upgrade Failed with errors");
         log.info(ConfigAgentMessage.PROCESS_END_WITH_ERROR);
         throw e;
     } finally {
         dbContext.disconnect();
      }

      // Reached only when every task has completed without throwing.
      log.info(ConfigAgentMessage.PROCESS_END);
      return ExitReason.SUCCESS.code();
   }

   /**
    * Any exception, including one from argument parsing, is logged and swallowed here, so main
    * returns normally even when the upgrade failed.
    */
   public static void main(String[] args) throws Exception {
      try {
         ConfigParser configParser = new ConfigParser();
         ConfigParameters params = configParser.parse(args);
         ConfigAgentMessage.setProcessName(UpgradeAgent.class.getSimpleName());
         // Checked only when the JVM runs with assertions enabled.
         assert params != null;
         UpgradeAgent agent = new UpgradeAgent(null);
         agent.start(params, false, "cl_config", "cl_dbversion");
      } catch (Exception ex) {
         log.error(ex, "Upgrade failed.");
      }
   }
}
