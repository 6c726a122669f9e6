/*
 * Fixed outcome names, each mapped to an integer returned by code().
 */
package com.vmware.vsphere.vcde.dbconfig.common;

public enum ExitReason {
        SUCCESS(0),
        FILE_NOT_FOUND(101),
        // generic
        OTHER(106),
        MISSING_ARGUMENTS(122),
        INVALID_DIRECTORY(124),;

    private final int code;

    ExitReason(final int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }
}
