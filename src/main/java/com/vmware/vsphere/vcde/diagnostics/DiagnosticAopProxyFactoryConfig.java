/*
 * Describes how to proxy instances of one class: an optional method-monitoring interceptor plus
 * one advice per nested config. Nested configs cascade the proxying to return values, so a tree of
 * configs decides which objects reached through method calls are proxied too.
 */
package com.vmware.vsphere.vcde.diagnostics;

import com.vmware.vsphere.vcde.diagnostics.interceptor.ComponentMethodDiagnosticInterceptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.aopalliance.aop.Advice;
import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.aop.framework.ProxyFactory;

/**
 * The DiagnosticAopProxyFactoryConfig actually represents an AOP config, which includes
 * a list of interceptors (both MethodInterceptor and other AOP config).
 *
 */
public class DiagnosticAopProxyFactoryConfig {
   private final Class<?> aClass;
   
   /**
    * AOP config. If unspecified, it should be empty, as there will be only Interceptor to be added into the proxy.
    */
   private List<DiagnosticAopProxyFactoryConfig> configList = Collections.emptyList();
   private ComponentType component;
   /**
    * Only when true does getChildAdvices add a ComponentMethodDiagnosticInterceptor for component
    * and the class name; set both before proxies are made, since advices are built on each call.
    */
   private boolean methodMonitor;
   
   public DiagnosticAopProxyFactoryConfig(Class<?> aClass, List<DiagnosticAopProxyFactoryConfig> configList) {
      this.aClass = aClass;
      this.configList = configList;
   }
   
   public DiagnosticAopProxyFactoryConfig(Class<?> aClass) {
      this.aClass = aClass;
   }
   
   public List<Advice> getChildAdvices() {
      // Capacity leaves room for the optional monitoring interceptor ahead of one advice per
      // nested config.
      List<Advice> advices = new ArrayList<>(configList.size() + 1);
      if (methodMonitor) {
         advices.add(new ComponentMethodDiagnosticInterceptor(component, aClass.getName()));
      }
      for (DiagnosticAopProxyFactoryConfig config : configList) {
         advices.add(config.getAdvice());
      }
      return advices;
   }
   
   public Advice getAdvice() {
      return new MethodInterceptor() {
         @Override
         public Object invoke(MethodInvocation invocation) throws Throwable {
            // The real call runs first; its return value, when an instance of this config's class,
            // is wrapped with this config's child advices, so the returned proxy applies its own
            // nested configs in turn.
            Object proceed = invocation.proceed();
            if (aClass.isInstance(proceed)) {
               ProxyFactory pf = new ProxyFactory(proceed);
               for (Advice advice : getChildAdvices()) {
                  pf.addAdvice(advice);
               }
               return pf.getProxy();
            } else {
               return proceed;
            }
         }
      };
   }

   public void setMethodMonitor(boolean methodMonitor) {
      this.methodMonitor = methodMonitor;
   }

   public void setComponent(ComponentType component) {
      this.component = component;
   }

   public Class<?> getaClass() {
      return aClass;
   }
}
