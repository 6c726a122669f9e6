// Stand-in for the upgrade framework's BasicTaskResolver: builds the task a manifest names.
package com.vmware.upgrade.dsl.util;

import com.vmware.upgrade.Task;
import com.vmware.upgrade.UpgradeContext;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ClassUtils;

/**
 * Builds the task a manifest names through its {@code (String name, UpgradeContext context,
 * args...)} constructor.
 */
public class BasicTaskResolver {

   public Task resolve(UpgradeContext context, Class<?> taskClass, String name, List<?> args) {
      List<Object> values = new ArrayList<>();
      values.add(name);
      values.add(context);
      values.addAll(args);
      for (Constructor<?> constructor : taskClass.getConstructors()) {
         Class<?>[] types = constructor.getParameterTypes();
         if (types.length == values.size()
               && ClassUtils.isAssignable(ClassUtils.toClass(values.toArray()), types, true)) {
            try {
               return (Task) constructor.newInstance(values.toArray());
            } catch (ReflectiveOperationException e) {
               throw new IllegalArgumentException("Cannot create task " + name, e);
            }
         }
      }
      throw new IllegalArgumentException("No task constructor " + taskClass.getName()
            + "(String, UpgradeContext, " + args + ") for " + name);
   }
}
