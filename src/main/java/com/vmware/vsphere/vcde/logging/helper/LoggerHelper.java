package com.vmware.vsphere.vcde.logging.helper;

import com.vmware.vsphere.vcde.logging.LogLevel;
import com.vmware.vsphere.vcde.logging.Logger;
import com.vmware.vsphere.vcde.logging.LoggerFactoryService;
import com.vmware.vsphere.vcde.logging.impl.SecurityLevel;

import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Enumeration;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.net.SyslogAppender;
import org.apache.log4j.spi.Filter;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Picks the logging backend once per JVM: an OSGi LoggerFactoryService, the log4j-backed factory,
 * or a console logger.
 */
public class LoggerHelper {
    /**
     * Volatile because getLoggerFromLoggerFactoryService reads it before entering the monitor.
     */
    private static volatile LoggerFactoryService loggerFactoryService = null;
    private static volatile LoggerFactoryService log4jLoggerFactoryService = null;
    private static DefaultConsoleLogger defaultLogger = null;
    private static boolean isInitialized = false;

    private static boolean isRunningInOsgiContatiner = false;
    private static boolean isLog4jAvailable = false;
    private static final Object monitor = new Object();
    /**
     * 1000 * 60 * 5 = 300000 ms.
     */
    private static final long INJECTION_TIMEOUT = 1000 * 60 * 5; // 5 min
    private static final String SYSLOG_CONVERSION_PATTERN = "%d{MMM dd HH:mm:ss} %m";

    private static final class SyslogLoggerFactory {
        public static void attachSyslogAppender(final String loggerName, final String syslogHost) {
            final org.apache.log4j.Logger log4jLogger = org.apache.log4j.Logger.getLogger(loggerName);
            final SyslogAppender appender = new SyslogAppender();
            appender.setSyslogHost(syslogHost);
            // The threshold drops levels below SECURITY and the filter drops every level other
            // than SECURITY, so only SECURITY events reach syslog.
            appender.setThreshold(SecurityLevel.SECURITY);
            final PatternLayout layout = new PatternLayout();
            layout.setConversionPattern(SYSLOG_CONVERSION_PATTERN);
            appender.setLayout(layout);
            appender.addFilter(new Filter() {
                @Override
                public int decide(final LoggingEvent event) {
                    final Level level = event.getLevel();
                    if (SecurityLevel.SECURITY.equals(level)) {
                        return Filter.ACCEPT;
                    }
                    return Filter.DENY;
                }
            });
            // Each call adds another appender, so calling this twice for the same logger sends
            // every event to syslog twice.
            log4jLogger.addAppender(appender);
        }
    }

    /**
     * @param _loggerFactoryService
     *            sets logger factory service
     */
    public void setLoggerFactoryService(final LoggerFactoryService _loggerFactoryService) {
        // notifyAll wakes the threads waiting in getLoggerFromLoggerFactoryService.
        synchronized (monitor) {
            loggerFactoryService = _loggerFactoryService;
            monitor.notifyAll();
        }
        // Called outside the monitor. The first call loads Log4jConfigurator, whose own getLogger
        // does not block because the service is already set. Each call starts another watch dog
        // thread.
        Log4jConfigurator.startWatchDogs();
    }

    /**
     * Extracts the logger for the logger name from OSGi logger service. When OSGi <br>
     * service is missing on the classpath then the implementation of Log4J service <br>
     * is used. When Log4J service is missing too then simple console logger used.
     * 
     * @param loggerName
     *            the name of the logger(e.g. "gateway.master" or "gateway.worker")
     * @return extracted logger
     */
    public static Logger getLogger(final String loggerName) {
        synchronized (monitor) {
            // Detection runs only on the first call; later changes to system properties or to the
            // classpath are ignored.
            if (!isInitialized) {
                isRunningInOsgiContatiner = checkIfRunningInOsgiContainer();
                isLog4jAvailable = checkIfLog4jIsAvailable();
                defaultLogger = new DefaultConsoleLogger();
                isInitialized = true;
            }
        }

        if (isRunningInOsgiContatiner) {
            return getLoggerFromLoggerFactoryService(loggerName);
        } else if (isLog4jAvailable) {
            return getLoggerFromLog4jLoggerFactoryService(loggerName);
        } else {
            return defaultLogger;
        }
    }

    /**
     * This is short-cut for {@link #getLogger(String)} which accepts the class directly
     * @param clazz class definition
     * @return logger appropriate for the class and declared by it
     */
    public static Logger getLogger(final Class<?> clazz) {
        return getLogger(clazz.getName());
    }

    /**
     * Without log4j no syslog appender is attached, and the plain logger is returned.
     */
    public static Logger getSyslogEnabledLogger(final String loggerName, final String syslogHost){
        if(loggerName == null ) {
            throw new NullPointerException("loggerName");
        }
        if(syslogHost == null) {
            throw new NullPointerException("syslogHost");
        }
        if(syslogHost.isEmpty()) {
            throw new IllegalArgumentException("syslogHost");
        }
        final Logger logger = getLogger(loggerName);
        if(isLog4jAvailable) {
            SyslogLoggerFactory.attachSyslogAppender(loggerName, syslogHost);
        }
        return logger;
    }

