/*
 * Boots the diagnostics Spring context from diagnostics.xml and checks what a refresh sets up:
 * providers registered as MBeans under the "dg.test" domain, a JSON dumper whose interval comes
 * from the dg_diag configuration table, a single dump timer thread, and around advice that counts
 * method calls on the "list" bean. The context is started once for the class and closed after all
 * tests, so tests share the same registrations and the same captured log. Before the context
 * starts, a dg_diag row sets the dump interval to 7, and the JsonDumper and Sampler loggers are
 * sent to a string buffer. Loggers created by tests are cleared again so they do not reach other
 * tests' dumps.
 */
package com.vmware.vsphere.vcde.diagnostics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vmware.vsphere.vcde.TestDb;

import java.io.StringWriter;
import java.lang.management.ManagementFactory;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import java.util.stream.Collectors;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The only test that sets the MBean domain (once per JVM), through DiagnosticsValueInitializer.
 */
public class DiagnosticsContextTest {
   /**
    * Static because it is filled in the class setup and read by several tests; tests that check
    * new output reset it first.
    */
   private static final StringWriter log = new StringWriter();
   private static ClassPathXmlApplicationContext ctx;

   @BeforeClass
   public static void start() throws Exception {
      // The row must exist before the context is built, since the dumper reads its interval during
      // startup.
      try (Connection c = TestDb.connect(); Statement s = c.createStatement()) {
         s.execute("DROP TABLE IF EXISTS dg_diag");
         s.execute("CREATE TABLE dg_diag (name VARCHAR(255), value VARCHAR(255))");
         s.execute("INSERT INTO dg_diag VALUES ('diagnostics.jmxDump.interval', '7')");
      }
      for (String name : new String[] {JsonDumper.class.getName(), JsonDumper.Sampler.class.getName()}) {
         Logger logger = Logger.getLogger(name);
         // TRACE lets both the startup message and the dumped JSON through to the buffer.
         logger.setLevel(Level.TRACE);
         logger.addAppender(new WriterAppender(new PatternLayout("%m%n"), log));
      }
      // Loaded relative to this class's package.
      ctx = new ClassPathXmlApplicationContext("diagnostics.xml", DiagnosticsContextTest.class);
   }

   @AfterClass
   public static void stop() {
      ctx.close();
   }

   @Test
   public void refreshRegistersProvidersAsMBeans() throws Exception {
      ctx.getBean(DiagnosticsLogger.class).increment("runs", Unit.COUNTER);
      MBeanServer server = ManagementFactory.getPlatformMBeanServer();
      // The increment is visible at once through the MBean server as the "runs_Counter" attribute.
      assertEquals(1L, server.getAttribute(new ObjectName("dg.test:type=Jobs,instance=dgBean"), "runs_Counter"));
      // loggers made after the domain is set are registered at once, and unregistered on clear
      DiagnosticsLoggerFactory factory = DiagnosticsLoggerFactory.getInstance();
      // Created after the domain is set, so registration happens on first use, without another
      // refresh.
      factory.getLogger(ComponentType.BACKGROUND_JOBS, "dgLate").sample("size", Unit.BYTES, 4);
      ObjectName late = new ObjectName("dg.test:type=InternalServices,instance=Jobs,compCat2=dgLate");
      // The attribute name is the metric name plus its unit suffix.
      assertEquals("size_Bytes", server.getMBeanInfo(late).getAttributes()[0].getName());
      assertEquals(4L, server.getAttribute(late, "size_Bytes"));
      factory.clearLogger(ComponentType.BACKGROUND_JOBS, "dgLate");
      // Clearing the logger must also unregister its MBean.
      assertFalse(server.isRegistered(late));
   }

   @Test
   public void jsonDumperTakesIntervalFromConfigurationAndDumpsJson() throws Exception {
      // 7 comes from the dg_diag row inserted in start.
      assertTrue(log.toString(), log.toString().contains("every 7s with 600s initial delay"));
      // a provider with no values dumps as {}, and an apostrophe in a name must survive the logger
      DiagnosticsLoggerFactory factory = DiagnosticsLoggerFactory.getInstance();
      factory.getLogger(ComponentType.BACKGROUND_JOBS, "dgEmpty");
      factory.getLogger(ComponentType.BACKGROUND_JOBS, "dgQuote").increment("it's", Unit.COUNTER);
      // Drops earlier output so the buffer holds one dump only.
      log.getBuffer().setLength(0);
      // Runs one sample directly on this thread instead of waiting for the timer.
      ctx.getBean(JsonDumper.class).new Sampler().run();
      String dump = log.toString().trim();
      // The dump ends with a comma, which is stripped before the text is parsed as JSON.
      assertTrue(dump, dump.endsWith(","));
      JSONObject json = new JSONObject(dump.substring(0, dump.length() - 1));
      assertEquals(0, json.getInt("generation"));
      assertTrue(json.has("Jobs:dgBean"));
      // A provider with no metrics still appears, as an empty object.
      assertEquals(0, json.getJSONObject("InternalServices:Jobs:dgEmpty:").length());
      assertEquals(1, json.getJSONObject("InternalServices:Jobs:dgQuote:").getLong("it's_Counter"));
      factory.clearLogger(ComponentType.BACKGROUND_JOBS, "dgEmpty");
      factory.clearLogger(ComponentType.BACKGROUND_JOBS, "dgQuote");
   }

   private static List<Thread> dumpTimers() {
      return Thread.getAllStackTraces().keySet().stream()
            .filter(t -> t.getName().equals("diagnostic-json-timer")).collect(Collectors.toList());
   }

   @Test
   public void anotherRefreshReplacesTheDumpTimer() throws Exception {
      List<Thread> before = dumpTimers();
      // A second refresh event must stop the old timer and start a new one.
      ctx.getBean(JsonDumper.class).onApplicationEvent(new ContextRefreshedEvent(ctx));
      for (Thread timer : before) {
         // Waits up to 10 s for each old timer thread to end before counting.
         timer.join(10000);
      }
      // Exactly one timer thread remains after the replacement.
      assertEquals(1, dumpTimers().size());
   }

   @Test
   public void aroundAdviceTimesMethods() {
      DiagnosticsLoggerFactory factory = DiagnosticsLoggerFactory.getInstance();
      // Clears earlier counts so the total below is exactly two.
      factory.clearLogger(ComponentType.METHOD_CALLS, "java.util.List");
      @SuppressWarnings("unchecked")
      List<String> list = ctx.getBean("list", List.class);
      list.add("a");
      list.add(0, "b");
      assertEquals(2, list.size());
      DiagnosticsLogger add = factory.getLogger(ComponentType.METHOD_CALLS, "java.util.List", "add");
      // Both add(E) and add(int, E) count under the same "add" metric: 2 calls.
      assertEquals(Long.valueOf(2), add.getMetric("add_Counter"));
   }
}
