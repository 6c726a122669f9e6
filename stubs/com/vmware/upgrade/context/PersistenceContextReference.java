// Stand-in for the upgrade framework's PersistenceContextReference: a typed, qualified source of a
// persistence context.
package com.vmware.upgrade.context;

import com.vmware.upgrade.PersistenceContext;

/**
 * A typed, qualified source of a persistence context.
 *
 * @param <T> the type of the context it gives
 */
public interface PersistenceContextReference<T extends PersistenceContext> {

   Class<T> getType();

   String getQualifier();

   T getTarget();
}
