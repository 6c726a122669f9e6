package com.vmware.vsphere.vcde.persist;

import java.util.Map;

/**
 * Creates conversations (units of work) over the Hibernate SessionFactory.
 */
public interface ConversationFactoryInterface {

   /**
    * @return a conversation working on the session factory's current session
    */
   Conversation getConversation();

   /**
    * @return a conversation on a new read-only session that never flushes
    */
   Conversation readOnlyConversation();

   /**
    * @return a conversation on a new session, with a transaction begun
    */
   Conversation writableConversation();

   /**
    * Prints the entities attached to the current session, for desk checking.
    */
   void dumpCurrentPersistenceContext();

   /**
    * @return the session factory's statistics counters, as Longs
    */
   Map<String, Object> getStatistics();
}
