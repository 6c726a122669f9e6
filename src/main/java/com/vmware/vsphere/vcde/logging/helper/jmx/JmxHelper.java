package com.vmware.vsphere.vcde.logging.helper.jmx;

import java.lang.management.ManagementFactory;
import java.util.Enumeration;

import javax.management.JMException;
import javax.management.ObjectName;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.jmx.HierarchyDynamicMBean;

/**
 * Publishes log4j's own JMX MBeans in the platform MBean server.
 */
public class JmxHelper {
    /**
     * Object name of the log controller (log4j's hierarchy MBean).
     */
    public static final String LOG_CONTROLLER_MBEAN_NAME = "log4j:hierarchy=default";

    /**
     * The registered log controller, or null before a registration succeeded.
     */
    private static HierarchyDynamicMBean logController;

    /**
     * Registers log4j's hierarchy MBean, which exposes the root logger and adds logger MBeans.
     */
    public static synchronized void registerLogControllerMBean() throws JMException {
        final HierarchyDynamicMBean mbean = new HierarchyDynamicMBean();
        ManagementFactory.getPlatformMBeanServer().registerMBean(mbean, new ObjectName(LOG_CONTROLLER_MBEAN_NAME));
        logController = mbean;
    }

    /**
     * Adds an MBean for each current log4j logger that has none yet; does nothing without a
     * registered log controller.
     */
    public static synchronized void reloadLog4jMBeans() {
        if (logController == null) {
            return;
        }
        for (final Enumeration<?> loggers = LogManager.getCurrentLoggers(); loggers.hasMoreElements();) {
            logController.addLoggerMBean(((Logger) loggers.nextElement()).getName());
        }
    }
}
