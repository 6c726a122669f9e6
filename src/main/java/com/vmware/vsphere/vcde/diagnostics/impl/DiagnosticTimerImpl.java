/*
 * Measures one timed call. The stopwatch starts at construction, and close() records the elapsed
 * time twice: against a per-call context under apiKey, and as a rate sample under key in the
 * owning diagnostics logger.
 */
package com.vmware.vsphere.vcde.diagnostics.impl;

import com.google.common.base.Stopwatch;
import com.vmware.vsphere.vcde.diagnostics.ApiCallContextHolder;
import com.vmware.vsphere.vcde.diagnostics.DiagnosticTimer;
import com.vmware.vsphere.vcde.diagnostics.DiagnosticsLogger;
import com.vmware.vsphere.vcde.diagnostics.Unit;

import java.util.concurrent.TimeUnit;

class DiagnosticTimerImpl implements DiagnosticTimer {

	private final String apiKey;
	private final String key;
	private final Stopwatch stopWatch;
	private final DiagnosticsLogger diagnostics;
	private final Unit unit;

	/**
	 * 
	 * @param key
	 * @param unit
	 *            one of MILLISECONDS, SECONDS
	 */
	public DiagnosticTimerImpl(String apiKey, String key, Unit unit,
			DiagnosticsLogger diagnostics) {
		assert (Unit.MILLISECONDS.equals(unit) || Unit.SECONDS.equals(unit));
		this.apiKey = apiKey;
		this.key = key;
		this.unit = unit;
		this.diagnostics = diagnostics;
		this.stopWatch = Stopwatch.createStarted();
	}

	/**
	 * 
	 * @param key
	 * @param unit
	 *            one of MILLISECONDS, SECONDS
	 */
	public DiagnosticTimerImpl(String key, Unit unit,
			DiagnosticsLogger diagnostics) {
		// Without a separate apiKey, the same key serves both the per-call context and the rate
		// sample.
		this(key, key, unit, diagnostics);
	}

	@Override
	public void close() {
		stopWatch.stop();
		// Elapsed time is truncated to the unit, so 1999 ms read as SECONDS gives 1.
		long duration = stopWatch.elapsed(toTimeUnit(unit));
		ApiCallContextHolder.increment(apiKey, unit, duration);
		ApiCallContextHolder.increment(apiKey, Unit.COUNTER);
		diagnostics.addRateSample(key, unit, duration);
	}

	private TimeUnit toTimeUnit(Unit unit) {
		if (Unit.MILLISECONDS.equals(unit))
			return TimeUnit.MILLISECONDS;
		else if (Unit.SECONDS.equals(unit))
			return TimeUnit.SECONDS;
		else
			assert (false);
		// Reached only for units other than MILLISECONDS and SECONDS, and only when assertions are
		// disabled.
		return TimeUnit.MILLISECONDS;

	}
}
