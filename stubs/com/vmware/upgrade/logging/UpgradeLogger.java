// Stand-in for the upgrade framework's UpgradeLogger: the logger upgrade tasks write to.
package com.vmware.upgrade.logging;

/**
 * The logger upgrade tasks write to. A message is a {@link java.text.MessageFormat} pattern when
 * arguments are given, and is logged as it is otherwise.
 */
public interface UpgradeLogger {

   void debug(String message, Object... args);

   void info(String message, Object... args);

   void warn(Throwable t, String message, Object... args);

   void error(Throwable t, String message, Object... args);
}
