/*
 * Keeps the current thread's ApiCallContext in a ThreadLocal so code deep inside a call can record
 * metrics without passing the context along; each recording method does nothing when no context is
 * set on the thread.
 */
package com.vmware.vsphere.vcde.diagnostics;

public class ApiCallContextHolder
{
   private static ThreadLocal<ApiCallContext> currentApiContext = new ThreadLocal<ApiCallContext>();

   public static void set(ApiCallContext callContext) {
      currentApiContext.set(callContext);
   }

   public static ApiCallContext get() {
      return currentApiContext.get();
   }

   public static void clear() {
      // Removes the entry, so a later get on this thread returns null.
      currentApiContext.remove();
   }

   public static void addRateSample(String metricName, Unit unit, long inc)
   {
      ApiCallContext ctx = get();
      if (ctx != null) {
         ctx.addRateSample(metricName, unit, inc);
      }
   }

   public static void increment(String counter, Unit op) {
      ApiCallContext ctx = get();
      if (ctx != null) {
         ctx.increment(counter, op);
      }
   }

   public static void increment(String counter, Unit op, long value) {
      ApiCallContext ctx = get();
      if (ctx != null) {
         ctx.increment(counter, op, value);
      }
   }
}
