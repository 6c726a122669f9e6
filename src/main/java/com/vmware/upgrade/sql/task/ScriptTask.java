package com.vmware.upgrade.sql.task;

import com.vmware.upgrade.Task;
import com.vmware.upgrade.UpgradeContext;
import com.vmware.upgrade.sql.DatabasePersistenceContext;
import com.vmware.upgrade.sql.script.TaskAggregator;
import com.vmware.upgrade.task.AbstractDelegatingTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A task that executes a SQL script.
 * <p>
 * The name of the task is the filename.
 */
public final class ScriptTask extends AbstractDelegatingTask {

   /**
    * Private so that instances come only from the factory methods, which parse the file first. The
    * filename also serves as the task name.
    */
   private ScriptTask(String filename, Task task) {
      super(filename, task);
   }

   /**
    * Creates a {@link ScriptTask} by reading the SQL contents of the
    * {@code filename}.
    * 
    * @param context  {@link UpgradeContext} used to read contents of
    *                 {@code filename}.
    * @param filename the file whose contents are SQL to execute.
    * @return the ScriptTask corresponding to the content of the specified file.
    * @throws IOException On read error.
    */
   public static ScriptTask from(UpgradeContext context, String filename) throws IOException {
      DatabasePersistenceContext databaseContext = context.getPersistenceContext(DatabasePersistenceContext.class);
      // The steps depend on one another: the database type loads the file, the context parses it,
      // and the TaskAggregator's finished result becomes the delegate that does the work.
      String contents = databaseContext.getDatabaseType().load(filename);
      TaskAggregator taskAggregator = new TaskAggregator(context, filename);
      Task delegate = databaseContext.parseWithAggregator(contents, taskAggregator);
      return new ScriptTask(filename, delegate);
   }

   /**
    * Creates one or more {@linkplain ScriptTask tasks} by reading the SQL contents
    * of each passed {@code filename}.
    * <p>
    * This is merely a convenience for creating multiple instances of
    * {@link #from(UpgradeContext, String)}.
    * 
    * @param context   {@link UpgradeContext} used to read contents of each
    *                  {@code filename}.
    * @param filenames the files (in order) whose contents are SQL to execute.
    * @return a list of tasks corresponding to the contents of the specified files.
    * @throws IOException On read error.
    */
   public static List<ScriptTask> from(UpgradeContext context, String... filenames) throws IOException {
      // Tasks keep the order of the filenames, and an empty array yields an empty list. A read or
      // parse failure on any file aborts the whole call, so no partial list is returned.
      List<ScriptTask> tasks = new ArrayList<>(filenames.length);
      for (String fileName : filenames) {
         ScriptTask task = from(context, fileName);
         tasks.add(task);
      }
      return tasks;
   }
   
   /**
    * @return the filename used to build this task.
    */
   public String getFileName() {
      return getName();
   }

   @Override
   public String toString() {
      return "ScriptTask [fileName=" + getFileName() + "]";
   }
}
