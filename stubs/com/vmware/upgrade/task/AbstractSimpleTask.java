// Stand-in for the upgrade framework's AbstractSimpleTask: a named task that records its state and
// progress.
package com.vmware.upgrade.task;

import com.vmware.upgrade.Task;
import com.vmware.upgrade.progress.ExecutionState;

/**
 * A named task that records its state and progress; subclasses implement {@link #call()}.
 */
public abstract class AbstractSimpleTask implements Task {

   private final String name;
   private volatile ExecutionState state;
   private volatile int progress;

   protected AbstractSimpleTask(String name) {
      this.name = name;
   }

   @Override
   public String getName() {
      return name;
   }

   protected void setState(ExecutionState state) {
      this.state = state;
   }

   protected void incrementProgress() {
      progress++;
   }
}
