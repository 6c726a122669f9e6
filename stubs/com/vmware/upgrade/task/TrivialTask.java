// Stand-in for the upgrade framework's TrivialTask: a named task that runs a Runnable.
package com.vmware.upgrade.task;

import com.vmware.upgrade.Task;

/**
 * A named task that runs a {@link Runnable}.
 */
public class TrivialTask implements Task {

   private final String name;
   private final Runnable runnable;

   public TrivialTask(String name, Runnable runnable) {
      this.name = name;
      this.runnable = runnable;
   }

   @Override
   public String getName() {
      return name;
   }

   @Override
   public Void call() {
      runnable.run();
      return null;
   }
}
