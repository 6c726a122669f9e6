/*
 * Wraps the one log4j logger of a name. The ten level methods all delegate to log. toLog4jLevel
 * maps each project level to a log4j Level, which serves both the enabled checks and the logging
 * call itself.
 */
package com.vmware.vsphere.vcde.logging.impl;

import java.text.MessageFormat;

import org.apache.log4j.Level;

import com.vmware.vsphere.vcde.logging.LogLevel;
import com.vmware.vsphere.vcde.logging.Logger;

/**
 * {@link Logger} over a log4j logger. The message pattern is formatted only when the level is
 * enabled.
 */
public class Log4jLoggerImpl implements Logger {
   /** Lets log4j report the caller, not this class, as the location. */
   private static final String FQCN = Log4jLoggerImpl.class.getName();

   /**
    * Fetched once in the constructor; log4j returns the same logger instance for the same name.
    */
   private final org.apache.log4j.Logger logger;

   public Log4jLoggerImpl(String name) {
      logger = org.apache.log4j.Logger.getLogger(name);
   }

   @Override
   public void trace(String message, Object... args) {
      log(LogLevel.TRACE, null, message, args);
   }

   @Override
   public void trace(Throwable t, String message, Object... args) {
      log(LogLevel.TRACE, t, message, args);
   }

   @Override
   public void debug(String message, Object... args) {
      log(LogLevel.DEBUG, null, message, args);
   }

   @Override
   public void debug(Throwable t, String message, Object... args) {
      log(LogLevel.DEBUG, t, message, args);
   }

   @Override
   public void info(String message, Object... args) {
      log(LogLevel.INFO, null, message, args);
   }

   @Override
   public void info(Throwable t, String message, Object... args) {
      log(LogLevel.INFO, t, message, args);
   }

   @Override
   public void warn(String message, Object... args) {
      log(LogLevel.WARN, null, message, args);
   }

   @Override
   public void warn(Throwable t, String message, Object... args) {
      log(LogLevel.WARN, t, message, args);
   }

   @Override
   public void error(String message, Object... args) {
      log(LogLevel.ERROR, null, message, args);
   }

   @Override
   public void error(Throwable t, String message, Object... args) {
      log(LogLevel.ERROR, t, message, args);
   }

   @Override
   public boolean isTraceEnabled() {
      // Asks log4j directly, which gives the same answer as isLogLevelEnabled(LogLevel.TRACE).
      return logger.isTraceEnabled();
   }

   @Override
   public boolean isLogLevelEnabled(LogLevel level) {
      return logger.isEnabledFor(toLog4jLevel(level));
   }

   @Override
   public void log(LogLevel level, Throwable t, String message, Object... args) {
      final Level log4jLevel = toLog4jLevel(level);
      if (logger.isEnabledFor(log4jLevel)) {
         // The throwable may be null, and log4j then logs the message alone.
         logger.log(FQCN, log4jLevel, MessageFormat.format(message, args), t);
      }
   }

   private static Level toLog4jLevel(LogLevel level) {
      // Level.toLevel parses the five standard names, from TRACE to ERROR. log4j has no level
      // called SECURITY, and toLevel would turn that unknown name into DEBUG, so SECURITY is
      // mapped by hand to SecurityLevel.SECURITY.
      return level == LogLevel.SECURITY ? SecurityLevel.SECURITY : Level.toLevel(level.name());
   }
}
