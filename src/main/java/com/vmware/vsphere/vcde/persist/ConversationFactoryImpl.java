package com.vmware.vsphere.vcde.persist;

import com.vmware.vsphere.vcde.logging.Logger;
import com.vmware.vsphere.vcde.logging.helper.LoggerHelper;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanMap;
import org.hibernate.SessionFactory;
import org.hibernate.internal.SessionImpl;
import org.hibernate.stat.Statistics;
import org.springframework.beans.factory.annotation.Required;

/**
 * All conversations share one SessionFactory, query timeout and batch size. The values are passed
 * at creation, so a later setter call affects only conversations created afterwards.
 */
public class ConversationFactoryImpl implements ConversationFactoryInterface {

   private final Logger log =
         LoggerHelper.getLogger(ConversationFactoryImpl.class.getName());

   /** Default query timeout in seconds for new conversations. */
   private int defaultQueryTimeoutSecs = 60;

   /**
    * The default session factory used for new conversations; must be set
    * before any conversation is created.
    */
   private SessionFactory sessionFactory;

   /**
    * JDBC batch size (number of modified entities as a unit of
    * communication with a database), see Hibernate configuration properties
    * for more details. Turning JDBC batching off would be done by setting
    * this parameter to 0.
    */
   public static final int DEFAULT_JDBC_BATCH_SIZE = 30;
   /**
    * The accepted batch size range is inclusive at both ends. 0 turns batching off and 1000 is the
    * largest size allowed.
    */
   private static final int MIN_JDBC_BATCH_SIZE = 0;
   private static final int MAX_JDBC_BATCH_SIZE = 1000;
   private int jdbcBatchSize = DEFAULT_JDBC_BATCH_SIZE;
   
   /**
    * Sets the default query timeout in seconds. See <code>Query#setTimeout()
    * </code>.
    * 
    * @param timeout the timeout in seconds
    */
   public void setDefaultQueryTimeoutSecs(int timeout) {
      defaultQueryTimeoutSecs = timeout;
   }
   
   /**
    * Sets the default number of modified entities as a unit of
    * communication with a database. Values outside the accepted range
    * are ignored.
    * @param size new batch size when saving entities to database
    */
   public void setJdbcBatchSize(int size) {
      // An out-of-range value leaves the previous size in place. For example, 1001 keeps 30 if no
      // size was set before.
      if (size < MIN_JDBC_BATCH_SIZE || size > MAX_JDBC_BATCH_SIZE) {
         log.warn("JDBC batch size {0} is outside the acceptable range."
               + " Ignored.", size);
      } else {
         this.jdbcBatchSize = size;
      }
   }
   
   private SessionFactory getSessionFactory() {
      // Fails here rather than passing a null factory into a conversation.
      if (sessionFactory == null) {
         throw new IllegalStateException(
               "The default SessionFactory has not been set");
      }
      return sessionFactory;
   }
   
   /**
    * Sets the Hibernate SessionFactory used by all conversations created
    * by this factory.
    *
    * @param factory SessionFactory to set
    */
   @Required
   public void setSessionFactory(SessionFactory factory) {
      // Rejecting null means this setter can never turn isInitialized back to false.
      if (factory == null) {
         throw new NullPointerException("sessionFactory");
      }
      sessionFactory = factory;
   }
   
   /**
    * Check if sessionFactory instance has been set.
    * 
    * @return true, if the sessionFactory has been set
    */
   public boolean isInitialized() {
      return sessionFactory != null;
   }
   
   /**
    * Returns a LEGACY mode conversation using
    * the Hibernate SessionFactory.
    *
    * @return a new legacy-mode conversation
    */
   @Override
   public Conversation getConversation() {
      return new ConversationImpl(
            getSessionFactory(), defaultQueryTimeoutSecs,
            ConversationImpl.Mode.LEGACY, jdbcBatchSize);
   }

   @Override
   public Conversation readOnlyConversation() {
      return new ConversationImpl(
            getSessionFactory(), defaultQueryTimeoutSecs,
            ConversationImpl.Mode.READONLY, jdbcBatchSize);
   }

   @Override
   public Conversation writableConversation() {
      ConversationImpl conversation = new ConversationImpl(
            getSessionFactory(), defaultQueryTimeoutSecs,
            ConversationImpl.Mode.WRITABLE, jdbcBatchSize);
      // Only the writable mode opens a transaction on creation. Legacy and read-only conversations
      // are returned without one.
      conversation.beginTransaction();
      return conversation;
   }
   
   /**
    * Dumps the contents of the conversation's persistence context. THIS
    * SHOULD BE USED FOR DESK CHECKING PURPOSES ONLY! Uses reflection to
    * access the non-public getSession method and prints the class names
    * and ids of objects attached to the session.
    */
   @Override
   public synchronized void dumpCurrentPersistenceContext() {
      Method method = null;
      try {
         // getSession is not public, so reflection with setAccessible is needed. The finally block
         // turns accessibility off again.
         method = ConversationImpl.class.getDeclaredMethod("getSession");
         method.setAccessible(true);
         SessionImpl session = 
            (SessionImpl) method
                  .invoke(getConversation());
         String threadName = Thread.currentThread().getName();
         System.out.println("[" + threadName + "] Objects in persistence " 
               + "context:");
         // Ids are grouped by simple class name, so classes with the same name from different
         // packages share one entry.
         Map<String, List<Serializable>> map = 
            new HashMap<String, List<Serializable>>();
         for (Object o : 
               session.getPersistenceContext().getEntitiesByKey().values()) {
            String key = o.getClass().getSimpleName();
            String value = session.getIdentifier(o).toString();
            if (map.containsKey(key)) {
               map.get(key).add(value);
            } else {
               List<Serializable> list = new LinkedList<Serializable>();
               list.add(value);
               map.put(key, list);
            }
         }
         for (String className : map.keySet()) {
            System.out.print(" " + className + " ids = ");
            for (Serializable id : map.get(className)) {
               System.out.print(id + ", ");
            }
            System.out.println();
         }
         System.out.println();
      } catch (Exception ex) {
         // Any failure is only logged and never propagated, including a reflection error or a
         // session that is not a SessionImpl.
         log.error(ex, "Error printing persistence context");
      } finally {
         // method stays null if the lookup failed, so there is nothing to restore.
         if (method != null) {
            method.setAccessible(false);
         }
      }
   }
   
   @Override
   public Map<String, Object> getStatistics() {
      Map<String, Object> results = new HashMap<String, Object>();
      
      // Database connection statistics
      Statistics statistics =
         getSessionFactory().getStatistics();
      setStatistics(statistics, results);
      
      return results;
   }
   
   /**
    * BeanMap exposes every readable property of the statistics object. Only Long and Integer
    * values are kept, with Integers widened to Long; all other types are dropped.
    */
   private void setStatistics(Object dbStats, Map<String, Object> results) {
      @SuppressWarnings("unchecked") Map<Object, Object> dbStatsMap =
         new BeanMap(dbStats);
      log.trace("Size of DB statistics, {0}", dbStatsMap.size());
      for (Object key : dbStatsMap.keySet()) {
         Object value = dbStatsMap.get(key);
         if (value instanceof Long) {
            results.put(key.toString(), value);
         } else if (value instanceof Integer) {
            results.put(key.toString(), ((Integer) value).longValue());
         }
      }
   }
}
