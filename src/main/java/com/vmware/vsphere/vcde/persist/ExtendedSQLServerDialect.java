package com.vmware.vsphere.vcde.persist;

import org.hibernate.dialect.SQLServerDialect;
import org.hibernate.dialect.function.NoArgSQLFunction;
import org.hibernate.dialect.function.SQLFunctionTemplate;
import org.hibernate.type.LongType;
import org.hibernate.type.TimestampType;

/**
 * Extended SQL Server dialect to Hibernate, which provides additional
 * time functions.
 *
 */
public class ExtendedSQLServerDialect extends SQLServerDialect {
   
   /**
    * Registers additional database functions that are not necessarily
    * supported by Hibernate's default SQL Server Dialect.
    */
   public ExtendedSQLServerDialect() {
      registerExtendedFunctions();
   }
   
   /**
    * Registers extended functions not supported natively by Hibernate.
    * 
    */
   private void registerExtendedFunctions() {
      // datediff returns int in SQL Server, so a millisecond span longer than about 24.8 days
      // (2^31 ms) raises an overflow error.
      registerFunction(ExtendedHQLSymbols.MILLISECONDS_BETWEEN.toString(),
            new SQLFunctionTemplate(LongType.INSTANCE,
                                    "datediff(millisecond, ?1, ?2)"));
      registerFunction(ExtendedHQLSymbols.SECONDS_BETWEEN.toString(),
            new SQLFunctionTemplate(LongType.INSTANCE,
                                    "datediff(second, ?1, ?2)"));
      // No parenthesis flag is passed here, so the default applies and getutcdate is rendered with
      // "()".
      registerFunction(ExtendedHQLSymbols.CURRENT_TIMESTAMP.toString(),
            new NoArgSQLFunction("getutcdate", TimestampType.INSTANCE));
   }
}
