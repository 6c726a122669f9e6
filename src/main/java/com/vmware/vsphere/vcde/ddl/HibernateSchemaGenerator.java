/*
 * Produces database schema DDL scripts from a Hibernate XML configuration for one or more
 * supported databases. generate builds a fresh Hibernate Configuration, forces the dialect of the
 * chosen DatabaseDialect, has SchemaExport write formatted create statements to a temp file, then
 * copies that text to the caller's stream and deletes the file. generateMain picks the dialects
 * from system properties and runs generate once per dialect, each into its own file in an output
 * directory, and prints the file paths only after all of them succeed. Failures surface as the
 * unchecked HibernateSchemaGeneratorException.
 */
package com.vmware.vsphere.vcde.ddl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.hibernate.cfg.Configuration;
import org.hibernate.dialect.Dialect;
import org.hibernate.dialect.Oracle10gDialect;
import org.hibernate.dialect.PostgreSQL82Dialect;
import org.hibernate.dialect.SQLServer2008Dialect;
import org.hibernate.tool.hbm2ddl.SchemaExport;

/**
 * This class generates the database schema DDLs out of a Hibernate configuration.
 * 
 */
public class HibernateSchemaGenerator {

   private static final String STATEMENT_SEPARATOR = ";";
   /**
    * Classpath resource name passed to Configuration.configure on every generate call; the
    * configuration is reloaded each time, so the dialect set in one call never carries into the
    * next.
    */
   private final String hibernateCfgXmlResourceName;
   
   
   /**
    * Supported target databases; the constant name is also the value accepted in the ddlDialect
    * system property and, lowercased, the output file name.
    */
   public static enum DatabaseDialect {
      POSTGRES(PostgreSQL82Dialect.class),
      ORACLE(Oracle10gDialect.class),
      MSSQL(SQLServer2008Dialect.class);
      
      private final Class<? extends Dialect> dialectClass;
      
      DatabaseDialect(Class<? extends Dialect> dialectClass) {
         this.dialectClass = dialectClass;
      }

      /**
       * @return the dialectClass
       */
      public Class<? extends Dialect> getDialectClass() {
         return dialectClass;
      }
      
      /**
       * Case-sensitive lookup through valueOf, so "ORACLE" resolves but "oracle" throws
       * IllegalArgumentException.
       */
      public static DatabaseDialect fromString(String v) throws IllegalArgumentException {
         return valueOf(v);
      }
      
      /**
       * @return the list of all supported database dialects.
       */
      public static List<DatabaseDialect> getAll() {
         return Arrays.asList(values());
      }
      
   }
   
   public HibernateSchemaGenerator(String hibernateCfgXmlResourceName) {
      this.hibernateCfgXmlResourceName = hibernateCfgXmlResourceName;
   }
   
   /**
    * Generates the DDL for the database dialect, using the Hibernate configuration, and writes the 
    * results to an outputstream. 
    * 
    * @param dialect The target database dialect
    * @param outputStream The output stream to write to. This method does not close the stream.
    * @throws HibernateSchemaGeneratorException On error.
    */
   public void generate(DatabaseDialect dialect, OutputStream outputStream) throws HibernateSchemaGeneratorException {
      Configuration hibernateConfig = new Configuration();
      hibernateConfig.configure(hibernateCfgXmlResourceName);
      
      String dialectClassName = dialect.getDialectClass().getName();
      // Setting the dialect after configure overrides any dialect given in the XML, so one
      // configuration yields DDL for each database.
      hibernateConfig.setProperty("hibernate.dialect", dialectClassName);
      
      // generate sql
      SchemaExport schemaExport = new SchemaExport(hibernateConfig);
      // Statements are pretty-printed and each is ended by a semicolon; with halt-on-error off,
      // SchemaExport goes on past a failing statement instead of stopping.
      schemaExport.setFormat(true);
      schemaExport.setHaltOnError(false);
      schemaExport.setDelimiter(STATEMENT_SEPARATOR);
      File tmpDdlFile;
      try {
         tmpDdlFile = File.createTempFile(HibernateSchemaGenerator.class.getName() + "-" + dialect, ".sql");
      } catch (IOException e) {
         throw new HibernateSchemaGeneratorException("Error creating temp file", e);
      }
      String ddlFileName = tmpDdlFile.getAbsolutePath();
      schemaExport.setOutputFile(ddlFileName);
      // The flags are script, export, justDrop and justCreate: print the script, do not run it
      // against a database, and emit create statements only.
      schemaExport.execute(true, false, false, true);
      
      String contents;
      try {
         // Reading and writing both use the platform default charset, so the text reaches the
         // stream in the encoding it was read in.
         contents = FileUtils.readFileToString(tmpDdlFile);
      } catch (IOException e) {
         tmpDdlFile.delete();
         throw new HibernateSchemaGeneratorException("Error reading from temp file " + tmpDdlFile, e);
      }
      try {
         IOUtils.write(contents, outputStream);
      } catch (IOException e) {
         tmpDdlFile.delete();
         throw new HibernateSchemaGeneratorException("Error writing contents to output stream", e);
      }
      
      // The temp file is deleted on both failure paths above and here on success.
      tmpDdlFile.delete();
   }
   
   /**
    * Main method
    * 
    * @param args command line args.
    */
   public void generateMain(String[] args) {
      Collection<DatabaseDialect> dialects;
      // derive the target dialects.
      {
         // When unset, every dialect is generated; when set, it must match a constant name
         // exactly, or a HibernateSchemaGeneratorException lists the valid values.
         String dialectName = System.getProperty("ddlDialect");
         if (dialectName != null) {
            DatabaseDialect dialect;
            try {
               dialect = DatabaseDialect.fromString(dialectName);
            } catch (IllegalArgumentException e) {
               throw new HibernateSchemaGeneratorException("Invalid dialect " + dialectName + ". "
                     + "Valid values are " + DatabaseDialect.getAll() + ".");
            }
            // specific dialect
            dialects = Collections.singleton(dialect);
         } else {
            // all the supported dialects
            dialects = DatabaseDialect.getAll();
         }
      }
      
      // setup the output directory.
      
      String outputDirectoryName = System.getProperty("ddlOutputDirectory", "target/ddls");
      File outputDirectory = new File(outputDirectoryName);
      outputDirectory.mkdirs();
      
      // Generate the ddl.s
      
      Collection<File> files = new ArrayList<File>(dialects.size());
      for (DatabaseDialect dialect : dialects) {
         // Locale.ENGLISH keeps lowercasing stable under any default locale; for example MSSQL
         // with the default directory gives target/ddls/mssql.sql.
         String filename = dialect.name().toLowerCase(Locale.ENGLISH) + ".sql";
         File file = new File(outputDirectory, filename);
         try {
            FileOutputStream out = new FileOutputStream(file);
            try {
               generate(dialect, out);
            } finally {
               // generate leaves the stream open, so it is closed here even when generate throws.
               out.close();
            }
         } catch (IOException e) {
            throw new HibernateSchemaGeneratorException("IO exception writing DDL to " + file, e);
         }
         files.add(file);
      }
      
      System.out.println("Generated DDLs in files:");
      for (File file : files) {
         System.out.println(file.getAbsolutePath());
      }
   }
   


   
}
