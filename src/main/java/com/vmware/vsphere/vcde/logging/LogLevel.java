package com.vmware.vsphere.vcde.logging;

/**
 * The levels a {@link Logger} logs at. SECURITY is the level that reaches the syslog appender
 * attached by {@code LoggerHelper.getSyslogEnabledLogger}.
 */
public enum LogLevel {
    TRACE, DEBUG, INFO, WARN, ERROR, SECURITY
}
