package com.vmware.vsphere.vcde.diagnostics.impl;

import com.vmware.vsphere.vcde.diagnostics.DiagnosticValueProvider;
import com.vmware.vsphere.vcde.logging.Logger;
import com.vmware.vsphere.vcde.logging.helper.LoggerHelper;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Collection;

import javax.management.MBeanServer;

import org.json.JSONObject;

/**
 * Singleton that keeps all registered diagnostic value providers and exposes
 * their values as JSON and as MBeans.
 */
public class DiagnosticsValueCollector {

	/**
	 * Created eagerly at class load, one instance per class loader.
	 */
	private static DiagnosticsValueCollector instance = new DiagnosticsValueCollector();

	private final Logger logger = LoggerHelper.getLogger(DiagnosticsValueCollector.class);
	private Collection<DiagnosticValueProvider> allProviders = new ArrayList<>();
	private MBeanServer mBeanServer = ManagementFactory.getPlatformMBeanServer();
	private String mBeanDomain;

	public static DiagnosticsValueCollector getInstance() {
		return DiagnosticsValueCollector.instance;
	}

	private DiagnosticsValueCollector() {}

	/**
	 * Register a simple provider of objects that can be converted to JSON at
	 * dump time
	 *
	 * @param provider
	 */
	public void register(DiagnosticValueProvider provider) {
		// allProviders is guarded by its own monitor; every mutation and copy synchronizes on it.
		synchronized (this.allProviders) {
			// Duplicates are caught only with assertions on. Otherwise the provider is added twice
			// and the second MBean registration fails and is logged.
			assert !this.allProviders.contains(provider);
			this.allProviders.add(provider);
			// Before a domain is set, providers are only collected; setMBeanDomain registers them
			// all later.
			if (mBeanDomain != null) {
				DiagnosticsValueMBean.register(mBeanServer, mBeanDomain, provider);
			}
		}
		this.logger.info("Register provider: {0}", provider.toString());
	}

	public void registerAll(Collection<DiagnosticValueProvider> providers) {
		for (DiagnosticValueProvider p : providers) {
			register(p);
		}
	}

	public void unregister(DiagnosticValueProvider provider) {
		synchronized (this.allProviders) {
			this.logger.info("Unregister provider: {0}", provider.toString());
			this.allProviders.remove(provider);
			if (mBeanDomain != null) {
				DiagnosticsValueMBean.unregister(mBeanServer, mBeanDomain, provider);
			}
		}
	}

	/**
	 * Specify an alternate MBean server.  By default the platform MBean server is used.
	 * @param mBeanServer
	 */
	public void setMBeanServer(MBeanServer mBeanServer) {
		this.mBeanServer = mBeanServer;
	}

	/**
	 * Set the domain name in which to associate the mbean key "obtained" from
	 * the provider name.   Emit only when the provider domain is set, otherwise
	 * defer until then.  This is expected to be set once.
	 */
	public void setMBeanDomain(String mBeanDomain) {
		assert (this.mBeanDomain == null) : "The mBeanDomain can only be set once";
		synchronized (this.allProviders) {
			this.mBeanDomain = mBeanDomain;
			for (DiagnosticValueProvider provider: this.allProviders) {
				DiagnosticsValueMBean.register(mBeanServer, mBeanDomain, provider);
			}
		}
	}

	public String getDiagnosticValuesAsJsonString() {
		JSONObject jsonSample = getDiagnosticValuesAsJson();
		return jsonSample.toString();
	}

	public JSONObject getDiagnosticValuesAsJson() {
		JSONObject sample = new JSONObject();
		// Copying under the lock lets provider callbacks run without holding it, so register and
		// unregister are not blocked during a dump.
		Collection<DiagnosticValueProvider> localCopy = new ArrayList<DiagnosticValueProvider>(
				this.allProviders.size());
		synchronized (this.allProviders) {
			localCopy.addAll(this.allProviders);
		}

		for (DiagnosticValueProvider provider : localCopy) {
			try {
				JSONObject samples = provider.getProviderValues();
				// Providers returning null, like the disabled logger, are left out. A provider
				// that throws is logged and skipped, so the rest of the dump still completes.
				if (samples != null) {
					sample.put(provider.getProviderName(),
							provider.getProviderValues());
				}
			} catch (Exception e) {
				this.logger
						.error(
								e,
								"Failed to read dump statistics for provider {0}",
								provider.getProviderName());
			}
		}
		return sample;
	}
}
