package com.vmware.vsphere.vcde.logging;

/**
 * Hands out the {@link Logger} of a name.
 */
public interface LoggerFactoryService {

    Logger getLogger(String name);
}
