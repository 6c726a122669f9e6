/*
 * Checks, through UpgradeManifestLoader and the database context, that upgrade steps above the
 * stored version run in version order and that a failing step leaves the context at the last
 * completed version. The test sets the starting version to 1.0.0, loads the master manifest under
 * "/upgrade-rules", runs every task the factory creates, and expects the 3.0.0 step to throw
 * SQLException. It then reads the upgrade_rules table to see which steps left rows behind. The
 * connection is closed through disconnect even when an assertion fails.
 */
package com.vmware.vsphere.vcde.dbconfig.upgrade.dsl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.vmware.upgrade.Task;
import com.vmware.upgrade.UpgradeContext;
import com.vmware.upgrade.factory.UpgradeDefinitionFactory;
import com.vmware.upgrade.sequencing.Version;
import com.vmware.vsphere.vcde.TestDb;
import com.vmware.vsphere.vcde.dbconfig.DatabaseType;
import com.vmware.vsphere.vcde.dbconfig.common.BaseUpgradeDbContext;
import com.vmware.vsphere.vcde.dbconfig.common.impl.AbstractUpgradeDbContext;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The rules UpgradeAgent rests on, with the manifest /upgrade-rules/manifest.groovy (steps written
 * out of order; each misplaced run would fail or leave a row) on the test PostgreSQL database.
 */
public class UpgradeManifestLoaderTest {

   @Test
   public void stepsAboveStoredVersionRunInOrderAndFailureKeepsLastCompletedVersion() throws Exception {
      // Values read back from upgrade_rules; compared after disconnect so the connection is
      // released first.
      List<String> rows = new ArrayList<>();
      BaseUpgradeDbContext db = AbstractUpgradeDbContext.create(DatabaseType.POSTGRES);
      Connection c = db.connect(TestDb.URL, TestDb.USER, TestDb.PASSWORD);
      try {
         // Removes rows and table left by an earlier run, so only this run's steps can write to
         // it.
         c.createStatement().execute("DROP TABLE IF EXISTS upgrade_rules");
         UpgradeContext context = db.asUpgradeContext();
         // Steps at or below 1.0.0 must be skipped; only later ones should run.
         context.setVersion(Version.lookup("1.0.0"));
         UpgradeDefinitionFactory factory = UpgradeManifestLoader.loadMasterManifest(new DefaultTaskResolver(),
               "/upgrade-rules");
         // The target is the highest version in the manifest, whatever order the steps are written
         // in.
         assertEquals("3.0.0", factory.getTargetVersion().toString());
         try {
            // Tasks run in the order the factory returns; a misordered or misplaced step would
            // throw or leave an unexpected row.
            for (Task task : factory.create(context).getUpgradeTasks()) {
               task.call();
            }
            fail();
         } catch (SQLException expected) {
            // the 3.0.0 step inserts too many values
         }
         // The version recorded by the last step that succeeded, not the failing step's 3.0.0.
         assertEquals("1.10.0", context.getVersion().toString());
         ResultSet rs = c.createStatement().executeQuery("SELECT v FROM upgrade_rules");
         while (rs.next()) {
            rows.add(rs.getString(1));
         }
      } finally {
         db.disconnect();
      }
      // Only the 1.10.0 step's row is left, so no other step above 1.0.0 wrote a lasting row.
      assertEquals(List.of("1.10.0"), rows);
   }
}
