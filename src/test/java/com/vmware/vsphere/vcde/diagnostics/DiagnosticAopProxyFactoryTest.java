/*
 * Checks that DiagnosticAopProxyFactory wraps a target in an AOP proxy that counts each method
 * call in a CLS diagnostics logger named after the configured interface. The List configuration
 * nests an Iterator configuration, so an iterator returned by the proxied list is itself proxied
 * and its calls are counted under java.util.Iterator. Calls made while an ApiCallContext is set
 * are also counted under that API's logger. Targets not matching the configured interface, or a
 * factory built with false, yield the target itself.
 */
package com.vmware.vsphere.vcde.diagnostics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.springframework.aop.support.AopUtils;

public class DiagnosticAopProxyFactoryTest {

   @Test
   public void proxyTimesMethodsAndProxiesResults() {
      // Configuration for results of type Iterator; used only as a child of the List
      // configuration.
      DiagnosticAopProxyFactoryConfig iterators = new DiagnosticAopProxyFactoryConfig(Iterator.class);
      iterators.setMethodMonitor(true);
      iterators.setComponent(ComponentType.CLS);
      DiagnosticAopProxyFactoryConfig lists =
            new DiagnosticAopProxyFactoryConfig(List.class, Collections.singletonList(iterators));
      lists.setMethodMonitor(true);
      lists.setComponent(ComponentType.CLS);
      DiagnosticsLoggerFactory factory = DiagnosticsLoggerFactory.getInstance();
      // Clears counters left by other tests so the exact counts asserted below hold.
      factory.clearLogger(ComponentType.CLS);
      factory.clearLogger(ComponentType.API_CALLS, "dgAop");

      List<String> target = new ArrayList<>(Arrays.asList("a"));
      List<String> list = new DiagnosticAopProxyFactory(lists, true).getAopProxy(target);
      // Sets an API call context on this thread so the next two calls are also attributed to
      // "dgAop".
      ApiCallContextHolder.set(new ApiCallContext("dgAop", null));
      try {
         Iterator<String> it = list.iterator();
         assertTrue(AopUtils.isAopProxy(it));
         assertEquals("a", it.next());
      } finally {
         // Cleared in finally so the context never outlives the calls it covers.
         ApiCallContextHolder.clear();
      }
      // Made outside the context, so counted for List but not for the API.
      list.size();
      // One call each: iterator, size and next, the last through the proxied iterator.
      assertEquals(Long.valueOf(1), factory.getLogger(ComponentType.CLS, "java.util.List").getMetric("iterator_Counter"));
      assertEquals(Long.valueOf(1), factory.getLogger(ComponentType.CLS, "java.util.List").getMetric("size_Counter"));
      assertEquals(Long.valueOf(1), factory.getLogger(ComponentType.CLS, "java.util.Iterator").getMetric("next_Counter"));
      // the calls made within the API call context are counted for that API, the later one not
      DiagnosticsLogger api = factory.getLogger(ComponentType.API_CALLS, "dgAop");
      // Two, for iterator() and next() inside the context; size() came after the context was
      // cleared.
      assertEquals(Long.valueOf(2), api.getMetric("InternalServices:ContentLibrary_Counter"));
      assertNull(ApiCallContextHolder.get());

      Set<String> other = new HashSet<>();
      // A HashSet is not a List, so the factory returns it unproxied.
      assertSame(other, new DiagnosticAopProxyFactory(lists, true).getAopProxy(other));
      // With false the factory returns the target as is even though it matches List.
      assertSame(target, new DiagnosticAopProxyFactory(lists, false).getAopProxy(target));
   }
}
