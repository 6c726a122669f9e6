package com.vmware.vsphere.vcde.persist;

/**
 * List of extended HQL symbols, such as functions,
 * that will not compile in stock Hibernate.
 * When using any of the functions below, the
 * Extended SQL Dialect is necessary to use these functions.
 */
public enum ExtendedHQLSymbols {
   /**
    * Current timestamp in UTC
    */
   CURRENT_TIMESTAMP("v_current_timestamp"),
   
   /**
    * Milliseconds between two timestamps
    */
   MILLISECONDS_BETWEEN("v_milliseconds_between"),
   
   /**
    * Seconds between two timestamps
    */
   SECONDS_BETWEEN("v_seconds_between")
   ;
   
   private final String functionName;
   
   ExtendedHQLSymbols(String functionName) {
      this.functionName = functionName;
   }

   @Override
   public String toString() {
      // Returns the HQL function name, for example v_seconds_between, not the constant name. The
      // dialects register functions under this value and queries must use it.
      return functionName;
   }
}
