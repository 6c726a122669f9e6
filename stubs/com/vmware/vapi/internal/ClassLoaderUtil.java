// Stand-in for the API runtime's ClassLoaderUtil: the class loader that service classes come from.
package com.vmware.vapi.internal;

public final class ClassLoaderUtil {
    private ClassLoaderUtil() {
    }

    /** The thread's context class loader, or this library's loader when the thread has none. */
    public static ClassLoader getServiceClassLoader() {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        return cl != null ? cl : ClassLoaderUtil.class.getClassLoader();
    }
}
