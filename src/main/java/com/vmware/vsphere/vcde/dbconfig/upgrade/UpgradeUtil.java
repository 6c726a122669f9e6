package com.vmware.vsphere.vcde.dbconfig.upgrade;

import com.vmware.upgrade.sql.DatabasePersistenceContext;
import com.vmware.vsphere.vcde.logging.Logger;
import com.vmware.vsphere.vcde.logging.helper.LoggerHelper;

/**
* Util functions used for database upgrades.
*
*/
public final class UpgradeUtil {


  /**
   * Logger for this class.
   */
  private static final Logger logger = LoggerHelper.getLogger(UpgradeUtil.class.getName());

  /**
   * Closes a closeable resource quietly without throwing exceptions.
   * @param closeable the resource.
   */
  public static void closeQuietly(AutoCloseable closeable) {
    // A null resource is ignored.
    if (closeable == null) {
      return;
    }

    // Close failures are logged at trace level and never propagated, so this can run in a finally
    // block without hiding an earlier exception.
    try {
      closeable.close();
    } catch (Exception e) {
      logger.trace(e, "Exception encountered when closing a {0} quietly.", closeable.getClass().getName());
    }
  }

  /**
   * Checks whether the passed in database context is connected.
   *
   * @param databaseContext object to be checked.
   * @return true if the database context is connected.
   */
  public static boolean databaseContextIsConnected(DatabasePersistenceContext databaseContext) {
    // databaseContext must not be null.
    if (!databaseContext.isConnected()) {
      return false;
    }
    return true;
  }

}
