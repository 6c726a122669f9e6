package com.vmware.vsphere.vcde.dbconfig.upgrade.validation;

import java.util.concurrent.Callable;

/**
 * A callable for validation check.
 *
 * @param <T> instance should be useful to the caller on success.
 */
public interface Check<T> extends Callable<T> {

   /**
    * Implementations return a result the caller can use when the check passes; a failed check
    * surfaces as the thrown exception.
    */
   @Override
   T call() throws Exception;

}
