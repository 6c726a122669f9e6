/*
 * Splits an Oracle script into statements. Lines are trimmed, and comment lines, blank lines, SHOW
 * ERRORS; and SET SERVEROUTPUT ON; are dropped. An ordinary statement ends at a line ending with a
 * semicolon. A block opened by CREATE with FUNCTION, PROCEDURE or TRIGGER, or by DECLARE, ends
 * only at a line holding a single slash, so the semicolons inside it stay in the statement.
 */
package com.vmware.vsphere.vcde.dbconfig.oracle;

import com.vmware.vsphere.vcde.dbconfig.common.SQLScriptParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OracleScriptParser implements SQLScriptParser {

	List<String> statementList = null;
	
	@Override
	public List<String> parseSQL(String rawFileContents) {
		statementList = new ArrayList<>();
		String statement = "";
		boolean firstLine = true;
		boolean isFunction = false;
		boolean inComment = false;
		for (String line : rawFileContents.split("\n")) {
			line = line.trim();
			int len = line.length();

			if (!inComment && firstLine) {
				// This runs only while no line of the current statement has been kept. Once set,
				// the flag stays on until that statement is closed.
				if (line.matches("^CREATE.*(FUNCTION|PROCEDURE|TRIGGER).*")
						|| line.matches("^DECLARE.*")) {
					isFunction = true;
				}
			}

			if (inComment && (line.matches("^\\w*\\*/.*") || line.trim().endsWith("*/"))) {
				inComment = false;
			} else if ((line.matches("^\\w*/\\*.*")) && !line.matches("^\\w*/\\*\\+.*") && !line.matches("^\\w*/\\*.*\\*/.*")) {
				// Match comments, but exclude /*+ (hints) and comments that
				// begin and end on the same line
				inComment = true;
			} else if (!line.matches("^(--|REM|//).*") && !inComment && !line.isEmpty() ) {
				// Only scan SQL statements that are not commented
				if ((!statement.isEmpty() || !line.equals("/"))
						&& !line.toUpperCase(Locale.ENGLISH).matches("SHOW ERRORS;")
						&& !line.toUpperCase(Locale.ENGLISH).matches("SET SERVEROUTPUT ON;")) {
					if (line.equals("/") || (line.endsWith(";") && !isFunction)) {
						// The last character, the semicolon or slash, is cut off; for example, the
						// line SELECT 1 FROM dual; yields a newline followed by SELECT 1 FROM
						// dual.
						final String sql = statement + "\n" + line.substring(0, len - 1).trim();
						statementList.add(sql);
						statement = "";
						isFunction = false;
						firstLine = true;
					} else {
						statement += "\n" + line;
						firstLine = false;
					}
				}
			}
		}
		assert (!inComment);
		assert (firstLine);

		return statementList;
	}
}
