package com.vmware.vsphere.vcde.diagnostics;

/**
 * Auto closeable class which will time a certain block, and the value
 * would be sent to the {@link DiagnosticsLogger}.
 */
public interface DiagnosticTimer extends AutoCloseable {
   /**
    * Narrows close() to throw no checked exception, so try-with-resources needs no catch.
    */
   @Override
   void close();
}
