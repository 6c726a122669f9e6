/*
 * Holds the Oracle session settings for a collation and applies them to a connection with ALTER
 * SESSION statements. A null or empty collation leaves the settings empty, so configure then runs
 * no statements. Otherwise NLS_COMP is set to ANSI and NLS_SORT to the escaped collation.
 */
package com.vmware.vsphere.vcde;

import com.vmware.vsphere.vcde.logging.Logger;
import com.vmware.vsphere.vcde.logging.helper.LoggerHelper;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Configures the NLS comparison and sort settings of an Oracle database session.
 */
public final class OracleConfigureCollation {

    private static final Logger logger = LoggerHelper.getLogger(OracleConfigureCollation.class.getName());

    /**
     * Insertion order is kept, so NLS_COMP is always altered before NLS_SORT.
     */
    private final Map<String, String> parameters = new LinkedHashMap<String, String>();

    public OracleConfigureCollation(String collation) {
        if (collation != null && !collation.isEmpty()) {
            parameters.put("NLS_COMP", "ANSI");
            // escapeSql doubles each single quote, so a collation such as a'b becomes a''b and
            // stays inside the quoted literal built in alterSession.
            parameters.put("NLS_SORT", StringEscapeUtils.escapeSql(collation));
        }
    }

    public void configure(Connection con) throws SQLException {
        if (con == null) {
            throw new NullPointerException("con");
        }

        // Checked once up front; a connection that closes later only makes the individual
        // statements fail and get logged.
        if (con.isClosed()) {
            throw new IllegalStateException("Connection has already been closed");
        }

        for (Map.Entry<String, String> entry: parameters.entrySet()) {
            alterSession(con, entry.getKey(), entry.getValue());
        }
    }

    private void alterSession(Connection con, String key, String value)
    {
        Statement stmt = null;
        try
        {
            stmt = con.createStatement();
            // The value is wrapped in single quotes, giving for example ALTER SESSION SET
            // NLS_COMP='ANSI'.
            stmt.execute("ALTER SESSION SET " + key + "='" + value + "'");
            logger.trace("Altered database session, set {0} to {1}", key, value);
        }
        catch (SQLException e)
        {
            // A failed setting is only logged, so configure goes on to the next one and never
            // throws for it.
            logger.warn(e, "Exception while trying to set {0} to {1}", key, value);
        }
        finally
        {
            // The statement is closed whether or not execute succeeded; a failure to close is only
            // traced.
            if (stmt != null)
            {
                try
                {
                    stmt.close();
                }
                catch (SQLException e1)
                {
                    logger.trace(e1, "Failed to close statement when setting {0}", key);
                }
            }
        }
    }
}
