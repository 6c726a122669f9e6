/*
 * Counts database statements for diagnostics: Hibernate calls onPrepareStatement for each SQL
 * statement it prepares, which adds one to the DB_ACCESS "dbQueries" counter and passes the SQL on
 * unchanged.
 */
package com.vmware.vsphere.vcde.persist;

import com.vmware.vsphere.vcde.diagnostics.ComponentType;
import com.vmware.vsphere.vcde.diagnostics.DiagnosticsLogger;
import com.vmware.vsphere.vcde.diagnostics.DiagnosticsLoggerFactory;
import com.vmware.vsphere.vcde.diagnostics.Unit;

import org.hibernate.EmptyInterceptor;

public class QueryInterceptor extends EmptyInterceptor {
   private static final long serialVersionUID = 1L;

   @Override
   public String onPrepareStatement(String sql) {
      recordDiagnostics(sql);
      
      // Delegating to EmptyInterceptor returns the SQL string as given, so counting never alters
      // the executed statement.
      return super.onPrepareStatement(sql);
   }
   
   private void recordDiagnostics(String sql) {
      DiagnosticsLogger diagnostics = DiagnosticsLoggerFactory.getInstance()
            .getLogger(ComponentType.DB_ACCESS);
      
      diagnostics.increment("dbQueries", Unit.COUNTER);
   }
}