    public static void logAndPrintln(final PrintWriter writer, final Logger log, final LogLevel level, final String message, final Object... args) {
        logAndPrintln(writer, log, level, null, message, args);
    }

    public static void logAndPrintln(final PrintWriter writer, final Logger log, final LogLevel level, final Throwable t, final String message, final Object... args) {
        assert writer != null;
        assert log != null;
        assert level != null;
        assert message != null;
        // When the level is disabled, nothing is printed to the writer either.
        if (!log.isLogLevelEnabled(level)) {
            return;
        }
        // MessageFormat rules apply, e.g. "Copied {0} files" with 3 gives "Copied 3 files"; single
        // quotes act as escapes, so a literal apostrophe must be written as two quotes.
        final String formattedMessage = MessageFormat.format(message, args);
        writer.println(formattedMessage);
        log.log(level, t, message, args);
    }

    /**
     * Checks whether we are running in an OSGI container or not.
     * 
     * The check is done by looking for specific system properties or classes.
     * 
     * @return true if we are running in OSGI container or false otherwise
     */
    private static boolean checkIfRunningInOsgiContainer() {
        // Both framework properties must be set before OSGi is considered at all.
        boolean maybeInOsgi = System.getProperty("org.osgi.framework.vendor") != null
                && System.getProperty("org.osgi.framework.version") != null;
        if (maybeInOsgi) {
            try {
                // If this class can be loaded, the OSGi properties are overridden and the non-OSGi
                // path is taken.
                Class.forName("com.vmware.vsphere.vcde.logging.impl.Log4jLoggerFactoryServiceImpl");
                // we are maybe in osgi and we even have the log4j service
                // shipped
                // which means we are not in OSGI
                return false;
            } catch (final ClassNotFoundException e) {
                // we are maybe in OSGi hence we expect to have Log4j service
                // available
                return true;
            }
        } else {
            return false;
        }
    }

    private static Logger getLoggerFromLoggerFactoryService(final String loggerName) {
        // here it is possible that DS asynchronously injects the loggerFactory..
        // so we will wait
        if (loggerFactoryService == null) {
            synchronized (monitor) {
                long remainingTime = INJECTION_TIMEOUT;
                final long startTime = System.currentTimeMillis();
                while (loggerFactoryService == null) {
                    try {
                        // wait releases the monitor, which lets setLoggerFactoryService enter and
                        // notify.
                        monitor.wait(remainingTime);

                        // Measured from the first wait, so spurious wakeups do not extend the
                        // total; e.g. woken after 2 min leaves 3 min.
                        remainingTime = INJECTION_TIMEOUT - (System.currentTimeMillis() - startTime);

                        if (remainingTime > 0) {
                            // we waited but still no loggerFactory injected..
                            // thus wait more
                            continue;

                        } else {
                            // we timed out
                            defaultLogger.error("Timeout while waiting LoggerFactoryService to be injected. Default console logger will be created");
                            // The remaining time is checked before waiting again because wait(0)
                            // would block with no timeout.
                            return defaultLogger;
                        }

                    } catch (final InterruptedException ie) {
                        // the thread has been interrupted - we could not get any logging service
                        defaultLogger
                            .error("The thread that is waiting for LoggerFactoryService has been interrupted. Default console logger will be created");
                        return defaultLogger;
                    }
                }
            }
        }
        // if we got here then we have loggerFactoryService != null
        return loggerFactoryService.getLogger(loggerName);
    }

    private static Logger getLoggerFromLog4jLoggerFactoryService(final String loggerName) {
        synchronized (monitor) {
            // The factory is created once under the monitor; if creation fails it stays null, so
            // the next call tries again.
            if (log4jLoggerFactoryService == null) {
                try {
                    final Class<?> log4jLoggerFactoryClass = Class.forName("com.vmware.vsphere.vcde.logging.impl.Log4jLoggerFactoryServiceImpl");
                    log4jLoggerFactoryService = (LoggerFactoryService) log4jLoggerFactoryClass.newInstance();
                } catch (final Exception e) {
                    defaultLogger
                        .error(
                                e,
                                "We are not running in OSGi and cannot load or instantiate 'com.vmware.vsphere.vcde.logging.impl.Log4jLoggerFactoryServiceImpl'."
                                        + "Default console logger will be created");
                    return defaultLogger;
                }
                // Falls back to a console configuration only when the root logger has no
                // appenders, e.g. when no log4j configuration file was loaded.
                if (!isLog4jConfigured()) {
                    configureLog4j();
                    final Logger logger = log4jLoggerFactoryService.getLogger(LoggerHelper.class.getName());
                    logger.warn("Log4j is not configured correctly! Default configuration will be used!");
                }
            }
        }
        // if we got here then we have log4jLoggerFactoryService != null
        return log4jLoggerFactoryService.getLogger(loggerName);
    }

    private static boolean checkIfLog4jIsAvailable() {
        try {
            Class.forName("org.apache.log4j.Logger");
            return true;
        } catch (final ClassNotFoundException e) {
            return false;
        }
    }

    private static boolean isLog4jConfigured() {
        final Enumeration<?> appenders = org.apache.log4j.Logger.getRootLogger().getAllAppenders();
        return appenders.hasMoreElements();
    }

    private static void configureLog4j() {
        // Set up a simple configuration that logs on the console.
        BasicConfigurator.configure();
    }

}
