package com.vmware.vsphere.vcde.persist;

import java.io.Serializable;

import org.hibernate.Query;

/**
 * A unit of work on one Hibernate session.
 */
public interface Conversation {

   /**
    * @param hql the HQL query
    * @return the query, with the conversation's default timeout set
    */
   Query createQuery(String hql);

   /**
    * Saves a new entity.
    *
    * @param entity the entity to save
    * @return the generated or assigned id
    */
   Serializable save(Object entity);

   /**
    * @return the entity with the given id, or null if there is none
    */
   <T> T get(Class<T> entityClass, Serializable id);

   /**
    * Commits the conversation's transaction, if one is active.
    */
   void commit();

   /**
    * Rolls back the conversation's transaction, if one is active.
    */
   void rollback();

   /**
    * Ends the conversation and releases its session.
    */
   void close();
}
