package com.vmware.vsphere.vcde.diagnostics;

import java.util.Map;

/**
 * Interface represents the diagnostic logger.
 * 
 * Appropriate MBean needs to implement this interface to represent appropriate
 * diagnostic output.
 */
public interface DiagnosticsLogger extends DiagnosticValueProvider
{
   /**
    * Add a value to the rate sample. The current rate will be between this sample and the last
    * sample.
    * 
    * @param counter
    *           that needs to be incremented.
    * @param unit
    *           of measure.
    * @param value
    *           current value to be added to the sample
    */
   void addRateSample(String counter, Unit unit, Long value);

   /**
    * Increment the counter . For those counter which needs to be incremented
    * more than 1 and more frequently it is advised to have the sample and
    * increment
    * 
    * @param counter
    *           that needs to be incremented.
    * @param unit
    *           of measure.
    */
   void increment(String counter, Unit unit);

   /**
    * Increment the counter by specified number
    * 
    * @param counter
    *           that needs to be incremented.
    * @param unit
    *           of measure.
    * @param count
    *           amount to add.
    */
   void increment(String counter, Unit unit, long count);

   /**
    * Log the current value. Just outputs the current value of the metric into
    * diagnostic dump.
    * 
    * @param counter
    *           that needs to be incremented.
    * @param unit
    *           of measure.
    * @param currentValue
    *           that needs to be sampled.
    */
   void sample(String counter, Unit unit, long currentValue);

   /**
    * Times how long a block take to execute and evaluates the rate sample for
    * that execution.
    * 
    * @param counter
    *           that needs to be incremented.
    * @param unit
    *           of measure.
    * @return timer instance.
    */
   DiagnosticTimer rateSampleTimer(String counter, Unit unit);

   /**
    * Times how long a block take to execute and evaluates the rate sample for
    * that execution. Adds the category into the name.
    * 
    * @param category
    *           category.
    * @param counter
    *           that needs to be incremented.
    * @param unit
    *           of measure.
    * @return timer instance.
    */
   DiagnosticTimer rateSampleTimer(String category, String counter, Unit unit);

   /**
    * @param name
    *           metric name
    * @return metric value
    */
   Long getMetric(String name);

   /**
    * Reset the value of given metric to zero/empty
    *
    * @param name
    *           metric name
    */
   void clearMetric(String name);
   
   /**
    * @return Returns all the diagnostic metrics info for this log
    *         category(diagnostic entry)
    */
   Map<String, String> getMetrics();
}
