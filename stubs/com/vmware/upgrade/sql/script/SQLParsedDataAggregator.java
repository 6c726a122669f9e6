// Stand-in for the upgrade framework's SQLParsedDataAggregator: collects the statements parsed out
// of a SQL script.
package com.vmware.upgrade.sql.script;

/**
 * Collects the statements parsed out of a SQL script into a result.
 *
 * @param <T> the type of the result
 */
public interface SQLParsedDataAggregator<T> {

   void addStatement(String sql);

   /**
    * @return the result of the statements collected so far
    */
   T finish();
}
