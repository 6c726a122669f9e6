/*
 * Subclasses Error, not Exception, so catch (Exception) blocks do not intercept it.
 */
package com.vmware.vsphere.vcde.dbconfig.common;

public class NotImplementedException
      extends Error {
   private static final long serialVersionUID = 1L;

   public NotImplementedException(final String s) {
      super(s);
   }

   public NotImplementedException() {
   }
}
