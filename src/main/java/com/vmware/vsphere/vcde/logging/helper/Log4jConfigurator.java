package com.vmware.vsphere.vcde.logging.helper;

import com.vmware.vsphere.vcde.logging.Logger;
import com.vmware.vsphere.vcde.logging.helper.jmx.JmxHelper;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

import javax.management.JMException;

import org.apache.log4j.LogManager;
import org.apache.log4j.PropertyConfigurator;

/**
 * Tiny class which helps us to reconfigure log4j.
 * We expect log4j.configuration system property to be set before this class is loaded.
 */
public class Log4jConfigurator {
    /**
     * Class initialization calls LoggerHelper.getLogger, which inside an OSGi container can block
     * for up to five minutes until the factory service is injected.
     */
    private static final Logger log = LoggerHelper.getLogger(Log4jConfigurator.class.getName());

    /**
     * Log4j logging configuration file to be passed using system property
     */
    public static final String LOG4J_CONFIGURATION_KEY = "log4j.configuration";

    /**
     * Log4j configuration file prefix
     */
    private static final String FILE_PREFIX = "file:";

    /**
     * Used configuration property file or null if none was detected
     */
    private static String log4jConfigurationFile;

    /**
     * Log4J configuration property file watch dog thread
     */
    private static PropertyFileWatchDog propertyFileWatchDogThread;

    /**
     * Every this amount of milliseconds the property file will be checked for changes
     */
    public static final long DEFAULT_PROPERTY_FILE_CHECK_INTERVAL = 5000;

    static {
        //try to extract the log4j configuration file name out of the system property value
        final String tmpPropertyValue = System.getProperty(LOG4J_CONFIGURATION_KEY);
        // The property is read only once, at class load, so later changes to it are never seen.
        if (tmpPropertyValue == null) {
            log4jConfigurationFile = null;
        } else {
            // Only the "file:" prefix is stripped, e.g. "file:/opt/log4j.properties" becomes
            // "/opt/log4j.properties"; any other value is used as a plain file path.
            if (tmpPropertyValue.startsWith(FILE_PREFIX)) {
                //we need to cut off file prefix
                log4jConfigurationFile = tmpPropertyValue.substring(FILE_PREFIX.length());
            } else {
                //the value is taken as the file name as is
                log4jConfigurationFile = tmpPropertyValue;
            }
        }
    }

    /**
     * Registers the log controller MBean and starts the watch dog thread for the log4j configuration file.
     */
    public static void startWatchDogs() {
        log.trace("BEGIN startWatchDogs() method");
        //we do not want full shutdown of the log infrastructure, so ignore MBean registration errors
        try {
            // A registration failure is only logged, so the watch dog still starts.
            JmxHelper.registerLogControllerMBean();
        } catch (JMException cause) {
            log.warn(cause, "Cannot register Log Controller MBean");
        }

        // Existence is checked only here, so a file created after startup is never watched.
        if (doesLog4jConfigurationExists()) {
            //create the property file watch dog thread when we found a file name
            propertyFileWatchDogThread = new PropertyFileWatchDog("Log4j Configuration Property File WatchDog", log4jConfigurationFile, DEFAULT_PROPERTY_FILE_CHECK_INTERVAL) {
                @Override
                public void onFileChanged() {
                    // Runs on the watch dog thread, and also once on the caller's thread from the
                    // PropertyFileWatchDog constructor, so starting the watch dogs reloads the
                    // configuration immediately.
                    reloadLog4jConfiguration();
                }
            };
            //starts the property file watch dog thread
            propertyFileWatchDogThread.start();
        } else {
            log.warn("Property file watch dog was not started because log configuration file {0} is missing", log4jConfigurationFile);
        }
        log.trace("END startWatchDogs() method");
    }

    /**
     * Does log4j configured correctly hence can be reconfigured thru this class
     * @return true when call to reloadLog4jConfiguration will do a real reconfiguration
     */
    public static boolean doesLog4jConfigurationExists() {
        // A null file name yields false, so callers need no separate null check.
        return (log4jConfigurationFile == null) ? false : new File(log4jConfigurationFile).exists();
    }

    public static String getLog4jConfigurationFile() {
        return log4jConfigurationFile;
    }

    /**
     * Trigger log4j reconfiguration. Does not reconfigure log4j if no file found.
     */
    public static void reloadLog4jConfiguration() {
        log.trace("BEGIN reloadLog4jConfiguration() method");
        if (doesLog4jConfigurationExists()) {
            final Properties log4jProperties;
            try {
                // On a read error we return before resetting, so the current log4j configuration
                // stays in effect.
                log4jProperties = loadLog4jConfigurationFileInternal();
            } catch (IOException cause) {
                log.warn(cause, "Cannot reload the logging configuration from file {0}", log4jConfigurationFile);
                return;
            }
            // Reset before configure so that appenders and loggers missing from the new file do
            // not linger; between the two calls no appenders are attached.
            log.trace("Following log4j configuration will be loaded: {0}", log4jProperties);
            //reset the configuration
            LogManager.resetConfiguration();
            //re-configure the log4j
            PropertyConfigurator.configure(log4jProperties);
        } else {
            log.trace("Cannot reload log4j configuration because file {0} does not exists", log4jConfigurationFile);
        }
        // The MBeans are reloaded even when the file is missing.
        JmxHelper.reloadLog4jMBeans();
        log.trace("END reloadLog4jConfiguration() method");
    }

    /**
     * Tries to load the Log4j logging configuration file (designated by system property LOG4J_CONFIGURATION_KEY).
     * If there are overrides in file <configuration file>.configured then they are applied as well.
     * @return log4j configuration loaded, or empty properties when the file cannot be read
     */
    public static Properties loadLog4jConfigurationFile() {
        try {
            // Only IOException becomes an empty Properties; other exceptions propagate to the
            // caller.
            return loadLog4jConfigurationFileInternal();
        } catch (IOException cause) {
            log.warn(cause, "Cannot load the logging configuration from file {0}", log4jConfigurationFile);
            return new Properties();
        }
    }

    /**
     * Internal implementation of {@link #loadLog4jConfigurationFile()}
     * @return log4j configuration loaded
     */
    private static Properties loadLog4jConfigurationFileInternal() throws IOException {
        //load the base properties from file
        final Properties log4jProperties = new Properties();
        FileReader reader = null;
        try {
            reader = new FileReader(log4jConfigurationFile);
            log4jProperties.load(reader);
            // Close the base reader before `reader` is reassigned; otherwise the finally block
            // would close only the override reader.
            reader.close();

            //try to check custom overrides in the custom log4j configuration file
            final File f = new File(getCustomLog4jConfigurationFile());
            // Override keys replace base keys, e.g. base "log4j.rootLogger=INFO, A" with override
            // "log4j.rootLogger=DEBUG, A" gives DEBUG. Keys present only in the base are kept.
            if (f.exists()) {
                final Properties customProperties = new Properties();
                reader = new FileReader(f.getAbsolutePath());
                customProperties.load(reader);

                //THIS merges everything to the already loaded one
                log4jProperties.putAll(customProperties);
            }
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignore) {}
            }
        }

        return log4jProperties;
    }

    /**
     * Returns the name of the log4j custom configuration file
     * @return name of the custom configuration file
     */
    public static String getCustomLog4jConfigurationFile() {
        // E.g. "/opt/log4j.properties" gives "/opt/log4j.properties.configured"; with no file set
        // it gives "null.configured".
        return String.format("%s.configured", getLog4jConfigurationFile());
    }

}
