/*
 * Checks that the schema generator, configured by the "ps-hibernate.cfg.xml" Hibernate file,
 * writes one DDL file per database dialect into the folder named by the ddlOutputDirectory system
 * property. Without ddlDialect it writes mssql.sql, oracle.sql and postgres.sql; with ddlDialect
 * set it writes only that dialect's file. A dialect name not spelled exactly as the enum constant
 * is rejected with HibernateSchemaGeneratorException listing the valid values.
 */
package com.vmware.vsphere.vcde.ddl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HibernateSchemaGeneratorTest {
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();
   /**
    * One generator serves all three runs; the system properties decide what each run writes.
    */
   private final HibernateSchemaGenerator generator =
         new HibernateSchemaGenerator("ps-hibernate.cfg.xml");

   @After
   public void tearDown() {
      // Both properties are read at run time, so clearing them keeps other tests from inheriting
      // this test's output folder or dialect.
      System.clearProperty("ddlOutputDirectory");
      System.clearProperty("ddlDialect");
   }

   @Test
   public void generatesDdlPerDialect() throws Exception {
      File all = tmp.newFolder();
      System.setProperty("ddlOutputDirectory", all.getPath());
      // Empty arguments leave the choice of folder and dialect to the system properties.
      generator.generateMain(new String[0]);
      String[] names = all.list();
      // File.list gives no fixed order, so the names are sorted before comparing.
      Arrays.sort(names);
      assertArrayEquals(new String[] {"mssql.sql", "oracle.sql", "postgres.sql"}, names);
      // Postgres output maps the id column to bytea, showing the dialect-specific type mapping is
      // applied.
      assertTrue(FileUtils.readFileToString(new File(all, "postgres.sql"), "UTF-8")
            .contains("id bytea not null"));
      assertTrue(FileUtils.readFileToString(new File(all, "oracle.sql"), "UTF-8")
            .contains("create table PsItem"));

      File one = tmp.newFolder();
      System.setProperty("ddlOutputDirectory", one.getPath());
      // A fresh folder ensures the single file seen comes from this run only.
      System.setProperty("ddlDialect", "MSSQL");
      generator.generateMain(new String[0]);
      assertArrayEquals(new String[] {"mssql.sql"}, one.list());

      // Lower case is refused: the dialect name must match the constant's case exactly.
      System.setProperty("ddlDialect", "mssql");
      try {
         generator.generateMain(new String[0]);
         fail();
      } catch (HibernateSchemaGeneratorException e) {
         assertEquals("Invalid dialect mssql. Valid values are [POSTGRES, ORACLE, MSSQL].",
               e.getMessage());
      }
   }
}
