// Stand-in for the upgrade framework's AbstractDelegatingTask: a named task that runs another task.
package com.vmware.upgrade.task;

import com.vmware.upgrade.Task;

/**
 * A named task whose work is done by a delegate task.
 */
public abstract class AbstractDelegatingTask implements Task {

   private final String name;
   private final Task delegate;

   protected AbstractDelegatingTask(String name, Task delegate) {
      this.name = name;
      this.delegate = delegate;
   }

   @Override
   public String getName() {
      return name;
   }

   @Override
   public Void call() throws Exception {
      return delegate.call();
   }
}
