/*
 * Adds a view of the database context as an upgrade-framework UpgradeContext.
 */
package com.vmware.vsphere.vcde.dbconfig.common;

import com.vmware.upgrade.UpgradeContext;

public interface BaseUpgradeDbContext extends BaseDatabaseContext {
    UpgradeContext asUpgradeContext();
}
