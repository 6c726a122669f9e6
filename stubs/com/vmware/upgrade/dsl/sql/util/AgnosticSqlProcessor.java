// Stand-in for the upgrade framework's AgnosticSqlProcessor: the manifest keyword sql.
package com.vmware.upgrade.dsl.sql.util;

import com.vmware.upgrade.dsl.Processor;
import com.vmware.upgrade.sql.SQLStatement;

import groovy.lang.Closure;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Serves the manifest keyword {@code sql "TEXT"}: a statement that is the same for every database
 * type.
 */
public class AgnosticSqlProcessor implements Processor {

   @Override
   public Map<String, Closure<?>> getKeywordProcessors() {
      return Collections.singletonMap("sql", new Closure<SQLStatement>(this) {
         @SuppressWarnings("unused")
         public SQLStatement doCall(Object text) {
            final String sql = text.toString();
            return databaseType -> sql;
         }
      });
   }

   @Override
   public List<?> getPropertyProcessors() {
      return Collections.emptyList();
   }
}
