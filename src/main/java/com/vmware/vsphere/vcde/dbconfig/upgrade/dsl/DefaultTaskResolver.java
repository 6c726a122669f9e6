package com.vmware.vsphere.vcde.dbconfig.upgrade.dsl;

import com.vmware.upgrade.dsl.util.BasicTaskResolver;

/**
 * Resolves the tasks of the manifest to the task classes it names, so that they execute.
 *
 */
public class DefaultTaskResolver extends BasicTaskResolver {
}
