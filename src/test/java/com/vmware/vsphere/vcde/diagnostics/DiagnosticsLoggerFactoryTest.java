/*
 * Exercises the shared DiagnosticsLoggerFactory: loggers are cached per component and name parts,
 * record counters, last samples, rate samples and timers, and report through
 * DiagnosticsValueCollector's JSON under "InternalServices:" keys. Clearing removes loggers whose
 * name parts begin with the given ones, and disabling diagnostics makes new lookups record
 * nothing. Each test uses names of its own because the factory is a singleton shared across tests.
 */
package com.vmware.vsphere.vcde.diagnostics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.vmware.vsphere.vcde.diagnostics.impl.DiagnosticsValueCollector;

import org.json.JSONObject;
import org.junit.Test;

public class DiagnosticsLoggerFactoryTest {
   /**
    * The singleton, so state persists between tests and across test classes.
    */
   private final DiagnosticsLoggerFactory factory = DiagnosticsLoggerFactory.getInstance();

   /**
    * True when the collector's JSON currently has an entry for the provider key.
    */
   private static boolean reported(String provider) {
      return DiagnosticsValueCollector.getInstance().getDiagnosticValuesAsJson().has(provider);
   }

   @Test
   public void loggerRecordsCountersSamplesAndTimers() throws Exception {
      // Clears leftovers so counts start from zero.
      factory.clearLogger(ComponentType.PBM, "dgA");
      DiagnosticsLogger log = factory.getLogger(ComponentType.PBM, "dgA", "x");
      // The same arguments return the cached logger.
      assertSame(log, factory.getLogger(ComponentType.PBM, "dgA", "x"));
      log.increment("calls", Unit.COUNTER);
      // Increments add up: 1 + 4 = 5.
      log.increment("calls", Unit.COUNTER, 4);
      log.sample("queue", Unit.COUNT, 9);
      // A sample keeps only the latest value, 3.
      log.sample("queue", Unit.COUNT, 3);
      for (long v : new long[] {5, 9, 3}) {
         // Rate samples 5, 9, 3 give count 3, minimum 3, maximum 9 and total 17.
         log.addRateSample("read", Unit.BYTES, v);
      }
      // Closing the timer adds one rate sample with the elapsed time, here at least 20 ms.
      try (DiagnosticTimer t = log.rateSampleTimer("wait", Unit.MILLISECONDS)) {
         Thread.sleep(20);
      }
      assertEquals(Long.valueOf(5), log.getMetric("calls_Counter"));
      assertEquals(Long.valueOf(3), log.getMetric("queue_Count"));
      assertEquals(Long.valueOf(3), log.getMetric("read_Counter"));
      assertEquals(Long.valueOf(3), log.getMetric("read_MIN_Bytes"));
      assertEquals(Long.valueOf(9), log.getMetric("read_MAX_Bytes"));
      assertEquals(Long.valueOf(1), log.getMetric("wait_Counter"));
      assertTrue(log.getMetric("wait_Milliseconds") >= 20);
      JSONObject json = DiagnosticsValueCollector.getInstance().getDiagnosticValuesAsJson()
            .getJSONObject("InternalServices:PBM:dgA:x:");
      assertEquals(17, json.getLong("read_Bytes"));
   }

   @Test
   public void clearsByPrefix() {
      DiagnosticsLogger a = factory.getLogger(ComponentType.PBM, "dgC", "1");
      DiagnosticsLogger ab = factory.getLogger(ComponentType.PBM, "dgCb");
      a.increment("n", Unit.COUNTER);
      // Removes loggers named "dgC" with any further parts, such as "dgC", "1".
      factory.clearLogger(ComponentType.PBM, "dgC");
      assertFalse(reported("InternalServices:PBM:dgC:1:"));
      // Matching is by whole name part, so "dgCb" survives clearing "dgC".
      assertSame(ab, factory.getLogger(ComponentType.PBM, "dgCb"));
      DiagnosticsLogger again = factory.getLogger(ComponentType.PBM, "dgC", "1");
      // A cleared logger is dropped; a later lookup makes a new, empty one.
      assertNotSame(a, again);
      assertNull(again.getMetric("n_Counter"));
      // With no name, every logger of the component is cleared, including "dgCb".
      factory.clearLogger(ComponentType.PBM);
      assertFalse(reported("InternalServices:PBM:dgCb:"));
   }

   @Test
   public void disabledLoggersRecordNothing() {
      DiagnosticsLogger kept = factory.getLogger(ComponentType.PBM, "dgD");
      // Restored in finally, since the flag is global to the shared factory.
      factory.setDiagnosticsEnabled(false);
      try {
         DiagnosticsLogger off = factory.getLogger(ComponentType.PBM, "dgD");
         off.increment("n", Unit.COUNTER);
         off.rateSampleTimer("t", Unit.MILLISECONDS).close();
         assertNull(off.getMetric("n_Counter"));
         // A disabled logger keeps no metrics and reports no provider values.
         assertNull(off.getProviderValues());
      } finally {
         factory.setDiagnosticsEnabled(true);
      }
      // After re-enabling, the earlier logger is returned again, and nothing recorded while off
      // reached it.
      assertSame(kept, factory.getLogger(ComponentType.PBM, "dgD"));
      assertNull(kept.getMetric("n_Counter"));
   }
}
