package com.vmware.vsphere.vcde.dbconfig.common;

import java.util.List;

/**
 * Each database type has its own implementation, chosen in AbstractDatabaseContext.create_int.
 */
public interface SQLScriptParser {

    /**
     * parses a sql script into separate statements<br>
     *
     * @param script
     *            the sql script to parse
     * @return the separate statements
     */
    List<String> parseSQL(String script);

}
