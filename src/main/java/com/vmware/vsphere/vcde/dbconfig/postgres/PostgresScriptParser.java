package com.vmware.vsphere.vcde.dbconfig.postgres;

import com.vmware.vsphere.vcde.dbconfig.common.SQLScriptParser;

import java.util.ArrayList;
import java.util.List;

public class PostgresScriptParser implements SQLScriptParser {

	List<String> statementList = null;

	@Override
	public List<String> parseSQL(final String rawFileContents) {
		statementList = new ArrayList<>();
		String statement = "";
		boolean firstLine = true;
		boolean isFunction = false;
		boolean inComment = false;

		for (String line : rawFileContents.split("\n")) {
			line = line.trim();

			// Look for FUNCTION because it can contain semicolons
			if (!inComment && firstLine) {
				// This runs only while no line of the current statement has been kept, so a
				// function's body keeps its semicolons until the statement is closed.
				if (line.matches("^CREATE.*(FUNCTION).*")) {
					isFunction = true;
				}
			}

			// Ignore lines that are blank, comment only, start a new comment,
			// end a comment, or are within a comment
			if (!line.isEmpty()) {
				if (inComment && line.endsWith("*/")) {
					inComment = false;
				} else if (line.startsWith("/*")
						&& line.indexOf("*/") == -1) {
					inComment = true;
				} else if (!(line.startsWith("/*") && line.endsWith("*/"))
						&& !line.startsWith("--") && !inComment) {

					// For a function, a line such as $$ LANGUAGE plpgsql; closes it, so the
					// semicolons inside its body do not split it.
					if (line.matches(".*LANGUAGE.*;\\s*(--.*)?")
							|| (line.matches(".*;\\s*(--.*)?") && !isFunction)) {
						statement += "\n" + line;
						statementList.add(statement);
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
		assert (!inComment) : "File must not end with an open comment!";
		assert (firstLine) : "File must not end in the middle of a statement";
		return statementList;
	}

}
