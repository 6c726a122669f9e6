/*
 * Checks that ApiDiagnosticsInterceptorProvider counts every call on a global API_CALLS logger
 * and, for ordinary services, sets an ApiCallContext on the thread for the duration of the call.
 * The context carries the service and operation joined by a dot and the "opId" from the execution
 * context's application data; without one, the operation id shown is generated. Calls to session,
 * introspection and diagnostics services run with no context. The context is cleared after each
 * call, also when the call throws.
 */
package com.vmware.vsphere.vcde.diagnostics.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.vmware.vapi.core.ExecutionContext;
import com.vmware.vapi.core.MethodResult;
import com.vmware.vapi.data.VoidValue;
import com.vmware.vsphere.vcde.diagnostics.ApiCallContext;
import com.vmware.vsphere.vcde.diagnostics.ApiCallContextHolder;
import com.vmware.vsphere.vcde.diagnostics.ComponentType;
import com.vmware.vsphere.vcde.diagnostics.DiagnosticsLogger;
import com.vmware.vsphere.vcde.diagnostics.DiagnosticsLoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ApiDiagnosticsInterceptorProviderTest {

   @Test
   public void recordsGlobalTimeAndPerApiContext() {
      List<ApiCallContext> seen = new ArrayList<>();
      ApiDiagnosticsInterceptorProvider provider = new ApiDiagnosticsInterceptorProvider(
            (service, operation, input, ctx, handle) -> {
               seen.add(ApiCallContextHolder.get());
               if (operation.equals("fail")) {
                  throw new IllegalStateException();
               }
               handle.setResult(MethodResult.newResult(VoidValue.getInstance()));
            });
      DiagnosticsLoggerFactory factory = DiagnosticsLoggerFactory.getInstance();
      // Resets the per-API counter so exactly one call is counted below.
      factory.clearLogger(ComponentType.API_CALLS, "dg.svc.get");
      DiagnosticsLogger global = factory.getLogger(ComponentType.API_CALLS, "Global");
      // The global counter is shared with other tests, so only the increase is checked; null means
      // it has not counted yet.
      Long before = global.getMetric("invocation_Counter");
      ExecutionContext withOpId = new ExecutionContext(
            new ExecutionContext.ApplicationData(Collections.singletonMap("opId", "op1")));
      List<MethodResult> results = new ArrayList<>();
      provider.invoke("dg.svc", "get", VoidValue.getInstance(), withOpId, results::add);
      // No application data, so no opId: a generated one is expected.
      provider.invoke("dg.svc", "list", VoidValue.getInstance(), new ExecutionContext(null), results::add);
      // Services ending in session, introspection and diagnostics names, expected to run without a
      // context.
      for (String service : new String[] {"dg.session", "dg.introspection.x", "dg.diagnostics"}) {
         provider.invoke(service, service.endsWith("session") ? "login" : "get", VoidValue.getInstance(),
               withOpId, results::add);
      }
      // The handler's exception must reach the caller.
      try {
         provider.invoke("dg.svc", "fail", VoidValue.getInstance(), withOpId, results::add);
         fail();
      } catch (IllegalStateException expected) {
      }

      // Six calls, but the failing one reports no result.
      assertEquals(5, results.size());
      assertEquals(new ApiCallContext("dg.svc.get", "op1"), seen.get(0));
      // Without an opId the context's text starts with the call name and "_gen-".
      assertTrue(seen.get(1).toString(), seen.get(1).toString().startsWith("dg.svc.list_gen-"));
      assertEquals(Arrays.asList(null, null, null), seen.subList(2, 5));
      assertEquals(new ApiCallContext("dg.svc.fail", "op1"), seen.get(5));
      // Cleared after every call, also after the throwing one.
      assertNull(ApiCallContextHolder.get());
      // All six calls count, the failing one included.
      assertEquals(Long.valueOf((before == null ? 0 : before) + 6), global.getMetric("invocation_Counter"));
      assertEquals(Long.valueOf(1),
            factory.getLogger(ComponentType.API_CALLS, "dg.svc.get").getMetric("invocation_Counter"));
   }
}
