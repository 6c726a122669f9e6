// Stand-in for the upgrade framework's ExecutionState: the states of a task's run.
package com.vmware.upgrade.progress;

/**
 * The states of a task's run.
 */
public enum ExecutionState {
   RUNNING,
   COMPLETED,
   FAILED
}
