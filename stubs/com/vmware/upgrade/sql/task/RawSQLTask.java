// Stand-in for the upgrade framework's RawSQLTask: a task that executes one SQL statement.
package com.vmware.upgrade.sql.task;

import com.vmware.upgrade.UpgradeContext;
import com.vmware.upgrade.sql.DatabasePersistenceContext;
import com.vmware.upgrade.sql.SQLStatement;
import com.vmware.upgrade.task.AbstractSimpleTask;

import java.sql.Statement;

/**
 * Executes one SQL statement on the connection of the context's
 * {@link DatabasePersistenceContext}.
 */
public class RawSQLTask extends AbstractSimpleTask {

   private final UpgradeContext context;
   private final SQLStatement statement;

   public RawSQLTask(String name, UpgradeContext context, SQLStatement statement) {
      super(name);
      this.context = context;
      this.statement = statement;
   }

   /**
    * @return the SQL text for the context's database type
    */
   public String getSQL() {
      return statement.get(context.getPersistenceContext(DatabasePersistenceContext.class).getDatabaseType());
   }

   @Override
   public Void call() throws Exception {
      DatabasePersistenceContext database = context.getPersistenceContext(DatabasePersistenceContext.class);
      try (Statement stmt = database.getConnection().createStatement()) {
         stmt.execute(statement.get(database.getDatabaseType()));
      }
      return null;
   }
}
