/*
 * Checked exception for upgrade agent failures; its four constructors pass the message and cause
 * straight to Exception.
 */
package com.vmware.vsphere.vcde.dbconfig.upgrade;

/**
 * Exception thrown when running upgrade agent.
 * 
 */
public class UpgradeAgentException extends Exception {

   @SuppressWarnings("FieldMayBeStatic")
   private static final long serialVersionUID = 1L;

   public UpgradeAgentException() {
      super();
   }

   public UpgradeAgentException(String msg) {
      super(msg);
   }

   public UpgradeAgentException(String msg, Throwable cause) {
      super(msg, cause);
   }

   public UpgradeAgentException(Throwable cause) {
      super(cause);
   }
}
