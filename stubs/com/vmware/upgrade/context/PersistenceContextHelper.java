// Stand-in for the upgrade framework's PersistenceContextHelper: looks up persistence contexts
// among references by type and qualifier.
package com.vmware.upgrade.context;

import com.vmware.upgrade.PersistenceContext;

/**
 * Looks up persistence contexts among the references it is built with.
 */
public class PersistenceContextHelper {

   private final PersistenceContextReference<?>[] references;

   public PersistenceContextHelper(PersistenceContextReference<?>... references) {
      this.references = references;
   }

   /**
    * @return the target of the first reference whose type is assignable to {@code type}
    */
   public <T extends PersistenceContext> T getPersistenceContext(Class<T> type) {
      return getPersistenceContext(type, null);
   }

   /**
    * A null qualifier matches any reference.
    *
    * @return the target of the first reference whose type is assignable to {@code type} and whose
    *         qualifier equals {@code qualifier}
    * @throws IllegalArgumentException when no reference matches
    */
   public <T extends PersistenceContext> T getPersistenceContext(Class<T> type, String qualifier) {
      for (PersistenceContextReference<?> reference : references) {
         if (type.isAssignableFrom(reference.getType())
               && (qualifier == null || qualifier.equals(reference.getQualifier()))) {
            return type.cast(reference.getTarget());
         }
      }
      throw new IllegalArgumentException("No persistence context of type " + type.getName()
            + (qualifier == null ? "" : " qualified " + qualifier));
   }
}
