package com.vmware.vsphere.vcde.logging.impl;

import org.apache.log4j.Level;

/**
 * The log4j level of security events: above WARN, below ERROR.
 */
public class SecurityLevel extends Level {
   private static final long serialVersionUID = 1L;

   public static final int SECURITY_INT = 35000;

   /**
    * Logged to syslog with the warning severity.
    */
   public static final SecurityLevel SECURITY = new SecurityLevel(SECURITY_INT, "SECURITY", 4);

   protected SecurityLevel(int level, String levelStr, int syslogEquivalent) {
      super(level, levelStr, syslogEquivalent);
   }
}
