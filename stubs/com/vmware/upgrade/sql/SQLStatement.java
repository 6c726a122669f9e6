// Stand-in for the upgrade framework's SQLStatement: SQL text as written for a database type.
package com.vmware.upgrade.sql;

/**
 * SQL text as written for a database type.
 */
public interface SQLStatement {

   String get(DatabaseType databaseType);
}
