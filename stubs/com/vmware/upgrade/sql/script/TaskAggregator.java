// Stand-in for the upgrade framework's TaskAggregator: turns the statements of a SQL script into one
// task.
package com.vmware.upgrade.sql.script;

import com.vmware.upgrade.Task;
import com.vmware.upgrade.UpgradeContext;
import com.vmware.upgrade.sql.task.RawSQLTask;
import com.vmware.upgrade.task.AbstractSimpleTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the statements of one SQL script; the finished task runs them in order.
 */
public class TaskAggregator implements SQLParsedDataAggregator<Task> {

   private final UpgradeContext context;
   private final String filename;
   private final List<Task> tasks = new ArrayList<>();

   public TaskAggregator(UpgradeContext context, String filename) {
      this.context = context;
      this.filename = filename;
   }

   @Override
   public void addStatement(String sql) {
      tasks.add(new RawSQLTask(filename, context, databaseType -> sql));
   }

   @Override
   public Task finish() {
      final List<Task> statements = new ArrayList<>(tasks);
      return new AbstractSimpleTask(filename) {
         @Override
         public Void call() throws Exception {
            for (Task task : statements) {
               task.call();
            }
            return null;
         }
      };
   }
}
