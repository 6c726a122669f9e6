package com.vmware.vsphere.vcde.persist;

import java.io.Serializable;

import org.hibernate.FlushMode;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.engine.spi.SessionImplementor;

/**
 * A conversation on a Hibernate session. LEGACY conversations work on the session factory's
 * current session, whose context owns it; READONLY and WRITABLE ones open their own session.
 */
public class ConversationImpl implements Conversation {

   /**
    * How a conversation gets and uses its session.
    */
   public enum Mode {
      /** The session factory's current session. */
      LEGACY,
      /** A new read-only session that is never flushed. */
      READONLY,
      /** A new session for changes. */
      WRITABLE
   }

   private final SessionFactory sessionFactory;
   private final int queryTimeoutSecs;
   private final Mode mode;
   private final int jdbcBatchSize;
   /** The session opened by a READONLY or WRITABLE conversation; null for LEGACY. */
   private final Session ownSession;
   private int saveCount;

   public ConversationImpl(SessionFactory sessionFactory, int queryTimeoutSecs, Mode mode,
         int jdbcBatchSize) {
      this.sessionFactory = sessionFactory;
      this.queryTimeoutSecs = queryTimeoutSecs;
      this.mode = mode;
      this.jdbcBatchSize = jdbcBatchSize;
      if (mode == Mode.LEGACY) {
         ownSession = null;
      } else {
         ownSession = sessionFactory.openSession();
         if (mode == Mode.READONLY) {
            ownSession.setDefaultReadOnly(true);
            ownSession.setFlushMode(FlushMode.MANUAL);
         }
      }
   }

   /**
    * The current session is looked up on each call, as its context may have replaced it.
    */
   private Session session() {
      return mode == Mode.LEGACY ? sessionFactory.getCurrentSession() : ownSession;
   }

   /**
    * Returns the underlying SessionImpl: a current session may be a proxy, but its persistence
    * context holds the real session.
    */
   Session getSession() {
      return (Session) ((SessionImplementor) session()).getPersistenceContext().getSession();
   }

   /**
    * Begins a transaction on the conversation's session.
    */
   public void beginTransaction() {
      session().beginTransaction();
   }

   @Override
   public Query createQuery(String hql) {
      return session().createQuery(hql).setTimeout(queryTimeoutSecs);
   }

   /**
    * Every jdbcBatchSize saves the session is flushed and cleared, so a large batch of new
    * entities is sent in JDBC batches and not kept in memory. 0 turns this off.
    */
   @Override
   public Serializable save(Object entity) {
      Session session = session();
      Serializable id = session.save(entity);
      if (mode != Mode.READONLY && jdbcBatchSize > 0 && ++saveCount % jdbcBatchSize == 0) {
         session.flush();
         session.clear();
      }
      return id;
   }

   @Override
   public <T> T get(Class<T> entityClass, Serializable id) {
      return entityClass.cast(session().get(entityClass, id));
   }

   @Override
   public void commit() {
      Transaction tx = session().getTransaction();
      if (tx.isActive()) {
         tx.commit();
      }
   }

   @Override
   public void rollback() {
      Transaction tx = session().getTransaction();
      if (tx.isActive()) {
         tx.rollback();
      }
   }

   /**
    * Closes the conversation's own session; a LEGACY conversation leaves the current session to
    * its context.
    */
   @Override
   public void close() {
      if (ownSession != null && ownSession.isOpen()) {
         ownSession.close();
      }
   }
}
