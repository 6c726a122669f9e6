/*
 * Checks StressServiceImpl's registry of named settings with typed defaults, their change
 * listeners, named jobs and reset. Setting values arrive as strings and are converted to the
 * registered type; a value that does not convert is refused and leaves every setting unchanged.
 * Callback-style methods report through the consumer passed in, collected here into results. Once
 * the service has seen a context refresh, reset restores the values it had then and drops settings
 * added since.
 */
package com.vmware.vsphere.vcde.diagnostics.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.vmware.vapi.std.errors.NotFound;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.support.GenericApplicationContext;

public class StressServiceImplTest {
   private final StressServiceImpl stress = new StressServiceImpl();
   /**
    * Everything the callback methods deliver, in call order.
    */
   private final List<Object> results = new ArrayList<>();
   /**
    * Notifications from listeners, as "name=value" or name plus options.
    */
   private final List<String> changes = new ArrayList<>();

   @Test
   public void settingsJobsAndResetInAContext() {
      stress.registerSetting("retries", 3, Integer.class);
      // A null type leaves the value as a plain string.
      stress.registerSetting("label", "x", null);
      stress.registerListener("retries", (String name, String value) -> changes.add(name + "=" + value));
      try (GenericApplicationContext ctx = new GenericApplicationContext()) {
         ctx.getBeanFactory().registerSingleton("stress", stress);
         // The refresh captures current values as the defaults reset returns to.
         ctx.refresh();
         // Converts "5" to Integer 5 and tells the retries listener; the callback receives null.
         stress.set("retries", "5", results::add);
         assertEquals(Integer.valueOf(5), stress.get("retries"));
         Map<String, String> all = new HashMap<>();
         all.put("label", "y");
         all.put("extra", "1");
         // Sets label and adds "extra", which was not registered before.
         stress.setAll(all, results::add);
         stress.get("label", results::add);
         // An unknown name yields null, not an error.
         stress.get("missing", results::add);
         stress.getAll(results::add);
         all.put("retries", "5");
         // Set, setAll and get "missing" report null; get "label" reports "y"; getAll reports all
         // three settings.
         assertEquals(Arrays.asList(null, null, "y", null, all), results);
         stress.registerListener("compact", (String name, Map<String, String> options) -> changes.add(name + options));
         // Runs the job through its listener, which receives the name and options, then reports to
         // results.
         stress.run("compact", Collections.singletonMap("k", "v"), results::add);
         try {
            // Unknown jobs throw NotFound and report nothing.
            stress.run("unknown", Collections.emptyMap(), results::add);
            fail();
         } catch (NotFound expected) {
         }
         // a later refresh keeps the defaults captured at the first
         ctx.publishEvent(new ContextRefreshedEvent(ctx));
         // Restores retries to 3 and label to "x" and drops "extra".
         stress.reset(results::add);
      }
      // Five from the calls above, plus one each for the job and the reset.
      assertEquals(7, results.size());
      assertEquals(Arrays.asList("retries=5", "compact{k=v}"), changes);
      assertEquals(Integer.valueOf(3), stress.get("retries"));
      assertEquals("x", stress.get("label"));
      assertFalse(stress.isRegistered("extra"));
   }

   @Test
   public void rejectsValuesThatDoNotConvert() {
      stress.registerSetting("retries", 3, Integer.class);
      stress.registerListener("retries", (String name, String value) -> {
         throw new IllegalStateException();
      });
      // Two listeners on the same setting; the first always throws.
      stress.registerListener("retries", (String name, String value) -> changes.add(name + "=" + value));
      Map<String, String> bad = new HashMap<>();
      bad.put("label", "z");
      bad.put("retries", "many");
      // Each action must throw: an unconvertible value, a map with one, a default that does not
      // match Integer, and a type that cannot convert from a string.
      for (Runnable r : Arrays.<Runnable>asList(() -> stress.set("retries", "many"),
            () -> stress.setAll(bad, results::add),
            () -> stress.registerSetting("port", "http", Integer.class),
            () -> stress.registerSetting("any", new Object(), Object.class))) {
         try {
            r.run();
            fail();
         } catch (RuntimeException expected) {
         }
      }
      assertEquals(Integer.valueOf(3), stress.get("retries"));
      // setAll fails as a whole, so "label" from the same map was not added.
      assertFalse(stress.isRegistered("label"));
      assertFalse(stress.isRegistered("port"));
      // a failing listener does not keep the others from being told
      stress.set("retries", "4");
      assertEquals(Arrays.asList("retries=4"), changes);
   }
}
