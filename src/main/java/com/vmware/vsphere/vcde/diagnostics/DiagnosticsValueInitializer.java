package com.vmware.vsphere.vcde.diagnostics;

import com.vmware.vsphere.vcde.diagnostics.impl.DiagnosticsValueCollector;

import java.util.ArrayList;
import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;

/**
 * Initialization bean to determine whether diagnostics is turned on and
 * register diagnostic value providers
 */
public class DiagnosticsValueInitializer implements ApplicationListener<ContextRefreshedEvent>{

	/**
	 * When no provider beans exist, Spring leaves this empty list in place, so registerAll below
	 * registers nothing.
	 */
	@Autowired(required=false)
	private Collection<DiagnosticValueProvider> allProviders = new ArrayList<>();
	private String mbeanDomainName = "com.vmware.vsphere.vcde.diagnostics";

	private boolean diagnosticsEnabled = false;

	private boolean initialized = false;

	private Object sync = new Object();
	
	DiagnosticsValueInitializer() {
	}

	public String getMbeanDomainName() {
		return mbeanDomainName;
	}

	public void setMbeanDomainName(String mbeanDomainName) {
		this.mbeanDomainName = mbeanDomainName;
	}

	public boolean getDiagnosticsEnabled() {
		return this.diagnosticsEnabled;
	}

	public void setDiagnosticsEnabled(boolean diagnosticsEnabled) {
		this.diagnosticsEnabled = diagnosticsEnabled;
	}

	public void registerValueProvider(DiagnosticValueProvider valueProvider) {
		// With diagnostics off the provider is dropped, not queued for later.
		if (diagnosticsEnabled) {
			DiagnosticsValueCollector.getInstance().register(valueProvider);
		}
	}

	@Override
	/**
	 * When the context is refreshed, the diagnostic collector types can gather 
	 * registrations of known diagnostic value providers.  This enables an additional 
	 * level of indirection so that this registration step can be arbitrarily ordered 
	 * in relation to the context refreshing.
	 */
	public void onApplicationEvent(final ContextRefreshedEvent event) {
		// Refresh events can arrive more than once. The flag lets only the first one register
		// providers and set the MBean domain, which the collector accepts only once.
		synchronized (sync) {
			if (initialized) {
				return;
			}
			initialized = true;
		}
		// diagnosticsEnabled must already be set by the first refresh; turning it on later never
		// registers the injected providers.
		if (diagnosticsEnabled) {
			DiagnosticsValueCollector.getInstance().registerAll(allProviders);
			DiagnosticsValueCollector.getInstance().setMBeanDomain(mbeanDomainName);
		}
	}
}
