package com.vmware.vsphere.vcde.persist;

import java.sql.Types;

import org.hibernate.dialect.PostgreSQL82Dialect;
import org.hibernate.dialect.function.NoArgSQLFunction;
import org.hibernate.dialect.function.SQLFunctionTemplate;
import org.hibernate.type.LongType;
import org.hibernate.type.TimestampType;

/**
 * Extended PostgreSQL dialect to Hibernate, which provides a uuid column
 * type and additional time functions.
 * 
 * PostgreSQL 8.2.x and above are supported.
 *
 */
public class ExtendedPostgreSQLDialect extends PostgreSQL82Dialect {
   
   /**
    * Registers the uuid column type and additional database functions that
    * are not necessarily supported by Hibernate's default Postgres Dialect.
    */
   public ExtendedPostgreSQLDialect() {
      // Any Types.OTHER mapping in this dialect produces uuid in the DDL.
      registerColumnType(Types.OTHER, "uuid");
      registerExtendedFunctions();
   }
   
   /**
    * Registers extended functions not supported natively by Hibernate.
    * 
    */
   private void registerExtendedFunctions() {
      // extract(epoch from interval) yields seconds with a fractional part. For example, 1.5 for a
      // 1500 ms span, which times 1000 gives 1500.
      registerFunction(ExtendedHQLSymbols.MILLISECONDS_BETWEEN.toString(),
            new SQLFunctionTemplate(LongType.INSTANCE,
                                    "extract(epoch from (?2 - ?1)) * 1000"));
      registerFunction(ExtendedHQLSymbols.SECONDS_BETWEEN.toString(),
            new SQLFunctionTemplate(LongType.INSTANCE,
                                    "extract(epoch from (?2 - ?1))"));
      // The false flag stops Hibernate from appending "()" to this expression.
      registerFunction(ExtendedHQLSymbols.CURRENT_TIMESTAMP.toString(),
            new NoArgSQLFunction("CURRENT_TIMESTAMP AT TIME ZONE 'UTC'"
                  , TimestampType.INSTANCE, false));
   }
}
