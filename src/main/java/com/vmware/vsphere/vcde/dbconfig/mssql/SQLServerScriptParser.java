package com.vmware.vsphere.vcde.dbconfig.mssql;

import com.vmware.vsphere.vcde.dbconfig.common.SQLScriptParser;

import java.util.ArrayList;
import java.util.List;

public class SQLServerScriptParser implements SQLScriptParser {

	List<String> statementList = null;

	@Override
	public List<String> parseSQL(final String rawFileContents) {
		statementList = new ArrayList<>();
		String statement = "";
		boolean inComment = false;
		boolean firstLine = true;
		for (String line : rawFileContents.split("\n")) {
			line = line.trim();
			if (inComment && (line.matches("^\\w*\\*/.*") || line.trim().endsWith("*/"))) {
				inComment = false;
			} else if ((line.matches("^\\w*/\\*.*")) && !line.matches("^\\w*/\\*\\+.*") && !line.matches("^\\w*/\\*.*\\*/.*")) {
				// Match comments, but exclude /*+ (hints) and comments that
				// begin and end on the same line
				inComment = true;
			} else if (!line.matches("^(--|REM|//).*") && !inComment && !line.isEmpty()) {
				// Only scan SQL statements that are not commented
				if ((!statement.isEmpty() || !line.equals("/"))) {
					// Each statement starts with a newline; for example, the lines SELECT 1 and GO
					// yield a newline followed by SELECT 1.
					if (line.equalsIgnoreCase("GO")) {
						statementList.add(statement);
						statement = "";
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
