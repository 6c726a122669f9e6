/*
 * Wraps another DataSource so that each connection it hands out has the Oracle session collation
 * applied and its autocommit mode set to a configured value. Both getConnection variants borrow
 * from the wrapped source, run OracleConfigureCollation.configure, then align autocommit, and
 * close the connection and rethrow if either step throws. The other DataSource methods pass
 * straight through to the wrapped source. getStatistics reports pool counters only when the
 * wrapped source is an Oracle UCP PoolDataSource.
 */
package com.vmware.vsphere.vcde;

import com.vmware.vsphere.vcde.logging.Logger;
import com.vmware.vsphere.vcde.logging.helper.LoggerHelper;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import oracle.ucp.jdbc.PoolDataSource;

/**
 * A class to wrap a DataSource to configure the locale (language and collation).
 *
 */
public class OracleWrappedPoolDataSource implements DataSource {
	private static final Logger log = LoggerHelper.getLogger(OracleWrappedPoolDataSource.class.getName());

	private final OracleConfigureCollation occ;

	private final DataSource dataSource;
	/**
	 * Defaults to false, so unless setAutoCommit(true) is called every handed-out connection has
	 * autocommit switched off.
	 */
	private boolean autoCommit = false;

	public OracleWrappedPoolDataSource(DataSource dataSource, String collation) {
		if (dataSource == null) {
			throw new NullPointerException("dataSource");
		}
		this.dataSource = dataSource;
		// The collation is fixed for the life of this wrapper; a null or empty value means no
		// session settings are changed.
		this.occ = new OracleConfigureCollation(collation);
	}

	@Override
	public PrintWriter getLogWriter() throws SQLException {
		return dataSource.getLogWriter();
	}

	@Override
	public int getLoginTimeout() throws SQLException {
		return dataSource.getLoginTimeout();
	}

	@Override
	public void setLogWriter(PrintWriter out) throws SQLException {
		dataSource.setLogWriter(out);
	}

	@Override
	public void setLoginTimeout(int seconds) throws SQLException {
		dataSource.setLoginTimeout(seconds);
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return dataSource.isWrapperFor(iface);
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		return dataSource.unwrap(iface);
	}

	@Override
	public Connection getConnection() throws SQLException {
		Connection con = dataSource.getConnection();

		// Session collation is applied before autocommit is adjusted. Both happen on every
		// checkout, because pooled connections may carry earlier state. If either fails, the
		// connection is closed, so it goes back to the pool.
		try {
			occ.configure(con);
			// Comparing first skips the setAutoCommit call when a pooled connection already has
			// the wanted mode.
			if (con.getAutoCommit() != autoCommit) {
				con.setAutoCommit(autoCommit);
			}
		} catch (SQLException | RuntimeException e) {
			con.close();
			throw e;
		}

		return con;
	}

	@Override
	public Connection getConnection(String username, String password)
			throws SQLException {
			// Same steps as the no-argument variant, with the credentials passed through unchanged
			// to the wrapped source.
			Connection con = dataSource.getConnection(username, password);

			try {
				occ.configure(con);
				if (con.getAutoCommit() != autoCommit) {
					con.setAutoCommit(autoCommit);
				}
			} catch (SQLException | RuntimeException e) {
				con.close();
				throw e;
			}

			return con;
	}

    /**
     * @see javax.sql.DataSource#getParentLogger()
     */
    @Override
    public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException
    {
        return dataSource.getParentLogger();
    }

    /**
     * @param autoCommit the autoCommit to set
     */
    public void setAutoCommit(boolean autoCommit)
    {
        // Only connections obtained after this call get the new mode; ones already handed out keep
        // theirs.
        this.autoCommit = autoCommit;
        log.debug("setting autoCommit={0}", this.autoCommit);
    }

    /**
     * @return the autoCommit
     */
    public boolean isAutoCommit()
    {
        return autoCommit;
    }

    /**
     * @return the dataSource
     */
    protected DataSource getDataSource()
    {
        return dataSource;
    }

    /**
     * Returns an empty map unless the wrapped source is a PoolDataSource with statistics
     * available; each int counter is widened to long.
     */
    public Map<String, Object> getStatistics() {
    	Map<String, Object> result = new HashMap<String, Object>();
        if (this.dataSource instanceof PoolDataSource) {
            PoolDataSource oracleDataSource = (PoolDataSource)this.dataSource;
            // Null statistics also give an empty map, so callers must handle missing keys.
            if (oracleDataSource.getStatistics() != null) {
            	result.put("createdConnectionCount", (long)oracleDataSource.getStatistics().getConnectionsCreatedCount());
            	result.put("closedConnectionCount", (long)oracleDataSource.getStatistics().getConnectionsClosedCount());
            	result.put("numberActiveCount", (long)oracleDataSource.getStatistics().getBorrowedConnectionsCount());
            	result.put("numberIdleCount", (long)oracleDataSource.getStatistics().getAvailableConnectionsCount());
            	result.put("totalConnectionsCount", (long)oracleDataSource.getStatistics().getTotalConnectionsCount());
            	result.put("peakConnectionsCount", (long)oracleDataSource.getStatistics().getPeakConnectionsCount());
            	result.put("pendingConnectionRequestCount", (long)oracleDataSource.getStatistics().getPendingRequestsCount());
            }
        }
        return result;
    }
}
