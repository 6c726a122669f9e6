package com.vmware.upgrade.sql;

import com.vmware.upgrade.PersistenceContext;
import com.vmware.upgrade.sql.script.SQLParsedDataAggregator;

import java.io.IOException;
import java.sql.Connection;

/**
 * A specialization of {@link PersistenceContext} for SQL databases.
 */
public interface DatabasePersistenceContext extends PersistenceContext {

   /**
    * {@inheritDoc}
    */
   @Override
   abstract boolean isConnected();

   /**
    * Returns the JDBC connection that SQL work runs against; whether it is usable is reported by
    * isConnected.
    */
   abstract Connection getConnection();

   /**
    * ScriptTask loads each script through this type, so the type decides which file contents are
    * read for a given filename.
    */
   abstract DatabaseType getDatabaseType();
   
   /**
    * Use the passed {@link SQLParsedDataAggregator} to begin aggregating these
    * contents.
    * 
    * @param contents   Content to parse as SQL and aggregate.
    * @param aggregator {@link SQLParsedDataAggregator} to use when aggregating the
    *                   parsed content.
    * @return the result of finishing the aggregated data.
    * @throws IOException On any errors related to getting {@code contents}.
    */
   abstract <T> T parseWithAggregator(String contents, SQLParsedDataAggregator<T> aggregator) throws IOException;
}
