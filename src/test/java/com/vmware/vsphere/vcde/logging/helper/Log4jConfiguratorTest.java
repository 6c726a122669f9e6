/*
 * Checks that Log4jConfigurator, started with a properties file named in a system property,
 * applies that file plus a ".configured" override file beside it, registers JMX MBeans for the
 * logger controller and configured loggers, and reloads when the file changes. A watchdog re-reads
 * the file after at most the check interval, and a reload after the file is deleted leaves the
 * current levels and appenders in place. Both files are removed in finally.
 */
package com.vmware.vsphere.vcde.logging.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vmware.vsphere.vcde.logging.helper.jmx.JmxHelper;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Test;

public class Log4jConfiguratorTest {
    /**
     * Shared by both file versions: a console appender and vcde.cfg at INFO.
     */
    private static final String BASE = "log4j.appender.A=org.apache.log4j.ConsoleAppender\n"
            + "log4j.appender.A.layout=org.apache.log4j.SimpleLayout\nlog4j.logger.vcde.cfg=INFO\n";

    @Test
    public void watchDogAppliesFileChangesAndOverrides() throws Exception {
        final File file = File.createTempFile("vcde-log4j", ".properties");
        // Override file read together with the main file; its DEBUG must win over the main file's
        // INFO.
        final File custom = new File(file.getPath() + ".configured");
        Files.write(file.toPath(), ("log4j.rootLogger=INFO, A\n" + BASE).getBytes());
        Files.write(custom.toPath(), "log4j.logger.vcde.cfg=DEBUG\n".getBytes());
        try {
            // read once, when the class is initialized
            System.setProperty(Log4jConfigurator.LOG4J_CONFIGURATION_KEY, "file:" + file.getPath());
            Log4jConfigurator.startWatchDogs();
            System.clearProperty(Log4jConfigurator.LOG4J_CONFIGURATION_KEY);

            final MBeanServer server = ManagementFactory.getPlatformMBeanServer();
            assertTrue(server.isRegistered(new ObjectName(JmxHelper.LOG_CONTROLLER_MBEAN_NAME)));
            assertTrue(server.isRegistered(new ObjectName("log4j", "logger", "vcde.cfg")));
            assertEquals(Level.INFO, Logger.getRootLogger().getLevel());
            // DEBUG, not INFO, shows the override file was applied after the main file.
            assertEquals(Level.DEBUG, Logger.getLogger("vcde.cfg").getLevel());

            Files.write(file.toPath(), ("log4j.rootLogger=DEBUG, A\n" + BASE).getBytes());
            // Moves the timestamp 2 s ahead so the watchdog sees a change even if the write fell
            // within the same timestamp.
            file.setLastModified(System.currentTimeMillis() + 2000);
            // Waits at most one check interval plus 3 s for the watchdog to apply the change.
            final long end = System.currentTimeMillis() + Log4jConfigurator.DEFAULT_PROPERTY_FILE_CHECK_INTERVAL + 3000;
            // resetConfiguration sets the root to DEBUG before the new file is applied, so wait for
            // vcde.cfg too, which reads DEBUG only once the whole configuration stands
            while ((Logger.getRootLogger().getLevel() != Level.DEBUG
                    || Logger.getLogger("vcde.cfg").getLevel() != Level.DEBUG)
                    && System.currentTimeMillis() < end) {
                Thread.sleep(100);
            }
            assertEquals(Level.DEBUG, Logger.getRootLogger().getLevel());
            assertEquals(Level.DEBUG, Logger.getLogger("vcde.cfg").getLevel());

            file.delete();
            // Reloading without the file must not wipe the configuration: levels and appenders
            // stay.
            Log4jConfigurator.reloadLog4jConfiguration();
            assertEquals(Level.DEBUG, Logger.getRootLogger().getLevel());
            assertTrue(Logger.getRootLogger().getAllAppenders().hasMoreElements());
        } finally {
            file.delete();
            custom.delete();
        }
    }
}
