/*
 * No-op DiagnosticsLogger for when diagnostics are off. Every recording method discards its input,
 * every query returns null, and both timer factories return one shared timer whose close does
 * nothing, so callers can keep their timing code without the cost of collecting.
 */
package com.vmware.vsphere.vcde.diagnostics.impl;

import com.vmware.vsphere.vcde.diagnostics.DiagnosticTimer;
import com.vmware.vsphere.vcde.diagnostics.DiagnosticsLogger;
import com.vmware.vsphere.vcde.diagnostics.Unit;

import java.util.Map;

import org.json.JSONObject;

public class DisabledDiagnosticLoggerImpl implements DiagnosticsLogger {

	private static final DiagnosticTimer disabledTimer = new DiagnosticTimer() {
		@Override
		public void close() {
			// do nothing
		}
	};

	
	@Override
	public void addRateSample(String name, Unit unit, Long value) {
	}

	@Override
	public void increment(String counter, Unit unit) {
	}

	@Override
	public void increment(String counter, Unit unit, long delta) {
	}

	@Override
	public void sample(String key, Unit unit, long value) {
	}

	@Override
	public Long getMetric(String key) {
		// Callers must handle null here and from getMetrics, getProviderName and
		// getProviderValues, because no metric is ever stored.
		return null;
	}

	@Override
	public void clearMetric(String key) {
	}

	@Override
	public Map<String, String> getMetrics() {
		return null;
	}

	@Override
	public String getProviderName() {
		return null;
	}

	@Override
	public JSONObject getProviderValues() {
		return null;
	}

	@Override
	public DiagnosticTimer rateSampleTimer(String key, Unit unit) {
		return disabledTimer;
	}

	@Override
	public DiagnosticTimer rateSampleTimer(String apiKey, String key, Unit unit) {
		return disabledTimer;
	}

}
