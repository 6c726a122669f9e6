package com.vmware.vsphere.vcde.logging;

/**
 * The project's logger. Every message is a {@link java.text.MessageFormat} pattern formatted with
 * its arguments, so a literal apostrophe is written as two quotes.
 */
public interface Logger {

    void trace(String message, Object... args);

    void trace(Throwable t, String message, Object... args);

    void debug(String message, Object... args);

    void debug(Throwable t, String message, Object... args);

    void info(String message, Object... args);

    void info(Throwable t, String message, Object... args);

    void warn(String message, Object... args);

    void warn(Throwable t, String message, Object... args);

    void error(String message, Object... args);

    void error(Throwable t, String message, Object... args);

    boolean isTraceEnabled();

    boolean isLogLevelEnabled(LogLevel level);

    void log(LogLevel level, Throwable t, String message, Object... args);
}
