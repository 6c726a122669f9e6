/*
 * Periodically logs a JSON snapshot of all registered diagnostic providers. Each context refresh
 * starts a daemon timer that runs a Sampler after a start delay and then at a configured interval.
 * The Sampler takes the collector singleton's combined JSON, adds a timestamp and a running
 * generation number, and writes it only when trace is enabled on the Sampler logger.
 */
package com.vmware.vsphere.vcde.diagnostics;

import com.vmware.vcde.configuration.ConfigurationService;
import com.vmware.vsphere.vcde.diagnostics.impl.DiagnosticsValueCollector;
import com.vmware.vsphere.vcde.logging.Logger;
import com.vmware.vsphere.vcde.logging.helper.LoggerHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;

public class JsonDumper implements ApplicationListener<ContextRefreshedEvent> {

	private final Logger logger = LoggerHelper.getLogger(JsonDumper.class
			.getName());
	private final DateFormat dateFormat = new SimpleDateFormat(
			"MM/dd/yyyy HH:mm:ss");
	/**
	 * Seconds: 30 * 60 = 1800, so one dump every 30 minutes unless configuration sets another
	 * interval.
	 */
	private static final int DEFAULT_INTERVAL = 30 * 60;
	private static final int START_DELAY = 10 * 60;
	private int dumpInterval = DEFAULT_INTERVAL;
	private int dumpDelay = START_DELAY;
	private final Logger samplerLogger = LoggerHelper.getLogger(Sampler.class);
	/**
	 * This belongs to the instance, so a context refresh does not reset it; a process restart
	 * does.
	 */
	private int generation = 0;

	class Sampler extends TimerTask {

		@Override
		public void run() {
			// check to see if traces are on, if not, returns;
			if (!samplerLogger.isTraceEnabled()) {
				logger.info("JSON diagnostics logger is not enabled");
				return;
			}
			JSONObject sample = DiagnosticsValueCollector.getInstance()
					.getDiagnosticValuesAsJson();

			try {
				// SimpleDateFormat is not thread-safe, so the shared formatter is used only under
				// the static lock.
				synchronized (lock) {
					sample.put("timestamp", dateFormat.format(Calendar
							.getInstance().getTime()));
				}
				sample.put("generation", generation);
				// The JSON is indented by 4 and followed by a comma, so successive samples in the
				// log form a comma-separated sequence.
				samplerLogger.trace("{0},", sample.toString(4));

				// increment the generation. At startup it will reset as we
				// don't
				// persist this data
				generation++;

			} catch (JSONException e) {
				logger.error(e, "Failed to output JSON");
			}
		}
	}

	private static final Object lock = new Object();

	@Autowired
	private ConfigurationService configurationService;

	private Timer jsonDumpTimer;

	@Override
	public void onApplicationEvent(ContextRefreshedEvent event) {
		// A daemon timer does not keep the JVM alive. Each refresh event cancels the timer of the
		// one before and creates another timer and sampler.
		if (jsonDumpTimer != null) {
			jsonDumpTimer.cancel();
		}
		jsonDumpTimer = new Timer("diagnostic-json-timer", true);
		dumpInterval = configurationService.getInt(
				"diagnostics.jmxDump.interval", DEFAULT_INTERVAL);
		logger.info(
				"Dumping JSON Diagnostics every {0}s with {1}s initial delay",
				dumpInterval, dumpDelay);
		// Timer takes milliseconds. By default the first run is after 600 * 1000 = 600000 ms and
		// then every 1800000 ms; the int product only fits for intervals up to 2147483 seconds.
		jsonDumpTimer.schedule(new Sampler(), dumpDelay * 1000,
				dumpInterval * 1000);
	}
}
