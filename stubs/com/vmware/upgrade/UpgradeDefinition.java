// Stand-in for the upgrade framework's UpgradeDefinition: the tasks of one upgrade.
package com.vmware.upgrade;

import java.util.List;

/**
 * The tasks of one upgrade, in the order they are to run.
 */
public interface UpgradeDefinition {

   List<Task> getUpgradeTasks();
}
