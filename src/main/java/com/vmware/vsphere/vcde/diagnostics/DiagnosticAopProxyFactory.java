/*
 * Wraps objects in Spring AOP proxies according to a list of DiagnosticAopProxyFactoryConfig
 * entries, or returns them untouched when the factory is disabled.
 */
package com.vmware.vsphere.vcde.diagnostics;

import com.vmware.vsphere.vcde.logging.Logger;
import com.vmware.vsphere.vcde.logging.helper.LoggerHelper;

import java.util.Collections;
import java.util.List;

import org.aopalliance.aop.Advice;
import org.springframework.aop.framework.ProxyFactory;

/**
 * This Factory will receive a list of {@link DiagnosticAopProxyFactoryConfig} to create a proxy
 * based on the AOP config.
 */
public class DiagnosticAopProxyFactory {
   private static final Logger logger = LoggerHelper.getLogger(DiagnosticAopProxyFactory.class);

   private final List<DiagnosticAopProxyFactoryConfig> configs;
   private boolean enabled;
   
   public DiagnosticAopProxyFactory(List<DiagnosticAopProxyFactoryConfig> configs, boolean enabled) {
      this.configs = configs;
      this.enabled = enabled;
      logger.info("DiagnosticAopProxy enabled: {0}", enabled);
   }
   
   public DiagnosticAopProxyFactory(DiagnosticAopProxyFactoryConfig config, boolean enabled) {
      this(Collections.singletonList(config), enabled);
   }
   
   @SuppressWarnings("unchecked")
   public <T> T getAopProxy(T obj) {
      // Configs are tried in list order and only the first whose class the object is an instance
      // of is applied; with no match, or when disabled, the same object comes back unproxied.
      if (enabled) {
         for (DiagnosticAopProxyFactoryConfig config : configs) {
            Class<?> aClass = config.getaClass();
            if (aClass.isInstance(obj)) {
               // Each proxy gets the advices of that config, built fresh from its current
               // settings.
               ProxyFactory pf = new ProxyFactory(obj);
               for (Advice advice : config.getChildAdvices()) {
                  pf.addAdvice(advice);
               }
               return (T) pf.getProxy();
            }
         }
      }
      return obj;
   }
}
