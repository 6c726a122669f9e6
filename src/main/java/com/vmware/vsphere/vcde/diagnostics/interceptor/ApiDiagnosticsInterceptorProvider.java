/*
 * Wraps another vAPI provider so each invocation is timed and, unless its name is excluded, runs
 * with a per-call context holding the API name and an operation id. invoke builds the
 * "service.operation" name, sets the context, delegates, and in a finally block records the
 * elapsed milliseconds both in the global API_CALLS logger and in the current call context before
 * clearing that context.
 */
package com.vmware.vsphere.vcde.diagnostics.interceptor;

import com.google.common.base.Stopwatch;
import com.vmware.vapi.core.ApiProvider;
import com.vmware.vapi.core.AsyncHandle;
import com.vmware.vapi.core.DecoratorApiProvider;
import com.vmware.vapi.core.ExecutionContext;
import com.vmware.vapi.core.MethodResult;
import com.vmware.vapi.data.DataValue;
import com.vmware.vsphere.vcde.diagnostics.ApiCallContext;
import com.vmware.vsphere.vcde.diagnostics.ApiCallContextHolder;
import com.vmware.vsphere.vcde.diagnostics.ComponentType;
import com.vmware.vsphere.vcde.diagnostics.DiagnosticsLogger;
import com.vmware.vsphere.vcde.diagnostics.DiagnosticsLoggerFactory;
import com.vmware.vsphere.vcde.diagnostics.Unit;
import com.vmware.vsphere.vcde.logging.Logger;
import com.vmware.vsphere.vcde.logging.helper.LoggerHelper;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

/**
 * An {@link ApiProvider} which intercepts invocation to calculate overall API time in the
 * global scope, and generates the API call context.
 */
public class ApiDiagnosticsInterceptorProvider extends DecoratorApiProvider {
   
   private static Logger logger = LoggerHelper.getLogger(ApiDiagnosticsInterceptorProvider.class.getName());
   
   /**
    * Constructor.
    * @param decoratedProvider decorated VAPI provider
    */
   public ApiDiagnosticsInterceptorProvider(ApiProvider decoratedProvider) {
      super(decoratedProvider);
   }
   
   @Override
   public void invoke(String serviceId, String operationId, DataValue input,
         ExecutionContext ctx, AsyncHandle<MethodResult> asyncHandle) {
      // For example, serviceId "a.b" and operationId "get" give "a.b.get", which both the
      // exclusion check and the log lines use.
      String methodFqn = serviceId + "." + operationId;
      Stopwatch sw = Stopwatch.createStarted();
      try {
         setApiCallContext(methodFqn, ctx);
         logger.trace("Start invoking API {0}", methodFqn);
         super.invoke(serviceId, operationId, input, ctx, asyncHandle);
      } finally {
         // The finally block runs even when delegation throws, so failed calls are still sampled;
         // the time covers only the span until super.invoke returns.
         sw.stop();
         long elapsed = sw.elapsed(TimeUnit.MILLISECONDS);
         logger.debug("Invoked API {0}: took {1} ms", methodFqn, elapsed);
         DiagnosticsLogger diagnostics = DiagnosticsLoggerFactory
               .getInstance().getLogger(ComponentType.API_CALLS, "Global");
         diagnostics.addRateSample("invocation", Unit.MILLISECONDS, elapsed);
         ApiCallContextHolder.addRateSample("invocation", Unit.MILLISECONDS, elapsed);
         // Cleared only after the per-call sample above, so that sample is still recorded against
         // this call's context.
         ApiCallContextHolder.clear();
      }
   }

   private void setApiCallContext(String apiName, ExecutionContext ctx) {

      if (shouldExclude(apiName)) {
         return;
      }

      ExecutionContext.ApplicationData applicationData = ctx.retrieveApplicationData();
      String opId = null;
      if (applicationData != null) {
         opId = applicationData.getProperty("opId");
      }

      // Without a caller-supplied opId, a random UUID with a "gen-" prefix keeps calls apart and
      // marks the id as generated here.
      if (opId == null) {
         opId = "gen-" + UUID.randomUUID().toString();
      }

      logger.trace("setting opId: {0} for api {1}", opId, apiName);

      // Any earlier context is dropped before the new one is set.
      ApiCallContextHolder.clear();
      ApiCallContext apiCtx = new ApiCallContext(apiName, opId);
      ApiCallContextHolder.set(apiCtx);
   }

   private boolean shouldExclude(String apiName) {
      // Matching is a case-sensitive substring search on the full name, so any service or
      // operation containing "login", "introspection" or "diagnostic" gets no context;
      // StringUtils.contains returns false for null.
      if (StringUtils.contains(apiName, "login")
            || StringUtils.contains(apiName, "introspection")
            || StringUtils.contains(apiName, "diagnostic")) {
         return true;
      }
      return false;
   }
}
