/*
 * Feeds each database's script parser a script and compares the exact list of statements it
 * returns. The expected strings show shared rules: comments are dropped, each statement keeps the
 * newline that came before it, and lines lose their leading indentation.
 */
package com.vmware.vsphere.vcde.dbconfig;

import static org.junit.Assert.assertEquals;

import com.vmware.vsphere.vcde.dbconfig.mssql.SQLServerScriptParser;
import com.vmware.vsphere.vcde.dbconfig.oracle.OracleScriptParser;
import com.vmware.vsphere.vcde.dbconfig.postgres.PostgresScriptParser;

import java.util.Arrays;

import org.junit.Test;

public class ScriptParserTest {

   @Test
   public void postgresKeepsFunctionsWholeAndSkipsComments() {
      // Statements end at semicolons outside dollar quoting, and the semicolon is kept, along with
      // a comment on the same line. The function body stays a single statement despite its inner
      // semicolons, and a semicolon inside a block comment does not split.
      assertEquals(Arrays.asList("\nCREATE TABLE t (id int); -- trailing",
            "\nCREATE FUNCTION f() RETURNS int AS $$\nBEGIN\nRETURN 1;\nEND;\n$$ LANGUAGE plpgsql;",
            "\nINSERT INTO t\nVALUES (1);"),
            new PostgresScriptParser().parseSQL("-- comment\nCREATE TABLE t (id int); -- trailing\n/* block\n"
                  + "still comment; */\n\nCREATE FUNCTION f() RETURNS int AS $$\nBEGIN\n  RETURN 1;\nEND;\n"
                  + "$$ LANGUAGE plpgsql;\nINSERT INTO t\n  VALUES (1);\n"));
   }

   @Test
   public void sqlServerSplitsAtGoLines() {
      // Batches end at lines holding only GO, in any case, and those lines are dropped. A GO
      // inside a block comment does not split, and neither do semicolons.
      assertEquals(Arrays.asList("\nCREATE TABLE t (id int)", "\nINSERT INTO t VALUES (1);\nINSERT INTO t VALUES (2);"),
            new SQLServerScriptParser().parseSQL("/* header\n   GO\n*/\nCREATE TABLE t (id int)\nGO\n-- comment\n"
                  + "INSERT INTO t VALUES (1);\nINSERT INTO t VALUES (2);\ngo\n"));
   }

   @Test
   public void oracleSplitsAtSemicolonsAndSlashBlocks() {
      // Plain statements end at a semicolon, which is dropped. The procedure and DECLARE blocks
      // run to a line holding only a slash and keep their inner semicolons. REM lines and SHOW
      // ERRORS are removed.
      assertEquals(Arrays.asList("\nCREATE TABLE t (id int)",
            "\nCREATE OR REPLACE PROCEDURE p AS\nBEGIN\nINSERT INTO t VALUES (1);\nEND;\n",
            "\nDECLARE\nx int;\nBEGIN\nx := 1;\nEND;\n", "\nINSERT INTO t VALUES (2)"),
            new OracleScriptParser().parseSQL("CREATE TABLE t (id int);\n-- comment\nREM remark\n"
                  + "CREATE OR REPLACE PROCEDURE p AS\nBEGIN\n  INSERT INTO t VALUES (1);\nEND;\n/\nSHOW ERRORS;\n"
                  + "DECLARE\n  x int;\nBEGIN\n  x := 1;\nEND;\n/\nINSERT INTO t VALUES (2);\n"));
   }
}
