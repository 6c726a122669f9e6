/*
 * Every level method, with or without a throwable, passes its LogLevel to log, which is the single
 * place that filters, formats and prints.
 */
package com.vmware.vsphere.vcde.logging.helper;

import com.vmware.vsphere.vcde.logging.LogLevel;
import com.vmware.vsphere.vcde.logging.Logger;

import java.text.MessageFormat;

/**
 * Console logger used by LoggerHelper when no logging backend is available: INFO and above are
 * printed to standard output.
 */
public class DefaultConsoleLogger implements Logger {

    @Override
    public void trace(final String message, final Object... args) {
        log(LogLevel.TRACE, null, message, args);
    }

    @Override
    public void trace(final Throwable t, final String message, final Object... args) {
        log(LogLevel.TRACE, t, message, args);
    }

    @Override
    public void debug(final String message, final Object... args) {
        log(LogLevel.DEBUG, null, message, args);
    }

    @Override
    public void debug(final Throwable t, final String message, final Object... args) {
        log(LogLevel.DEBUG, t, message, args);
    }

    @Override
    public void info(final String message, final Object... args) {
        log(LogLevel.INFO, null, message, args);
    }

    @Override
    public void info(final Throwable t, final String message, final Object... args) {
        log(LogLevel.INFO, t, message, args);
    }

    @Override
    public void warn(final String message, final Object... args) {
        log(LogLevel.WARN, null, message, args);
    }

    @Override
    public void warn(final Throwable t, final String message, final Object... args) {
        log(LogLevel.WARN, t, message, args);
    }

    @Override
    public void error(final String message, final Object... args) {
        log(LogLevel.ERROR, null, message, args);
    }

    @Override
    public void error(final Throwable t, final String message, final Object... args) {
        log(LogLevel.ERROR, t, message, args);
    }

    @Override
    public boolean isTraceEnabled() {
        // A constant false, which agrees with the filter in isLogLevelEnabled because TRACE sorts
        // below INFO.
        return false;
    }

    @Override
    public boolean isLogLevelEnabled(final LogLevel level) {
        // Enum compareTo follows declaration order TRACE, DEBUG, INFO, WARN, ERROR, SECURITY, so
        // INFO, WARN, ERROR and SECURITY pass; for example, DEBUG against INFO gives a negative
        // result and is dropped.
        return level.compareTo(LogLevel.INFO) >= 0;
    }

    @Override
    public void log(final LogLevel level, final Throwable t, final String message, final Object... args) {
        // The level is checked before formatting, so a message below INFO is never formatted.
        if (!isLogLevelEnabled(level)) {
            return;
        }
        // The pattern "Loaded {0} steps" with the argument 3 prints "INFO Loaded 3 steps"; a
        // malformed pattern makes MessageFormat throw IllegalArgumentException back to the caller.
        System.out.println(level + " " + MessageFormat.format(message, args));
        if (t != null) {
            // The trace goes to standard output as well, directly under its message line.
            t.printStackTrace(System.out);
        }
    }
}
