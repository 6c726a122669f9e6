/*
 * Times any method it is woven around: the advice looks up a METHOD_CALLS logger keyed by the
 * declaring class and method names, and runs the join point inside a rate-sample timer named
 * "invocation".
 */
package com.vmware.vsphere.vcde.diagnostics.interceptor;

import com.vmware.vsphere.vcde.diagnostics.ComponentType;
import com.vmware.vsphere.vcde.diagnostics.DiagnosticTimer;
import com.vmware.vsphere.vcde.diagnostics.DiagnosticsLogger;
import com.vmware.vsphere.vcde.diagnostics.DiagnosticsLoggerFactory;
import com.vmware.vsphere.vcde.diagnostics.Unit;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.Aspect;

/**
 * A diagnostics interceptor which can be injected around any method, to calculate and log
 * time to execute the method, in any component.
 *
 */
@Aspect
public class GenericMethodDiagnosticsInterceptor {

   public Object aroundMethod(ProceedingJoinPoint joinPoint) throws Throwable {

      Signature signature = joinPoint.getSignature();
      String methodName = signature.getName();
      // The declaring type's name is used, which for an inherited method can differ from the
      // runtime class of the target.
      String className = signature.getDeclaringType().getName();
      DiagnosticsLogger diagnostics = DiagnosticsLoggerFactory.getInstance()
            .getLogger(ComponentType.METHOD_CALLS, className, methodName);
      try (DiagnosticTimer timer = diagnostics
            .rateSampleTimer("invocation", methodName, Unit.MILLISECONDS)) {
         // The timer is closed by try-with-resources whether proceed returns or throws, and the
         // result or exception passes through unchanged.
         return joinPoint.proceed();
      }
   }
}
