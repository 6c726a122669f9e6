/*
 * Unchecked failure raised while generating DDL, so callers of the generator need not declare it;
 * the constructors pass message and cause straight to RuntimeException.
 */
package com.vmware.vsphere.vcde.ddl;

/**
 * Unchecked exception class, thrown by {@link HibernateSchemaGenerator}.
 *
 */
public class HibernateSchemaGeneratorException extends RuntimeException {

   private static final long serialVersionUID = -6710033660740178216L;

   public HibernateSchemaGeneratorException() {
   }

   public HibernateSchemaGeneratorException(String message, Throwable cause) {
      super(message, cause);
   }

   public HibernateSchemaGeneratorException(String message) {
      super(message);
   }

   public HibernateSchemaGeneratorException(Throwable cause) {
      super(cause);
   }
   
}
