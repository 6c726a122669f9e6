/*
 * Identifies one API call by API name and operation id, and forwards counters and rate samples to
 * the diagnostics logger for that API name. Blank inputs are replaced at construction, so neither
 * field is ever blank; equality, hashing and the string form use only these two fields.
 */
package com.vmware.vsphere.vcde.diagnostics;

import java.io.Serializable;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class ApiCallContext implements Cloneable, Serializable
{
   private static final long serialVersionUID = 1L;
   
   private String apiName;
   private String opId;

   public ApiCallContext(String apiName, String opId)
   {
      this.apiName = apiName;
      this.opId = opId;
      if (StringUtils.isBlank(apiName)) {
         this.apiName = "UNKNOWN";
      }
      // A generated id of gen- plus a random UUID makes two contexts built with a blank opId
      // unequal.
      if (StringUtils.isBlank(opId)) {
         this.opId = "gen-" + UUID.randomUUID().toString();
      }
      
   }
   
   /**
    * Looked up on every call rather than cached; yields the logger keyed VApiCalls:apiName: from
    * the shared factory, or its no-op logger while diagnostics are off.
    */
   private DiagnosticsLogger getApiDiagnostics() {
      return DiagnosticsLoggerFactory.getInstance().getLogger(ComponentType.API_CALLS, apiName);
   }

   public void increment(String counter, Unit op) {
      this.increment(counter, op, 1);
   }

   public void increment(String counter, Unit op, long value) {
      getApiDiagnostics().increment(counter, op, value);
   }

   public void addRateSample(String metricName, Unit unit, long inc) {
      getApiDiagnostics().addRateSample(metricName, unit, inc);
   }
   
   @Override
   public int hashCode() {
      return new HashCodeBuilder().append(apiName).append(opId).toHashCode();
   }
   
   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      }
      if (obj == null) {
         return false;
      }
      if (getClass() != obj.getClass()) {
         return false;
      }
      ApiCallContext other = (ApiCallContext)obj;
      return new EqualsBuilder().append(apiName, other.apiName).append(opId, other.opId).isEquals();
   }
   
   @Override
   public Object clone()
   {
      // Rebuilding through the constructor copies both fields unchanged, since they are already
      // non-blank.
      return new ApiCallContext(apiName, opId);
   }

   @Override
   public String toString() {
      return String.format("%s_%s", apiName, opId);
   }
}
