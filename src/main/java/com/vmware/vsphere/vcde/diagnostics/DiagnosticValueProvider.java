package com.vmware.vsphere.vcde.diagnostics;

import org.json.JSONObject;

/**
 * @see com.vmware.vsphere.vcde.diagnostics.impl.DiagnosticsValueCollector
 */
public interface DiagnosticValueProvider
{
   /** @return the name of the provider */
   String getProviderName();
   /** @return the current value of the provider */
   JSONObject getProviderValues();
}
