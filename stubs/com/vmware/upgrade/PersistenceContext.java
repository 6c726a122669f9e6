// Stand-in for the upgrade framework's PersistenceContext: a store that upgrade tasks work on.
package com.vmware.upgrade;

/**
 * A store that upgrade tasks work on.
 */
public interface PersistenceContext {

   /**
    * @return true when the store can be worked on.
    */
   boolean isConnected();
}
