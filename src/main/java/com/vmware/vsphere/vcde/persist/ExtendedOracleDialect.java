package com.vmware.vsphere.vcde.persist;

import java.sql.Timestamp;

import oracle.jdbc.OracleTypes;
import org.hibernate.dialect.Oracle10gDialect;
import org.hibernate.dialect.function.NoArgSQLFunction;
import org.hibernate.dialect.function.SQLFunctionTemplate;
import org.hibernate.type.LongType;
import org.hibernate.type.TimestampType;

/**
 * Extended Oracle 10g (and above) dialect to Hibernate, which provides
 * missing features (such as DateTime arithmetic like DATEDIFF which is
 * common in other dialects but not present in Oracle).
 *
 */
public class ExtendedOracleDialect extends Oracle10gDialect {
   
   /**
    * Registers extended types and additional database functions that
    * are not necessarily supported by Hibernate's default Oracle10g Dialect.
    */
   public ExtendedOracleDialect() {
      registerExtendedTypes();
      registerExtendedFunctions();
   }

   /**
    * Maps Oracle's TIMESTAMP WITH TIME ZONE type code to java.sql.Timestamp.
    */
   private void registerExtendedTypes() {
      registerHibernateType(OracleTypes.TIMESTAMPTZ, Timestamp.class.getName());
   }
   
   /**
    * Registers extended functions not supported natively by Hibernate.
    * 
    */
   private void registerExtendedFunctions() {
      // (?2 - ?1) is taken as days, and multiplying by 24*60*60*1000 gives milliseconds. For
      // example, half a day gives 43200000 ms and 1.5 seconds give 1500 ms.
      registerFunction(ExtendedHQLSymbols.MILLISECONDS_BETWEEN.toString(),
            new SQLFunctionTemplate(LongType.INSTANCE,
                                    "ROUND((?2 - ?1)*24*60*60*1000)"));
      registerFunction(ExtendedHQLSymbols.SECONDS_BETWEEN.toString(),
            new SQLFunctionTemplate(LongType.INSTANCE,
                                    "TO_NUMBER(SUBSTR((?2 - ?1)*24*60*60,1,10))"));
      // SYS_EXTRACT_UTC converts systimestamp to UTC. The false flag stops Hibernate from
      // appending "()", which this expression already carries.
      registerFunction(ExtendedHQLSymbols.CURRENT_TIMESTAMP.toString(),
            new NoArgSQLFunction("SYS_EXTRACT_UTC(systimestamp)"
                  , TimestampType.INSTANCE, false));
   }
}
