/*
 * Checks the extras in PsItem's mapping. These are HQL functions for time differences and the
 * current timestamp, a query counter in the DB_ACCESS diagnostics, and Hibernate types that keep
 * the UUID, UUID-string and URI fields in binary columns. The id test reads the row back twice:
 * through a read-only conversation and through plain JDBC on TestDb, decoding the column bytes
 * with DBIdUtil. It then round-trips CloudURI conversions.
 */
package com.vmware.vsphere.vcde.persist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.vmware.vsphere.vcde.DBIdUtil;
import com.vmware.vsphere.vcde.TestDb;
import com.vmware.vsphere.vcde.diagnostics.ComponentType;
import com.vmware.vsphere.vcde.diagnostics.DiagnosticJsonValueBuilder;
import com.vmware.vsphere.vcde.diagnostics.DiagnosticsLogger;
import com.vmware.vsphere.vcde.diagnostics.DiagnosticsLoggerFactory;
import com.vmware.vsphere.vcde.diagnostics.Unit;

import java.net.URI;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.hibernate.SessionFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class PersistenceMappingTest {
   private static SessionFactory sessionFactory;
   /**
    * Static and given the session factory once in setUpClass, so both tests share it.
    */
   private static final ConversationFactoryImpl factory = new ConversationFactoryImpl();

   @BeforeClass
   public static void setUpClass() {
      sessionFactory = PsItem.buildSessionFactory();
      factory.setSessionFactory(sessionFactory);
   }

   @AfterClass
   public static void tearDownClass() {
      sessionFactory.close();
   }

   @Test
   public void extendedFunctionsAndQueryCount() {
      DiagnosticsLogger diagnostics =
            DiagnosticsLoggerFactory.getInstance().getLogger(ComponentType.DB_ACCESS);
      String counter = DiagnosticJsonValueBuilder.getKey("dbQueries", Unit.COUNTER);
      // The metric can be null before any query is counted, and it is then treated as 0.
      Long before = diagnostics.getMetric(counter);

      Conversation conversation = factory.writableConversation();
      PsItem item = new PsItem("timed");
      item.at = Timestamp.valueOf("2024-01-01 10:00:00");
      // till is 2.5 s after at, so the milliseconds difference is 2500 and the seconds difference
      // is 2, the fraction dropped.
      item.till = Timestamp.valueOf("2024-01-01 10:00:02.5");
      conversation.save(item);
      conversation.commit();
      Object[] row = (Object[]) conversation.createQuery("select v_milliseconds_between(at, till),"
            + " v_seconds_between(at, till), v_current_timestamp() from PsItem where id = :id")
            .setParameter("id", item.id).uniqueResult();
      conversation.close();

      assertEquals(2500L, row[0]);
      assertEquals(2L, row[1]);
      LocalDateTime utcNow = ((Timestamp) row[2]).toLocalDateTime();
      // The 60-second tolerance against UTC now expects v_current_timestamp to give UTC time, not
      // local time.
      assertTrue(Duration.between(utcNow, LocalDateTime.now(ZoneOffset.UTC)).abs().getSeconds() < 60);
      // The counter must grow by exactly 2 across the save, commit and select.
      assertEquals((before == null ? 0 : before) + 2, (long) diagnostics.getMetric(counter));
   }

   @Test
   public void uuidTypesStoreIdsInBinaryColumns() throws Exception {
      UUID uuid = UUID.randomUUID();
      PsItem item = new PsItem("ids");
      // sid holds the UUID as text and uri holds CloudURI's form of the same UUID, and both must
      // be stored as binary.
      item.sid = uuid.toString();
      item.uri = CloudURI.from(uuid);
      Conversation conversation = factory.writableConversation();
      conversation.save(item);
      conversation.commit();
      conversation.close();

      conversation = factory.readOnlyConversation();
      PsItem read = conversation.get(PsItem.class, item.id);
      conversation.close();
      assertEquals(item.id, read.id);
      assertEquals(item.sid, read.sid);
      // Only the UUID is stored, so uri comes back as a bare URI of the UUID text rather than in
      // CloudURI's form.
      assertEquals(URI.create(uuid.toString()), read.uri);

      try (Connection con = TestDb.connect(); PreparedStatement st =
            con.prepareStatement("select id, sid, uri from ps_item where name = ?")) {
         st.setString(1, "ids");
         ResultSet rs = st.executeQuery();
         assertTrue(rs.next());
         // Each of the three columns holds bytes that DBIdUtil decodes to a UUID, and sid and uri
         // decode to the same one.
         assertEquals(item.id, DBIdUtil.fromBytes(rs.getBytes(1)));
         assertEquals(uuid, DBIdUtil.fromBytes(rs.getBytes(2)));
         assertEquals(uuid, DBIdUtil.fromBytes(rs.getBytes(3)));
      }

      assertEquals(uuid, CloudURI.toUuid(item.uri));
      List<URI> uris = Arrays.asList(item.uri, URI.create("urn:x:1"));
      // The vAPI id conversions must round-trip a list that also holds a URN not made by CloudURI.
      assertEquals(uris, CloudURI.fromVapiIds(CloudURI.toVapiIds(uris)));
      try {
         // The bare URI read back is not in CloudURI's form, so toUuid rejects it.
         CloudURI.toUuid(read.uri);
         fail();
      } catch (IllegalArgumentException expected) {
      }
   }
}
