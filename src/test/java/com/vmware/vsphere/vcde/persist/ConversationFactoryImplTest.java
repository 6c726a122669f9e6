/*
 * Exercises ConversationFactoryImpl against one Hibernate session factory, built before the
 * class's tests and closed after them. Writable conversations save and commit data. Read-only ones
 * read it back and show that edits to loaded entities are not written. One test drives the
 * factory's conversation on the context-bound current session. The last test covers the missing
 * session factory error and the JDBC batch size.
 */
package com.vmware.vsphere.vcde.persist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;

import org.hibernate.SessionFactory;
import org.hibernate.internal.AbstractQueryImpl;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ConversationFactoryImplTest {
   /**
    * Static so it is shared by all tests, while factory is an instance field and JUnit makes a new
    * instance per test, so each test starts with a factory that has no session factory.
    */
   private static SessionFactory sessionFactory;
   private final ConversationFactoryImpl factory = new ConversationFactoryImpl();

   @BeforeClass
   public static void setUpClass() {
      sessionFactory = PsItem.buildSessionFactory();
   }

   @AfterClass
   public static void tearDownClass() {
      sessionFactory.close();
   }

   @Test
   public void writableSavesAndReadOnlyNeverFlushes() {
      factory.setSessionFactory(sessionFactory);
      // Queries created through the factory's conversations should carry this 7-second timeout, as
      // the query check shows.
      factory.setDefaultQueryTimeoutSecs(7);
      Conversation writable = factory.writableConversation();
      PsItem item = new PsItem("saved");
      writable.save(item);
      writable.commit();
      writable.close();

      ConversationImpl readOnly = (ConversationImpl) factory.readOnlyConversation();
      readOnly.beginTransaction();
      PsItem read = readOnly.get(PsItem.class, item.id);
      assertEquals("saved", read.name);
      // The entity was loaded in a read-only conversation, so this change must not reach the
      // database.
      read.name = "changed";
      AbstractQueryImpl query = (AbstractQueryImpl) readOnly.createQuery("from PsItem where name = :name");
      assertEquals(Integer.valueOf(7), query.getTimeout());
      // Had the changed name been flushed before the query, the row would no longer match "saved"
      // and the list would be empty.
      assertEquals(1, query.setString("name", "saved").list().size());
      readOnly.commit();
      readOnly.close();

      readOnly = (ConversationImpl) factory.readOnlyConversation();
      // A fresh conversation still sees "saved", confirming the commit did not write the change.
      assertEquals("saved", readOnly.get(PsItem.class, item.id).name);
      readOnly.close();

      // The factory's statistics must match the session factory's insert count, and every value
      // must be a Long.
      Map<String, Object> stats = factory.getStatistics();
      assertEquals(sessionFactory.getStatistics().getEntityInsertCount(),
            stats.get("entityInsertCount"));
      for (Object value : stats.values()) {
         assertTrue(value instanceof Long);
      }
   }

   @Test
   public void legacyWorksOnCurrentSession() {
      factory.setSessionFactory(sessionFactory);
      // The transaction is begun on the current session itself, and getConversation is expected to
      // work on that same session, so the saved item is found there.
      sessionFactory.getCurrentSession().beginTransaction();
      PsItem item = new PsItem("legacy");
      factory.getConversation().save(item);
      assertTrue(sessionFactory.getCurrentSession().contains(item));

      // System.out is swapped to capture the dump and restored in finally, so a failing dump
      // cannot leave it redirected.
      PrintStream out = System.out;
      ByteArrayOutputStream printed = new ByteArrayOutputStream();
      System.setOut(new PrintStream(printed, true));
      try {
         factory.dumpCurrentPersistenceContext();
      } finally {
         System.setOut(out);
      }
      assertTrue(printed.toString(), printed.toString().contains(" PsItem ids = " + item.id + ", "));

      // Committing through the conversation ends the current session's transaction.
      factory.getConversation().commit();
      assertFalse(sessionFactory.getCurrentSession().getTransaction().isActive());
      Conversation readOnly = factory.readOnlyConversation();
      assertEquals("legacy", readOnly.get(PsItem.class, item.id).name);
      readOnly.close();
   }

   @Test
   public void batchSizeAndMissingSessionFactory() {
      // This test's new factory has no session factory yet, so opening a conversation must throw
      // IllegalStateException.
      try {
         factory.writableConversation();
         fail();
      } catch (IllegalStateException expected) {
      }
      factory.setSessionFactory(sessionFactory);
      // The test expects 2 to stay in force after the 1001 call: the session is cleared on the
      // second save, so first is no longer contained after it.
      factory.setJdbcBatchSize(2);
      factory.setJdbcBatchSize(1001);
      ConversationImpl writable = (ConversationImpl) factory.writableConversation();
      PsItem first = new PsItem("first");
      writable.save(first);
      assertTrue(writable.getSession().contains(first));
      writable.save(new PsItem("second"));
      assertFalse(writable.getSession().contains(first));
      // Rolling back undoes whatever the two saves wrote.
      writable.rollback();
      writable.close();
   }
}
