/*
 * Checks that OracleWrappedPoolDataSource sets up each connection it hands out, using dynamic
 * proxies in place of a real pool. The DataSource returns the same recording Connection on every
 * call. Statements created from that connection log each executed SQL string into calls, next to
 * the autocommit changes. The expected logs fix the order as NLS_COMP, then NLS_SORT, then
 * autocommit.
 */
package com.vmware.vsphere.vcde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sql.DataSource;

import org.junit.Test;

public class OracleWrappedPoolDataSourceTest {
   private final List<String> calls = new ArrayList<String>();
   /**
    * Starts as true, so the first step shows the wrapper switching autocommit off.
    */
   private boolean autoCommit = true;

   private static <T> T proxy(Class<T> type, InvocationHandler handler) {
      return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
            handler));
   }

   /** A connection recording the SQL it executes and the autocommit changes. */
   private final Connection connection = proxy(Connection.class, (p, m, args) -> {
      switch (m.getName()) {
         case "createStatement":
            return proxy(Statement.class, (s, sm, sargs) -> {
               if (sm.getName().equals("execute")) {
                  calls.add((String) sargs[0]);
               }
               // A proxy cannot return null for a primitive boolean result, so boolean methods get
               // false; every other call gets null.
               return sm.getReturnType() == boolean.class ? false : null;
            });
         case "setAutoCommit":
            autoCommit = (Boolean) args[0];
            calls.add("autoCommit=" + autoCommit);
            return null;
         case "getAutoCommit":
            return autoCommit;
         default:
            return m.getReturnType() == boolean.class ? false : null;
      }
   });
   /**
    * Every DataSource method, with or without credentials, returns the one shared connection.
    */
   private final DataSource dataSource = proxy(DataSource.class, (p, m, args) -> connection);

   @Test
   public void configuresEachConnection() throws Exception {
      OracleWrappedPoolDataSource wrapped =
            new OracleWrappedPoolDataSource(dataSource, "GERMAN_M'CI");
      assertSame(connection, wrapped.getConnection());
      assertEquals(Arrays.asList("ALTER SESSION SET NLS_COMP='ANSI'",
            "ALTER SESSION SET NLS_SORT='GERMAN_M''CI'", "autoCommit=false"), calls);

      calls.clear();
      // Only the first getConnection below logs autocommit=true. The second logs no change,
      // because the shared connection already reports true.
      wrapped.setAutoCommit(true);
      wrapped.getConnection("user", "password");
      wrapped.getConnection();
      assertEquals(Arrays.asList("ALTER SESSION SET NLS_COMP='ANSI'",
            "ALTER SESSION SET NLS_SORT='GERMAN_M''CI'", "autoCommit=true",
            "ALTER SESSION SET NLS_COMP='ANSI'", "ALTER SESSION SET NLS_SORT='GERMAN_M''CI'"),
            calls);

      calls.clear();
      // A null sort skips both ALTER SESSION statements, and only the default autocommit of false
      // is applied.
      new OracleWrappedPoolDataSource(dataSource, null).getConnection();
      assertEquals(Arrays.asList("autoCommit=false"), calls);
   }
}
