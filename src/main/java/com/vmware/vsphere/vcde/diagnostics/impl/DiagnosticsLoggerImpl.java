/*
 * Keeps a component's counters and gauges in a concurrent map of AtomicLong values, keyed by a
 * string built from the metric name and its unit, and publishes them as a flat JSON object under
 * the component key. Timers it hands out call back into addRateSample on close, which keeps a call
 * count, a running total, and the min and max for each name. Updates take no locks: a missing
 * entry is created with putIfAbsent, and whichever thread loses that race applies its change to
 * the winner's AtomicLong.
 */
package com.vmware.vsphere.vcde.diagnostics.impl;

import com.vmware.vsphere.vcde.diagnostics.DiagnosticJsonValueBuilder;
import com.vmware.vsphere.vcde.diagnostics.DiagnosticTimer;
import com.vmware.vsphere.vcde.diagnostics.DiagnosticValueProvider;
import com.vmware.vsphere.vcde.diagnostics.DiagnosticsLogger;
import com.vmware.vsphere.vcde.diagnostics.Unit;
import com.vmware.vsphere.vcde.logging.Logger;
import com.vmware.vsphere.vcde.logging.helper.LoggerHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility functions for gathering diagnostic statistics.
 */
public class DiagnosticsLoggerImpl implements DiagnosticsLogger,
		DiagnosticValueProvider {

	private static final Logger log = LoggerHelper
			.getLogger(DiagnosticsLoggerImpl.class.getName());

	private final String componentKey;
	/**
	 * Keys are the name/unit strings from DiagnosticJsonValueBuilder.getKey, so getMetric and
	 * clearMetric must be passed that full key, not the bare name.
	 */
	private ConcurrentMap<String, AtomicLong> samples;

	public DiagnosticsLoggerImpl(String componentKey) {
		assert componentKey != null : "componentKey";
		this.componentKey = componentKey;
		this.samples = new ConcurrentHashMap<String, AtomicLong>();
	}

	@Override
	public void addRateSample(String name, Unit unit, Long value) {
		// Example: samples of 5 then 3 ms leave the COUNTER entry at 2, the ms total at 8, _MIN at
		// 3 and _MAX at 5. value must be non-null because it is unboxed.
		increment(name, Unit.COUNTER); // total call counter
		increment(name, unit, value); // total time attributed to the call
		setMinRate(name, unit, value); // minimum value of any single call
		setMaxRate(name, unit, value); // maximum value of any single call
	}

	private void setMaxRate(String name, Unit unit, long value) {
		String key = DiagnosticJsonValueBuilder.getKey(name + "_MAX", unit);
		AtomicLong existing = samples.get(key);
		if (existing == null) {
			// putIfAbsent returns null when this thread's new AtomicLong went in, and that entry
			// already holds value. A non-null result is another thread's entry, which the loop
			// below then raises.
			existing = samples.putIfAbsent(key, new AtomicLong(value));
		}
		if (existing != null) {
			long curValue = existing.get();
			// Compare-and-set loop: after a lost race it retries with the fresh value, and it
			// stops once the stored max is at least value.
			while (curValue < value) {
				if (!existing.compareAndSet(curValue, value)) {
					curValue = existing.get();
					continue;
				} else {
					break;
				}
			}
		}
	}

	private void setMinRate(String name, Unit unit, Long value) {
		String key = DiagnosticJsonValueBuilder.getKey(name + "_MIN", unit);
		AtomicLong existing = samples.get(key);
		if (existing == null) {
			existing = samples.putIfAbsent(key, new AtomicLong(value));
		}
		if (existing != null) {
			long curValue = existing.get();
			// Mirror of setMaxRate: the stored minimum is lowered until it is no greater than
			// value.
			while (curValue > value) {
				if (!existing.compareAndSet(curValue, value)) {
					curValue = existing.get();
					continue;
				} else {
					break;
				}
			}
		}
	}

	@Override
	public void increment(String counter, Unit unit) {
		increment(counter, unit, 1);
	}

	@Override
	public void increment(String name, Unit unit, long delta) {
		String key = DiagnosticJsonValueBuilder.getKey(name, unit);
		AtomicLong current = samples.get(key);
		if (current == null) {
			// If another thread inserted first, its entry is returned and the delta is added to
			// it, so no increment is lost.
			AtomicLong existing = samples
					.putIfAbsent(key, new AtomicLong(delta));
			if (existing != null) {
				existing.addAndGet(delta);
			}
		} else
			current.addAndGet(delta);
	}

	@Override
	public void sample(String name, Unit unit, long value) {
		String key = DiagnosticJsonValueBuilder.getKey(name, unit);
		AtomicLong current = samples.get(key);
		if (current == null) {
			AtomicLong existing = samples.putIfAbsent(key, new AtomicLong(value));
			if (existing != null) {
				// sample works as a gauge: the last write wins, unlike increment, which
				// accumulates.
				existing.set(value);
			}
		} else
			current.set(value);
	}

	@Override
	public Long getMetric(String key) {
		AtomicLong value = samples.get(key);
		if (value == null) {
			return null;
		}
		return value.get();
	}

	/**
	 * While this allows consumers to get and set metrics in a broad context, it
	 * imposes the cost of having to generate string values to construct the
	 * intermediate values map, as calling code is intended to be agnostic to
	 * the types of metrics gathered.
	 */
	@Override
	public Map<String, String> getMetrics() {
		Map<String, String> map = new HashMap<String, String>();
		for (Map.Entry<String, AtomicLong> entry : samples.entrySet()) {
			map.put(entry.getKey(), String.valueOf(entry.getValue().get()));
		}
		return map;
	}

	@Override
	public void clearMetric(String key) {
		// Removing an entry restarts it: the next increment or sample creates it again from its
		// own delta or value.
		samples.remove(key);
	}

	@Override
	public String getProviderName() {
		return this.componentKey;
	}

	@Override
	public JSONObject getProviderValues() {
		JSONObject counters = new JSONObject();
		for (Map.Entry<String, AtomicLong> entry : samples.entrySet()) {
			String key = entry.getKey();
			AtomicLong value = entry.getValue();
			try {
				counters.put(key, value.get());
			} catch (JSONException e) {
				// A failing entry is logged and left out, and the remaining entries are still
				// returned.
				log.error(e, "Unexpected error adding diagnostic log metric");
			}
		}
		return counters;
	}

	@Override
	public String toString() {
		return getProviderName();
	}

	@Override
	public DiagnosticTimer rateSampleTimer(String key, Unit unit) {
		return new DiagnosticTimerImpl(key, unit, this);
	}

	@Override
	public DiagnosticTimer rateSampleTimer(String apiKey, String key, Unit unit) {
		return new DiagnosticTimerImpl(apiKey, key, unit, this);
	}

}
