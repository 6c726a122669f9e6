/*
 * Times each intercepted method of one component: the logger is looked up by the type and name
 * fixed at construction, and a rate-sample timer keyed by the type's MBean name and the method
 * name wraps the call.
 */
package com.vmware.vsphere.vcde.diagnostics.interceptor;

import com.vmware.vsphere.vcde.diagnostics.ComponentType;
import com.vmware.vsphere.vcde.diagnostics.DiagnosticTimer;
import com.vmware.vsphere.vcde.diagnostics.DiagnosticsLogger;
import com.vmware.vsphere.vcde.diagnostics.DiagnosticsLoggerFactory;
import com.vmware.vsphere.vcde.diagnostics.Unit;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

/**
 * A {@link MethodInterceptor} timing method, and logging the time sample.
 *
 */
public class ComponentMethodDiagnosticInterceptor implements MethodInterceptor {
   private final ComponentType componentType;

   private final String componentName;

   public ComponentMethodDiagnosticInterceptor(ComponentType componentType, String componentName) {
      this.componentType = componentType;
      this.componentName = componentName;
   }

   @Override
   public Object invoke(MethodInvocation mi) throws Throwable {
      // Only the simple method name is used, so overloads with one name share a sample.
      final String componentMethod = mi.getMethod().getName();
      DiagnosticsLogger diagnostics = DiagnosticsLoggerFactory.getInstance()
            .getLogger(this.componentType, this.componentName);
      /*
       * Time method invocation under the component's MBean name.
       */
      try (DiagnosticTimer timer = diagnostics.rateSampleTimer(
            this.componentType.getMBeanName(), componentMethod, Unit.MILLISECONDS)) {
         // The try-with-resources closes the timer once proceed returns or throws, so failed calls
         // are timed too.
         return mi.proceed();
      }
   }
}
