// Stand-in for the upgrade framework's UpgradeContext: what an upgrade runs against.
package com.vmware.upgrade;

import com.vmware.upgrade.logging.UpgradeLogger;
import com.vmware.upgrade.sequencing.Version;

/**
 * What an upgrade runs against: the stored schema version, the persistence contexts and loggers.
 */
public interface UpgradeContext {

   Version getVersion();

   void setVersion(Version version);

   <T extends PersistenceContext> T getPersistenceContext(Class<T> type);

   <T extends PersistenceContext> T getPersistenceContext(Class<T> type, String qualifier);

   UpgradeLogger getLogger(Class<?> clazz);
}
