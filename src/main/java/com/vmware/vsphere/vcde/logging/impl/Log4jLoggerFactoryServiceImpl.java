package com.vmware.vsphere.vcde.logging.impl;

import com.vmware.vsphere.vcde.logging.Logger;
import com.vmware.vsphere.vcde.logging.LoggerFactoryService;

/**
 * Factory for getting a Log4j logger for a package
 */
public class Log4jLoggerFactoryServiceImpl implements LoggerFactoryService {

   @Override
   public Logger getLogger(String packName) {
      // Each call builds a new logger instance; nothing is cached here.
      return new Log4jLoggerImpl(packName);
   }

  
}
