// Stand-in for the upgrade framework's UpgradeDefinitionFactory: makes the upgrade for a context.
package com.vmware.upgrade.factory;

import com.vmware.upgrade.UpgradeContext;
import com.vmware.upgrade.UpgradeDefinition;
import com.vmware.upgrade.sequencing.Version;

/**
 * Makes the upgrade that takes a context from its version to the target version.
 */
public interface UpgradeDefinitionFactory {

   UpgradeDefinition create(UpgradeContext context);

   /**
    * @return the version the upgrades lead to
    */
   Version getTargetVersion();
}
