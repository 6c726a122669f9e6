// Stand-in for the upgrade framework's sql.DatabaseType: a kind of SQL database and its scripts.
package com.vmware.upgrade.sql;

import java.io.IOException;

/**
 * A kind of SQL database; it knows where the scripts written for it are kept.
 */
public interface DatabaseType {

   /**
    * @return the contents of the script {@code scriptName} written for this database type
    */
   String load(String scriptName) throws IOException;
}
