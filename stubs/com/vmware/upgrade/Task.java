// Stand-in for the upgrade framework's Task: one named unit of upgrade work.
package com.vmware.upgrade;

import java.util.concurrent.Callable;

/**
 * One named unit of upgrade work; {@link #call()} does the work.
 */
public interface Task extends Callable<Void> {

   String getName();
}
