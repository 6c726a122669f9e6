package com.vmware.vsphere.vcde.persist;

/**
 * Embeds common version constants used in persistence model implementations.
 */
public class VersionConstants {


   /**
    * Version (lock revision) of a newly created entity.
    */
   public static final long INITIAL_VERSION = 1L;
}
