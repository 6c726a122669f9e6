// Stand-in for the upgrade framework's UpgradeLoggerHelper: adapts a log4j logger to UpgradeLogger.
package com.vmware.upgrade.logging;

import java.text.MessageFormat;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Adapts loggers to {@link UpgradeLogger}.
 */
public final class UpgradeLoggerHelper {

   private UpgradeLoggerHelper() {
   }

   public static UpgradeLogger asUpgradeLogger(final Logger logger) {
      return new UpgradeLogger() {
         @Override
         public void debug(String message, Object... args) {
            log(Level.DEBUG, null, message, args);
         }

         @Override
         public void info(String message, Object... args) {
            log(Level.INFO, null, message, args);
         }

         @Override
         public void warn(Throwable t, String message, Object... args) {
            log(Level.WARN, t, message, args);
         }

         @Override
         public void error(Throwable t, String message, Object... args) {
            log(Level.ERROR, t, message, args);
         }

         private void log(Level level, Throwable t, String message, Object... args) {
            // Raw text (such as SQL) is logged unformatted when no arguments are given.
            if (logger.isEnabledFor(level)) {
               logger.log(level, args.length == 0 ? message : MessageFormat.format(message, args), t);
            }
         }
      };
   }
}
